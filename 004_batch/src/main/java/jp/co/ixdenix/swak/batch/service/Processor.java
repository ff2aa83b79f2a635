/*
 * Serves batch requests from a BatchConnection on a shared static thread pool. startup builds the
 * pool, submit wraps each connection in a Processor and queues it, and shutdown stops the pool, so
 * startup must run before submit or shutdown. Each run begins a Lifecycle, gets the Executor and
 * BatchJob from the injector, and writes the result or job id back to the client depending on
 * whether the request is returnable and asynchronous. Any failure is logged and written to the
 * client as an error object, and the connection is closed in a finally block.
 */
package jp.co.ixdenix.swak.batch.service;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.ixdenix.swak.batch.config.SystemConfig;
import jp.co.ixdenix.swak.batch.engine.BatchConnection;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.engine.Executor;
import jp.co.ixdenix.swak.batch.engine.Lifecycle;
import jp.co.ixdenix.swak.batch.exception.BatchException;
import jp.co.ixdenix.swak.batch.exception.BatchInterruptedException;
import jp.co.ixdenix.swak.batch.exception.BatchInvocationException;
import jp.co.ixdenix.swak.batch.exception.BatchWarningException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchIdException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchParameterException;
import jp.co.ixdenix.swak.batch.exception.MultiplexBatchException;
import jp.co.ixdenix.swak.bizinfr.exception.BizException;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * リクエストの処理を実行
 */
public class Processor implements Runnable {

    /** コネクション */
    private final BatchConnection connection;

    /** ジョブ情報 */
    private final BatchJobInfo jobInfo;

    /** バッチサービスのスレッドプール */
    private static ExecutorService executor = null;

    /** ロガー */
    private static final Logger logger = LoggerFactory.getLogger(Processor.class);

    /**
     * コンストラクタ
     * @param connection コネクション
     * @throws IOException
     * @throws IllegalBatchException
     */
    public Processor(final BatchConnection connection) throws IOException,
            IllegalBatchException {

        this.connection = connection;
        // Built in the constructor rather than in run, so any IOException or IllegalBatchException
        // it throws reaches the caller of submit before the task is queued.
        this.jobInfo = new BatchJobInfo(connection);
    }

