/*
 * Exercises the core framework against the core conf directory. Modules record init and term
 * events into a shared static list, and the thread scope closes Closeable values when it ends. The
 * other tests cover tracing of injected calls, the access log and its per-thread props,
 * Classification labels, resource bundles and localized framework exceptions. All tests share the
 * global SWAKInjector and the events list, so the destroy test reads only events added after its
 * starting size. It also restarts the injector so that later tests find it running.
 */
package jp.co.ixdenix.swak.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Level;

import com.google.inject.Injector;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.swing.Action;

import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.accesslog.AccessLogDetailConverter;
import jp.co.ixdenix.swak.core.accesslog.AccessLogProp;
import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;
import jp.co.ixdenix.swak.core.exception.ExNullArgumentException;
import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.ServiceInitializer;
import jp.co.ixdenix.swak.core.inject.ServiceTerminator;
import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;
import jp.co.ixdenix.swak.core.inject.scope.ThreadScope;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.core.swing.ImageViewer;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;

import org.junit.Test;

/** Jobs of 002: injector life cycle, thread scope, trace log, access log, resources, localized exceptions. */
public class CoreJobsTest {

	static {
		// This must be set before the first SWAKInjector call in this class.
		System.setProperty("swak.confdir", "src/test/resources/core");
	}

	/**
	 * A copy-on-write list, so appends from initializers and terminators never clash with subList
	 * reads. It is static and never cleared, so tests index it by position or from a saved size.
	 */
	static final List<String> events = new CopyOnWriteArrayList<>();

	/**
	 * Acts as a module, initializer and terminator at once. getSimpleName makes each event carry
	 * the runtime class, so Second, which inherits every method, records its own name.
	 */
	public static class First extends AbstractSWAKModule implements ServiceInitializer, ServiceTerminator {
		@Override
		protected void configure() {
		}

		@Override
		public void initialize() {
			events.add("init " + getClass().getSimpleName());
		}

		@Override
		public void terminate() {
			events.add("term " + getClass().getSimpleName());
		}
	}

	public static class Second extends First {
	}

	/**
	 * The same thread gets the same instance on every lookup and another thread gets its own.
	 * Ending the scope closes the instance and drops it.
	 */
	@ThreadScoped
	public static class PerThread implements Closeable {
		public boolean closed;

		/**
		 * The injected slf4j logger is named after the class it is injected into.
		 */
		@javax.inject.Inject
		org.slf4j.Logger logger;

		@Override
		public void close() {
			closed = true;
		}
	}

	/**
	 * close sets its flag before throwing, so a test can see it ran even though it failed.
	 */
	public static class FailingClose implements Closeable {
		public boolean closed;

		@Override
		public void close() throws IOException {
			closed = true;
			throw new IOException("close failed");
		}
	}

	/**
	 * greet calls inner on the same object; both calls are traced, and the inner one is nested one
	 * level deeper in the log.
	 */
	public static class Traced {
		public String greet(String name) {
			return "hi " + inner(name);
		}

		public String inner(String name) {
			return name;
		}
	}

	public static class Untraced {
		public String greet(String name) {
			return "hi " + name;
		}
	}

	/**
	 * The default pattern "" holds both values, and BLUE, added with the flag true, becomes the
	 * initial data. The "short" pattern holds only RED. lock is called after every pattern has
	 * been added.
	 */
	public static class Color extends Classification<Color> {
		private static final long serialVersionUID = 1L;
		public static final Color RED = new Color("red");
		public static final Color BLUE = new Color("blue");

		private Color(String value) {
			super(value);
		}

		static {
			addPattern("", RED, false);
			addPattern("", BLUE, true);
			addPattern("short", RED, false);
			lock(Color.class);
		}
	}

	public static class Shade extends Classification<Shade> {
		private static final long serialVersionUID = 1L;

		private Shade(String value) {
			super(value);
		}

		static {
			// Shade copies every Color value and imports Color's "short" pattern. The test below
			// expects Shade's "short" pattern to list a single item, the one in Color's short
			// pattern.
			importAllSuperValues(Color.class, Shade.class);
			importSuperPattern(Color.class, Shade.class, "short", "pick");
			lock(Shade.class);
		}
	}

