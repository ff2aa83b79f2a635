/*
 * Keeps one shared registry of ThreadLocal instances keyed by any object, guarded by synchronizing
 * on the map itself. put, get and contains register and look up the ThreadLocal objects, and those
 * are visible to all threads. remove goes through every registered ThreadLocal, traces its key and
 * the calling thread's value, then deletes that value. It then clears
 * AccessLogPropCollectorManager. The registrations stay in the map, so only the current thread's
 * values are reset.
 */
package jp.co.ixdenix.swak.core.thread;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollectorManager;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * スレッドローカルな値を管理するクラスです。
 *
 */
public final class ThreadLocalContext {

    /**
     * ロガー
     */
    private static final Logger logger =
            LoggerFactory.getLogger(ThreadLocalContext.class);

    /**
     * ThreadLocal マップ
     */
    private static final Map<Object, ThreadLocal<?>> THREAD_LOCAL_MAP =
            new HashMap<>();

    /**
     * コンストラクタ
     */
    private ThreadLocalContext() {
        // 初期化処理は実行しない
    }

    /**
     * 値を取得します。
     *
     * @param pKey ThreadLocal に割り当てられているキーの値
     * @param <TL> 値の型
     * @return 値
     */
    @SuppressWarnings("unchecked")
    public static <TL extends ThreadLocal<?>> TL get(Object pKey) {
        // Returns null when the key was never registered; the cast is unchecked, so a type
        // mismatch shows up as a ClassCastException at the caller.
        synchronized (THREAD_LOCAL_MAP) {
            return (TL) THREAD_LOCAL_MAP.get(pKey);
        }
    }

    /**
     * 値を設定します。
     *
     * @param pKey          設定先のキー値
     * @param pThreadLocal  ThreadLocal 値
     * @param <TL>          値の型
     */
    public static <TL extends ThreadLocal<?>> void put(
            Object pKey,
            TL pThreadLocal) {
        synchronized (THREAD_LOCAL_MAP) {
            // Registering under an existing key replaces the earlier ThreadLocal for every thread.
            THREAD_LOCAL_MAP.put(pKey, pThreadLocal);
        }
    }

    /**
     * 値の存在を確認します。
     *
     * @param pKey ThreadLocal に割り当てられているキーの値
     * @return 存在する場合は true、それ以外は false
     */
    public static boolean contains(Object pKey) {
        synchronized (THREAD_LOCAL_MAP) {
            return THREAD_LOCAL_MAP.containsKey(pKey);
        }
    }

    /**
     * ThreadLocal をクリアします。
     *
     */
    public static void remove() {
        // The lock is held through the width scan, logging and removal, so no registration can
        // change the map while it is being iterated.
        synchronized (THREAD_LOCAL_MAP) {
            // ログ出力のために、キーの最大長を取得
            final int maxLength = THREAD_LOCAL_MAP.keySet().stream()
                    .reduce(0, (length, key) -> {
                        // Keys are measured the way they are printed below, with Class keys by
                        // simple name; for keys String.class (6) and "requestId" (9) the width is
                        // 9, and an empty map gives 0.
                        int nextLength;
                        if (key instanceof Class<?>) {
                            nextLength = ((Class<?>) key).getSimpleName().length();
                        } else {
                            nextLength = key.toString().length();
                        }
                        if (length < nextLength) {
                            return nextLength;
                        } else {
                            return length;
                        }
                    }, Math::max);
            logger.trace("▽ Thread [{}]'s ThreadLocal values",
                    Thread.currentThread().getName());
            // Raising the nesting level indents the per-key trace lines under the header, and the
            // finally block lowers it again even if reading a value throws.
            TraceInterceptor.incrementNestingLevel();
            try {
                for (Map.Entry<Object, ThreadLocal<?>> entry : THREAD_LOCAL_MAP.entrySet()) {
                    String key;
                    if (entry.getKey() instanceof Class<?>) {
                        key = ((Class<?>) entry.getKey()).getSimpleName();
                    } else {
                        key = entry.getKey().toString();
                    }
                    // padEnd aligns the values into a column; ThreadLocal.get() returns the
                    // initial value when this thread never set one.
                    logger.trace("{} : {}", Strings.padEnd(key, maxLength, ' '),
                            entry.getValue().get());
                    // ThreadLocal.remove() clears only the calling thread's value; other threads
                    // keep theirs.
                    entry.getValue().remove();
                }
            } finally {
                TraceInterceptor.decrementNestingLevel();
                logger.trace("△ All ThreadLocal values are removed.");
            }
        }

        // アクセスログ用
        AccessLogPropCollectorManager.clear();
    }

}
