/*
 * The two methods depend on a_ running before b_. a_ stores its injected PerThread in a static
 * field, and b_ checks that it was closed and that b_ received a different one. TestMethod is
 * bound to the name of the running method.
 */
package jp.co.ixdenix.swak.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.inject.Inject;
import javax.inject.Named;

import jp.co.ixdenix.swak.core.CoreJobsTest.PerThread;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.Logger;

/** The runner injects the test, gives each method its own injector and ends the thread scope after each method. */
@RunWith(SWAKTestRunner.class)
public class SWAKTestRunnerTest {

	@Inject
	static Logger log;

	/**
	 * Static so that it survives from one test instance to the next, since JUnit creates a new
	 * instance for each method.
	 */
	static PerThread first;

	@Inject
	@Named("TestClass")
	String testClass;

	@Inject
	PerThread perThread;

	@Test
	public void a_injectsTestClassAndMethod() {
		assertEquals(SWAKTestRunnerTest.class.getName(), testClass);
		assertEquals("a_injectsTestClassAndMethod", SWAKInjector.getInstance(String.class, "TestMethod"));
		assertEquals(SWAKTestRunnerTest.class.getName(), log.getName());
		first = perThread;
	}

	@Test
	public void b_endsThreadScopeAfterEachMethod() {
		assertEquals("b_endsThreadScopeAfterEachMethod", SWAKInjector.getInstance(String.class, "TestMethod"));
		assertNotNull(first);
		assertTrue(first.closed);
		assertNotSame(first, perThread);
	}
}