	@Test
	public void injectorRunsInitializersAndThreadScope() throws Exception {
		assertTrue(SWAKInjector.isRunningPhase());
		// Initializers run when the injector starts, First before Second.
		assertEquals(Arrays.asList("init First", "init Second"), events.subList(0, 2));

		final PerThread mine = SWAKInjector.getInstance(PerThread.class);
		assertSame(mine, SWAKInjector.getInstance(PerThread.class));
		assertEquals(PerThread.class.getName(), mine.logger.getName());
		// no lambdas in test classes: JPA tests scan test-classes with a class reader that cannot read them
		PerThread other = Executors.newSingleThreadExecutor().submit(new Callable<PerThread>() {
			@Override
			public PerThread call() {
				return SWAKInjector.getInstance(PerThread.class);
			}
		}).get();
		assertNotSame(mine, other);

		// end closes each Closeable held for this thread and discards it, so the next lookup
		// builds a new instance.
		SWAKInjector.getInstance(ThreadScope.class).end();
		assertTrue(mine.closed);
		assertNotSame(mine, SWAKInjector.getInstance(PerThread.class));

		AccessLogProp.IpAddress.set("127.0.0.1");
		// remove also clears the access log props, which is why IpAddress reads null afterwards.
		ThreadLocalContext.remove();
		assertNull(AccessLogProp.IpAddress.get());
	}

