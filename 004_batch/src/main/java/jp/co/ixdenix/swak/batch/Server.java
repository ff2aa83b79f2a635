/*
 * Runs the batch server process. main sets the batch mode property and the application root, gets
 * the injected singleton server and starts it: monitor, then configuration, then processor, then
 * listener. It then polls a volatile flag every 500 ms until requestShutdown clears it. After that
 * it stops the listener and waits until the job manager reports no jobs. Finally it shuts down the
 * processor, the monitor and the injector. The running flag is the only state shared between
 * whichever thread calls requestShutdown and the polling main thread.
 */
package jp.co.ixdenix.swak.batch;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.io.IOException;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.SWAK;
import jp.co.ixdenix.swak.batch.config.SystemConfig;
import jp.co.ixdenix.swak.batch.engine.Manager;
import jp.co.ixdenix.swak.batch.service.Listener;
import jp.co.ixdenix.swak.batch.service.Monitor;
import jp.co.ixdenix.swak.batch.service.Processor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;

import org.slf4j.Logger;

/**
 * バッチサーバの実装クラス。<br>
 * バッチサーバを起動するときのエントリポイント。<br>
 */
@Singleton
public class Server {
	private static final Logger log = LoggerFactory.getLogger(Server.class);

    /**
     * Volatile so a change made by requestShutdown on another thread is seen by the loop in main;
     * it starts true so main keeps waiting until a shutdown is requested.
     */
    private volatile boolean running = true;

    /**
     * サーバメイン処理。<br>
     *
     * @param args
     *            起動引数
     */
    public static void main(String[] args) {
        // Batchプロセスのシステムプロパティへの追加
        if (Strings.isNullOrEmpty(System.getProperty("batch.mode"))) {
            // Only set when the property is unset or empty, so a value passed on the command line
            // is kept.
            System.setProperty("batch.mode", "true");
        }

        // アプリケーションルート設定
        SWAK.setApplicationRootPath(SystemConfig.instance.getBatchRootPath());

        // Batchサーバのstartup
        Server server = SWAKInjector.getInstance(Server.class);
        // startup exits the JVM with status 1 if the listener fails to start, so the wait loop
        // below is reached only after a successful start.
        server.startup();

        // シャットダウンシグナル待ち
        while (server.running) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        // リスナー停止
        try {
            // The listener is stopped before the remaining jobs are counted; an IOException here
            // is only logged so the shutdown sequence continues.
            SWAKInjector.getInstance(Listener.class).shutdown();
        } catch (IOException e) {
            log.error("リスナーをシャットダウンしている時、エラーが発生しました。", e);
        }
        log.info("◆ Batch server is entered finalize phase.");

        // 残ジョブのチェック
        int jobs = 0;
        Manager manager = SWAKInjector.getInstance(Manager.class);
        do {
            // Counts the jobs the manager currently reports; the loop repeats every 500 ms until
            // the count is zero, with no upper time limit.
            jobs = Iterables.size(manager.peek());
            if (jobs > 0) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        } while (jobs > 0);
        log.info("◆ Batch server is entered shutdown phase.");

        // ここまで来たら、シャットダウンシーケンシャル
        server.shutdown();
    }

    /**
     * バッチサーバの起動処理。<br>
     */
    public void startup() {
        // Order of steps: the monitor pre-startup hook runs before configuration is loaded, and
        // the listener is started last, after the batch definitions and the processor exist.
        long startTime = System.currentTimeMillis();

        SWAKInjector.getInstance(Monitor.class).preStartup();

        SWAKInjector.getInstance(Initializer.class).init();

        Processor.startup();

        try {
            SWAKInjector.getInstance(Listener.class).startup();
        } catch (Exception e) {
            log.error("サーバを起動している時、エラーが発生しました。", e);
            log.error("サービスが起動できません。【SYSTEM EXIT】");
            System.exit(1);
        }

        // Clears the thread-local context left on the main thread by the startup steps.
        ThreadLocalContext.remove();

        log.info("◆ Batch Server startup. (elapsedTime = {} ms)", (System.currentTimeMillis() - startTime));
    }

    /**
     * バッチサーバのシャットダウン依頼処理。<br>
     */
    public void requestShutdown() {
        // Only flips the flag; the loop in main notices it within about 500 ms and performs the
        // actual shutdown sequence.
        running = false;
    }

    /**
     * バッチサーバのシャットダウン処理。<br>
     */
    public void shutdown() {
        // シャットダウン
        Processor.shutdown();

        SWAKInjector.getInstance(Monitor.class).postShutdown();

        // The injector is destroyed last, after the processor and monitor obtained through it have
        // been shut down.
        SWAKInjector.destroy();

        log.info("◆ Batch Server shutdown.");
    }
}