    @Override
    public void run() {

        try {
            // Inside the try, so a failure to build the lifecycle is reported to the client too.
            Lifecycle lifecycle = SWAKInjector.getInstance(Lifecycle.class);
            try {
                // begin is called before Executor and BatchJob are looked up, and the inner
                // finally calls end whether the job succeeds or throws, before the outer catch
                // reports the error.
                lifecycle.begin(jobInfo);

                // This local Executor shadows the static thread pool field of the same name.
                Executor executor = SWAKInjector.getInstance(Executor.class);
                BatchJob batchJob = SWAKInjector.getInstance(BatchJob.class);

                String batchJobId = batchJob.getBatchJobId();
                if (jobInfo.isReturnable()) {
                    if (jobInfo.isAsynchronous()) {
                        // 非同期Returnableジョブ
                        connection.write(batchJobId);
                        // The job id is written before execution starts, so the client gets it at
                        // once; the return value follows on the same connection after execute
                        // returns.
                        connection.write(executor.execute());
                    } else {
                        // 同期Returnableジョブ
                        Object retval = executor.execute();
                        // A positive warning status means retval is not written here: the
                        // exception carries it to the catch below, which writes that exception to
                        // the client instead.
                        if (batchJob.getWarningStatus() > 0) {
                            // 警告発生時、フレームワークレベルの例外に変換する
                            throw new BatchWarningException(batchJobId, batchJob
                                .getWarningStatus(), retval);
                        } else {
                            connection.write(retval);
                        }
                    }
                } else {
                    if (jobInfo.isAsynchronous()) {
                        // 非同期Messageジョブ
                        connection.write(batchJobId);
                        // The client is released before the job runs, and the value returned by
                        // execute is discarded; an error after this point is only written if
                        // isActive still reports the connection as open.
                        connection.close();
                        executor.execute();
                    } else {
                        // 同期Messageジョブ
                        executor.execute();
                        // Same warning rule as the returnable case, but there is no return value
                        // to attach.
                        if (batchJob.getWarningStatus() > 0) {
                            // 警告発生時、フレームワークレベルの例外に変換する
                            throw new BatchWarningException(batchJobId, batchJob
                                .getWarningStatus());
                        } else {
                            connection.write(batchJobId);
                        }
                    }
                }
            } finally {
                lifecycle.end();
            }
        } catch (Throwable e) {
            Throwable cause = e;
            // Only one level is unwrapped; a deeper cause stays wrapped in its
            // InvocationTargetException.
            if (cause instanceof InvocationTargetException) {
                // バッチ実行時に発生した例外を取得
                cause = cause.getCause();
            }
            // BatchException subtypes and BatchInterruptedException are only logged, at a level
            // chosen by type, and sent unchanged; any other Throwable is logged as an error and
            // wrapped in BatchInvocationException before it is sent.
            if (cause instanceof BatchException) {
                if (cause instanceof MultiplexBatchException) {
                    logger.error(cause.getMessage());
                } else if (cause instanceof IllegalBatchIdException) {
                    logger.error("無効なバッチID : {}",
                        ((IllegalBatchIdException) cause).getBatchId());
                } else if (cause instanceof IllegalBatchParameterException) {
                    logger.info("無効なバッチパラメータ : {}", cause.getMessage());
                } else if (cause instanceof BatchWarningException) {
                    logger.info("バッチ実行中に警告発生 : {}", cause.getMessage());
                } else {
                    logger.error("バッチ実行エラー", cause);
                }
            } else if (cause instanceof BatchInterruptedException) {
                logger.info("バッチジョブを中断しました。batchJobId={}", ((BatchInterruptedException) cause)
                    .getBatchJobId());
            } else {
                logger.error("バッチ実行中にエラー発生", cause);
                if (cause instanceof BizException) {
                    // Only the message survives: the client receives a plain RuntimeException, not
                    // the BizException type or its cause chain.
                    cause = new RuntimeException(cause.getMessage());
                }
                cause = new BatchInvocationException(cause);
            }
            try {
                // The write is skipped when the connection is already inactive, for example after
                // the asynchronous Message path has closed it.
                if (connection.isActive()) {
                    connection.write(cause);
                }
            } catch (IOException e1) {
                logger.error("クライアントとの通信している時、エラーが発生しました。", e1);
            }
        } finally {
            try {
                connection.close();
            } catch (IOException e) {
                logger.error("クライアントとの接続を切断している時、エラーが発生しました。", e);
            }
        }
    }

    /**
     * 起動処理
     */
    public static void startup() {

        int maxPoolSize = SystemConfig.instance.getMaxPoolSize();
        // Zero or a negative value gives a cached pool with no thread limit. A positive value caps
        // concurrency: with 4, four jobs run at once and a fifth waits in the queue.
        if (maxPoolSize <= 0) {
            executor = Executors
                .newCachedThreadPool(BatchServiceThreadFactory.INSTANCE);
        } else {
            executor = Executors
                .newFixedThreadPool(maxPoolSize,
                    BatchServiceThreadFactory.INSTANCE);
        }
    }

    /**
     * 停止処理
     */
    public static void shutdown() {

        // Queued and running tasks may still finish, but new ones are rejected; after the field is
        // cleared, submit or a second shutdown throws NullPointerException until startup runs
        // again.
        executor.shutdown();
        executor = null;
    }

    /**
     * バッチ実行リクエストをサービス
     * @param connection コネクション
     * @throws IOException
     * @throws IllegalBatchException
     */
    public static void submit(final BatchConnection connection)
            throws IOException, IllegalBatchException {

        // The Processor is built on the caller's thread, so its constructor exceptions are thrown
        // here instead of inside the pool.
        executor.execute(new Processor(connection));
    }

    /**
     * バッチサービスのスレッドファクトリ<br/>
     * スレッド名はBatch Service Pool [Thread-ThreadNo]形式
     */
    private static class BatchServiceThreadFactory implements ThreadFactory {

        /**
         * One shared factory, so thread numbers keep counting across repeated startup calls
         * instead of restarting at 1.
         */
        static final ThreadFactory INSTANCE = new BatchServiceThreadFactory();

        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final String nameSuffix = "]";

        private BatchServiceThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, and otherwise the
            // group of the thread that loads this class.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                .getThreadGroup();
            namePrefix = "Batch Service Pool [Thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // The first thread is named "Batch Service Pool [Thread-1]"; a stack size of 0 leaves
            // the JVM default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement()
                    + nameSuffix, 0);
            // Threads inherit daemon status and priority from their creator, so both are reset:
            // pool threads are non-daemon and keep the JVM alive while jobs run.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