	@Test
	public void threadScopeEndClosesEveryValueWhenOneCloseFails() {
		ThreadScope scope = SWAKInjector.getInstance(ThreadScope.class);
		// put returns the value it stores, so each object is both held by the scope and kept here
		// for the checks.
		FailingClose first = scope.put(new FailingClose());
		FailingClose second = scope.put(new FailingClose());
		try {
			// end still closes the second value after the first close fails, and reports the
			// IOException as the cause of a RuntimeException.
			scope.end();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
		assertTrue(first.closed);
		assertTrue(second.closed);
	}

	@Test
	public void destroyRunsTerminatorsInReverseOrder() {
		// Saved so the check ignores the init events from earlier starts.
		int from = events.size();
		Injector before = SWAKInjector.getInjector();
		SWAKInjector.destroy();
		assertEquals(SWAKInjector.Phase.destroyed, SWAKInjector.getPhase());
		assertEquals(Arrays.asList("term Second", "term First"), events.subList(from, events.size()));
		// Restarting leaves a running injector for the tests that follow, backed by a new Injector
		// object.
		SWAKInjector.initialize();
		assertTrue(SWAKInjector.isRunningPhase());
		assertNotSame(before, SWAKInjector.getInjector());
	}

	@Test
	public void traceLogsCallsOfInjectedObjects() {
		LogCapture traced = LogCapture.capture(Traced.class.getName(), Level.TRACE);
		LogCapture untraced = LogCapture.capture(Untraced.class.getName(), Level.TRACE);

		assertEquals("hi x", SWAKInjector.getInstance(Traced.class).greet("x"));
		assertEquals("hi y", SWAKInjector.getInstance(Untraced.class).greet("y"));

		List<String> lines = traced.messages();
		// Four lines: entering greet, entering inner indented by one space, leaving inner with
		// elapsed time and result, and leaving greet.
		assertEquals(4, lines.size());
		assertEquals("> Traced#greet('x')", lines.get(0));
		assertEquals(" > Traced#inner('x')", lines.get(1));
		assertTrue(lines.get(2), lines.get(2).matches(" < Traced#inner \\([0-9.]+(ns|µs|ms)\\) : result = 'x'"));
		// Only the outermost exit line ends with a line break, matched by \R; the nested one has
		// none.
		assertTrue(lines.get(3), lines.get(3).matches("< Traced#greet \\([0-9.]+(ns|µs|ms)\\) : result = 'hi x'\\R"));
		// excluded by swak-trace-config.xml
		assertEquals(0, untraced.list.size());
	}

	@Test
	public void accessLogWritesKindWithMdcAndDetails() {
		LogCapture log = LogCapture.capture("accesslog.web.auth", Level.INFO);
		AccessLogProp.IpAddress.set("127.0.0.1");
		try {
			AccessLog.Login.log("u1", "more");
			// The message is the kind name and the details are arguments; at INFO only the first
			// detail, u1, is kept.
			assertEquals("Login", log.list.get(0).getMessage());
			assertArrayEquals(new Object[] { "u1" }, log.list.get(0).getArgumentArray());
			// The IpAddress set on this thread appears in the event's MDC, which was captured at
			// the moment of logging.
			assertEquals("127.0.0.1", log.list.get(0).getMDCPropertyMap().get("IpAddress"));

			// at TRACE every detail is kept, and the converter puts one per line
			((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger("accesslog.web.auth")).setLevel(Level.TRACE);
			AccessLog.Logout.log("u1", "more");
			assertEquals("u1" + System.lineSeparator() + " more", new AccessLogDetailConverter().convert(log.list.get(1)));

			// Events logged between pause and resume are dropped, so the list still holds two.
			AccessLog.pause();
			AccessLog.Login.log("u2");
			AccessLog.resume();
			assertEquals(2, log.list.size());

			AccessLog.Logout.log("u1", null);
			// A null detail is written as the word null on its own line.
			assertEquals("u1" + System.lineSeparator() + " null", new AccessLogDetailConverter().convert(log.list.get(2)));

			// only the props set temporarily are removed
			AccessLogProp.ActionId.setTemporary("a");
			AccessLogProp.EventId.setTemporary("e");
			// IpAddress was set with set rather than setTemporary, so removeTemporary leaves it in
			// place.
			AccessLogProp.IpAddress.removeTemporary();
			AccessLogProp.ActionId.removeTemporary();
			AccessLogProp.EventId.removeTemporary();
			assertEquals("127.0.0.1", AccessLogProp.IpAddress.get());
			assertNull(AccessLogProp.ActionId.get());
			assertNull(AccessLogProp.EventId.get());
		} finally {
			ThreadLocalContext.remove();
		}
	}

	@Test
	public void resourcesAndClassificationLabels() {
		assertEquals("こんにちは", ResourceUtil.getApplicationMessages().getString("app.greeting"));

		// labels from the application resources
		assertEquals("赤", Color.RED.getContent());
		// Each pattern has its own label from the application resources: "short" gives R where the
		// default gives 赤.
		assertEquals("R", Color.RED.getContent("short"));
		assertEquals("青", Classification.getContentByValue(Color.class, "blue"));
		assertSame(Color.BLUE, Classification.getInitialData(Color.class));
		// a sub class imports every super value, and a pattern that lacks some of them
		assertEquals(1, Classification.getDisplayItems(Shade.class, "short").length);
		// labels from the bundle shipped with the class
		assertEquals("ログイン", AccessLog.Login.getContent());
		// valueOf finds the kind by its string value, and the logger-name pattern gives its label.
		assertEquals("db", AccessLog.valueOf("DB-Select").getContent(AccessLog.PATTERN_LOGGER_NAME));

		// the image viewer reads its actions from its bundle
		Action zoomIn = new ImageViewer.DefaultAction(ResourceUtil.getBundle(ImageViewer.class), "ZoomIn");
		assertEquals("Zoom In", zoomIn.getValue(Action.NAME));
		// The mnemonic is stored as the int code of the character.
		assertEquals((int) 'I', zoomIn.getValue(Action.MNEMONIC_KEY));
	}

	@Test
	public void frameworkExceptionsAreLocalized() {
		// The argument name is inserted into the localized message.
		assertEquals("引数 pObject が null です。", new ExNullArgumentException("pObject").getMessage());
		try {
			Color.RED.getContent("nope");
			fail();
		} catch (CoreRuntimeException e) {
			assertEquals("Color にパターン nope は定義されていません。", e.getMessage());
		}
		try {
			ConfigFile.getConfigFileStream("missing.xml");
			fail();
		} catch (CoreRuntimeException e) {
			// Besides the localized text, the exception carries a message id.
			assertEquals("ESCR012", e.getMessageId());
			assertEquals("設定ファイル missing.xml が見つかりません。", e.getMessage());
		}
	}
}
