/*
 * Static Swing helpers: wait for the AWT event dispatch thread to end, with a time limit when
 * running under Maven; get that thread by running a task on it; and do simple arithmetic on
 * Dimension values. Each Dimension helper returns a new object and leaves its arguments as they
 * are.
 */
package jp.co.ixdenix.swak.core.swing;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.test.SWAKTestRunner;

import org.slf4j.Logger;

/**
 * Swing のユーティリティクラス
 */
public class SwingUtil {

    /** ロガー */
    private static final Logger log = LoggerFactory.getLogger(SwingUtil.class);

    /**
     * コンストラクタ
     */
    private SwingUtil() {
        super();
    }

    /**
     * イベントディスパッチスレッドの終了を待つ.<br>
     * <p>maven から起動した場合は、1秒経過した時点で待機を打ち切る。<br>
     * それ以外の場合は無期限に待機する。</p>
     */
    public static void waitForTheEndOfEventDispatchThread() {

        // Under Maven the deadline is one second from now; otherwise Long.MAX_VALUE means the loop
        // ends only when the thread dies.
        long endTime = (SWAKTestRunner.fromMaven()) ? new Date().getTime() + 1000 : Long.MAX_VALUE;
        Thread t = getEventDispatchThread();
        log.trace("AWT Enent Dispatch Thread [{}] の終了を{}待機します。", t.getName(), endTime != Long.MAX_VALUE ? " 1秒 " : "");
        while (t.isAlive()) {
            try {
                // Checks every 500 ms, with the deadline tested after each sleep. A one-second
                // limit can therefore run to about 1.5 seconds.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (new Date().getTime() > endTime) {
                break;
            }
        }
        log.trace("AWT Enent Dispatch Thread [{}] が終了しました。", t.getName());
    }

    /**
     * AWT イベントディスパッチスレッドを返す.<br>
     * @return AWT イベントディスパッチスレッド
     */
    public static Thread getEventDispatchThread() {
        final AtomicReference<Thread> edt = new AtomicReference<Thread>();
        try {
            // invokeAndWait blocks until the task has run on the dispatch thread, so the reference
            // is set before it is read. Calling this method from the dispatch thread itself makes
            // invokeAndWait throw an Error.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    edt.set(Thread.currentThread());
                }
            });
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        return edt.get();
    }

    /**
     * ディメンジョンの inflate
     */
    public static Dimension inflate(Dimension dim, int i) {
        // The amount is added once to each side, not twice. For 100 x 50 with 3 the result is 103
        // x 53.
        return new Dimension(dim.width + i, dim.height + i);
    }

    /**
     * ディメンジョンの deflate
     */
    public static Dimension deflate(Dimension dim, int i) {
        // Nothing stops the result from going negative. For example, 2 x 2 with 3 gives -1 x -1.
        return new Dimension(dim.width - i, dim.height - i);
    }

    /**
     * ディメンジョンの計算
     */
    public static Dimension add(Dimension dim1, Dimension dim2) {
        return new Dimension(dim1.width + dim2.width, dim1.height + dim2.height);
    }

    /**
     * ディメンジョンの計算
     */
    public static Dimension subtract(Dimension dim1, Dimension dim2) {
        return new Dimension(dim1.width - dim2.width, dim1.height - dim2.height);
    }
}
