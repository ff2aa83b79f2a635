/*
 * Runs the example batch job under a runner that sets the configuration directory and then injects
 * the test instance with the job's beans. The test can therefore fill the parameter bean and call
 * the batch directly. It expects the scoped batch id to equal the @BatchTester value and the job
 * to report that it is running. It also expects run() to return one issued string per requested
 * count, each starting with the prefix and a sequence number.
 */
package jp.co.ixdenix.swak.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import example.batch.RenbanBatch;
import example.batch.RenbanParam;

import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.test.BatchTestRunner;
import jp.co.ixdenix.swak.core.test.BatchTester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;

/** The example job run in the IDE way: BatchTestRunner opens a batch scope for the job named by @BatchTester. */
@RunWith(BatchTestRunnerTest.ExampleConf.class)
@BatchTester("renban")
public class BatchTestRunnerTest {

    /** BatchTestRunner reading src/test/resources/batch: the runner is built before the test class is initialised. */
    public static class ExampleConf extends BatchTestRunner {
        static {
            // The property has to be in place before super(testClass) reads configuration, and a
            // static block of this class runs before its constructor does.
            System.setProperty("swak.confdir", "src/test/resources/batch");
        }

        public ExampleConf(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Inject
    private RenbanBatch batch;

    @Inject
    private RenbanParam param;

    @Inject
    private BatchJob job;

    @Inject
    @Named("batchId")
    private String batchId;

    @Test
    public void runsTheJobWithTheScopedParamBean() throws Exception {
        assertEquals("renban", batchId);
        assertTrue(job.isRunning());
        // param is the bean that the batch reads during run(), so the prefix and count set here
        // drive the result: count 2 gives two entries.
        param.setPrefix("T");
        param.setCount(2);
        List<String> issued = batch.run();
        assertEquals(2, issued.size());
        // The first entry is the prefix T, a five-digit sequence starting at 00001, a space, then
        // 15 lowercase letters or digits.
        assertTrue(issued.toString(), issued.get(0).matches("T00001 [0-9a-z]{15}"));
        assertTrue(issued.toString(), issued.get(1).startsWith("T00002 "));
    }
}
