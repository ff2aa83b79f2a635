/*
 * JUnit runner that runs batch tests inside a batch scope. createTest initialises Configuration
 * once per JVM. beginScopes opens the base scopes, then a BatchScope, then marks the BatchJob as
 * running with a start time. endScopes undoes these steps in reverse order.
 */
package jp.co.ixdenix.swak.batch.test;

import com.google.inject.Injector;

import jp.co.ixdenix.swak.batch.config.Configuration;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.inject.scope.BatchScope;
import jp.co.ixdenix.swak.batch.service.BatchJobInfo;
import jp.co.ixdenix.swak.core.test.SWAKTestRunner;
import jp.co.ixdenix.swak.date.BizDate;

import org.junit.runners.model.InitializationError;

/**
 * Batch実行用JUnit拡張ランナーです。<br />
 * テストクラスのアノテーションに<code>RunWith(BatchTestRunner.class)</code>を指定して使用します。
 * <ul>
 * <li>スコープ開始時にBatchスコープを開始し、バッチジョブの開始時刻と実行中フラグを設定します</li>
 * <li>スコープ終了時にバッチジョブの終了時刻と実行中フラグを設定し、Batchスコープを終了します</li>
 * </ul>
 */
public class BatchTestRunner extends SWAKTestRunner {

    /** Batch設定初期化済みかどうか */
    private static boolean batchConfigInitialized = false;

    /**
     * コンストラクタ
     * @param classToRun テストクラス
     * @throws InitializationError
     */
    public BatchTestRunner(final Class<?> classToRun) throws InitializationError {

        super(classToRun);
    }

    @Override
    public Object createTest() {

        try {
            // The finally block makes Configuration.init run even when creating the test instance
            // throws; the class lock stops concurrent runners from initialising it twice.
            return super.createTest();
        } finally {
            synchronized (BatchTestRunner.class) {
                if (!batchConfigInitialized) {
                    Configuration.init();
                    batchConfigInitialized = true;
                }
            }
        }
    }

    @Override
    protected void beginScopes(final Injector injector) {

        super.beginScopes(injector);

        // Every test runs under the same fixed job id "junit".
        BatchScope.begin(new BatchJobInfo("junit"));

        BatchJob job = injector.getInstance(BatchJob.class);
        job.setStartTime(BizDate.getSystemDate().getTime());
        job.setRunning(true);
    }

    @Override
    protected void endScopes(final Injector injector) {

        // The job is marked stopped and timed before BatchScope.end and super.endScopes, the
        // reverse of the order used in beginScopes.
        BatchJob job = injector.getInstance(BatchJob.class);
        job.setRunning(false);
        job.setEndTime(BizDate.getSystemDate().getTime());

        BatchScope.end();

        super.endScopes(injector);
    }
}
