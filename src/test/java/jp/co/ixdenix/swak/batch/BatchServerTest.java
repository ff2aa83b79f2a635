package jp.co.ixdenix.swak.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.google.common.collect.ImmutableList;

import example.batch.RenbanParam;

import jp.co.ixdenix.swak.batch.client.AbstractBatchClient;
import jp.co.ixdenix.swak.batch.config.DefaultBatchDef;
import jp.co.ixdenix.swak.batch.config.SystemConfig;
import jp.co.ixdenix.swak.batch.engine.BatchConnection;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.exception.BatchInterruptedException;
import jp.co.ixdenix.swak.batch.exception.BatchWarningException;
import jp.co.ixdenix.swak.batch.exception.ConnectFailedException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchIdException;
import jp.co.ixdenix.swak.batch.exception.MultiplexBatchException;
import jp.co.ixdenix.swak.batch.starter.BatchStarter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The batch server with the example job "renban" (src/test/resources/batch: the batch side of example/conf), started
 * once on a free port, driven through the socket by the client and by the command-line starter, and shut down at the end.
 */
public class BatchServerTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/batch");
        System.setProperty("batch.mode", "true");
    }

    private static int port;

    /** The java launcher of this JVM, for the programs started in a JVM of their own. */
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    private static Thread server;

    private static final AbstractBatchClient client = new AbstractBatchClient() {
        @Override
        protected String getHost() {
            return "127.0.0.1";
        }

        @Override
        protected int getPort() {
            return port;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // the lock file goes to a folder of its own, apart from a server started by hand
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("batch-server").toString());
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SystemConfig.instance.setPort(port);
        server = new Thread(() -> Server.main(new String[0]), "server-main");
        server.setDaemon(true);
        server.start();
        long until = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                client.jobs();
                return;
            } catch (RuntimeException e) {
                if (!server.isAlive() || System.currentTimeMillis() > until) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void shutdown() throws Exception {
        client.shutdown();
        server.join(30000);
        assertFalse(server.isAlive());
        try {
            client.jobs();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ConnectFailedException);
        }
    }

    @Test
    public void executeReturnsTheJobIdWhenTheJobHasEnded() throws Throwable {
        String id = client.execute("renban", "prefix=A,count=2");
        assertTrue(id, id.matches("[0-9a-z]{15}"));
        assertNull(client.jobState(id));
    }

    @Test
    public void invokeReturnsNumbersWithUniqueKeys() throws Throwable {
        List<String> issued = client.invoke("renban", "prefix=R,count=3");
        assertEquals(3, issued.size());
        int first = Integer.parseInt(issued.get(0).substring(1, 6));
        for (int i = 0; i < 3; i++) {
            String[] numberAndKey = issued.get(i).split(" ");
            assertEquals(String.format("R%05d", first + i), numberAndKey[0]);
            assertTrue(numberAndKey[1].matches("[0-9a-z]{15}"));
        }
        assertEquals(3, issued.stream().map(s -> s.split(" ")[1]).distinct().count());
    }

    @Test
    public void backgroundJobIsSeenByPeekJobsAndJobstate() throws Throwable {
        String id = client.executeBackground(renban(), param(200, 50));
        try {
            assertEquals(id, waitForRunning());
            BatchJob job = client.jobState(id);
            assertEquals("renban count=200,interval=50", job.getCommandLine());
            List<String> peek = client.invoke("peek", null);
            assertEquals(2, peek.size());
            assertTrue(peek.toString(), peek.stream().anyMatch(s -> s.contains("batchJobId:'" + id + "'")));
            assertTrue(client.jobs().stream().anyMatch(j -> j.getBatchJobId().equals(id)));
        } finally {
            client.abort("renban");
            waitUntilEnded(id);
        }
    }

    @Test
    public void interruptStopsTheRunningJob() throws Throwable {
        Future<List<String>> result = client.invokeBackground(renban(), param(200, 50));
        String id = waitForRunning();
        client.interrupt(id);
        try {
            result.get();
            fail();
        } catch (ExecutionException e) {
            assertEquals(id, ((BatchInterruptedException) e.getCause()).getBatchJobId());
        }
        assertNull(client.jobState(id));
    }

    @Test
    public void abortStopsTheRunsOfTheBatchId() throws Exception {
        FutureTask<Object> run = new FutureTask<>(() -> {
            try {
                return client.execute("renban", "count=200,interval=50");
            } catch (Throwable t) {
                return t;
            }
        });
        new Thread(run).start();
        String id = waitForRunning();
        client.abort("renban");
        Object outcome = run.get(30, TimeUnit.SECONDS);
        assertTrue(String.valueOf(outcome), outcome instanceof BatchInterruptedException);
        assertEquals(id, ((BatchInterruptedException) outcome).getBatchJobId());
    }

    @Test
    public void secondRunOfANonMultiplexJobIsRefused() throws Throwable {
        String id = client.executeBackground(renban(), param(200, 50));
        try {
            client.execute("renban", "count=1");
            fail();
        } catch (MultiplexBatchException e) {
            // expected
        } finally {
            client.interrupt(id);
            waitUntilEnded(id);
        }
    }

    @Test
    public void warningStatusComesBackWithTheResult() throws Throwable {
        try {
            client.invoke("renban", "count=0");
            fail();
        } catch (BatchWarningException e) {
            assertEquals(1, e.getWarningStatus());
            assertEquals(new ArrayList<String>(), e.getResult());
        }
    }

    @Test(timeout = 60000)
    public void unknownIdAndParametersForAJobWithoutParamBeanAreRefused() throws Throwable {
        try {
            client.execute("nosuch", null);
            fail();
        } catch (IllegalBatchIdException e) {
            assertEquals("nosuch", e.getBatchId());
        }
        DefaultBatchDef nosuch = new DefaultBatchDef();
        nosuch.setBatchId("nosuch");
        try {
            client.invokeBackground(nosuch, null).get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("IllegalBatchIdException: batchId=nosuch"));
        }
        try {
            client.invoke("peek", "x=1");
            fail();
        } catch (IllegalBatchException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("パラメータ"));
        }
    }

    @Test
    public void emptyValuesAndAnEmptyParamBeanReachTheJob() throws Throwable {
        List<String> issued = client.invoke("renban", "prefix=,count=");
        assertEquals(1, issued.size());
        assertTrue(issued.get(0), issued.get(0).matches("\\d{5} [0-9a-z]{15}"));
        issued = client.invoke(renban(), new RenbanParam());
        assertEquals(1, issued.size());
    }

    @Test
    public void aValueWithAnEqualsSignReachesTheJob() throws Throwable {
        RenbanParam param = new RenbanParam();
        param.setPrefix("A=");
        List<String> issued = client.invoke(renban(), param);
        assertTrue(issued.get(0), issued.get(0).startsWith("A="));
        issued = client.invoke("renban", "prefix=B=,count=1");
        assertTrue(issued.get(0), issued.get(0).startsWith("B="));
    }

    @Test
    public void starterPrintsTheJobIdAndExitsWithTheStatus() throws Exception {
        String[] ok = starter("renban", "prefix=C,count=1");
        assertEquals(ok[1], "0", ok[0]);
        assertTrue(ok[1], ok[1].trim().matches("batchJobId = [0-9a-z]{15}"));
        assertEquals("7", starter("-errCode=7", "nosuch")[0]);
        assertEquals("255", starter("-errCode=x", "renban")[0]);
        assertEquals("1", starter("renban", "count=0")[0]);
    }

    @Test
    public void theServerReadsNoObjectOfAnotherClass() throws Exception {
        try (BatchConnection con = new BatchConnection(new Socket("127.0.0.1", port))) {
            con.write(Boolean.FALSE);
            con.write(Boolean.TRUE);
            con.write("renban");
            con.write(ImmutableList.of("prefix"));
            Object answer = con.read();
            assertTrue(String.valueOf(answer), answer instanceof InvalidClassException);
        }
    }

    @Test
    public void aSecondServerLeavesTheLockFileOfTheRunningOne() throws Exception {
        File lock = new File(System.getProperty("java.io.tmpdir"), "BatchServer.lock");
        assertTrue(lock.exists());
        Process second = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                "-Djava.io.tmpdir=" + lock.getParent(), "-Dswak.confdir=src/test/resources/batch", Server.class.getName())
                .inheritIO().start();
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, second.exitValue());
        assertTrue(lock.exists());
    }

    /** Runs BatchStarter in a JVM of its own, as a job scheduler does: {exit code, output}. */
    private static String[] starter(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-cp", System.getProperty("java.class.path"),
                BatchStarter.class.getName(), "-port=" + port));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        }
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return new String[] {String.valueOf(process.exitValue()), out.toString("UTF-8")};
    }

    private static DefaultBatchDef renban() {
        DefaultBatchDef def = new DefaultBatchDef();
        def.setBatchId("renban");
        def.setParamBeanClass(RenbanParam.class.getName());
        return def;
    }

    private static RenbanParam param(int count, int interval) {
        RenbanParam param = new RenbanParam();
        param.setCount(count);
        param.setInterval(interval);
        return param;
    }

    /** @return the id of the running "renban" job */
    private static String waitForRunning() throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            for (BatchJob job : client.jobs()) {
                if (job.getBatchDef().getBatchId().equals("renban") && job.isRunning()) {
                    return job.getBatchJobId();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("renban did not start");
    }

    private static void waitUntilEnded(String id) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (client.jobState(id) != null) {
            assertTrue(System.currentTimeMillis() < until);
            Thread.sleep(50);
        }
    }
}
