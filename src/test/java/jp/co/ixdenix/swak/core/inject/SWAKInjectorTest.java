/*
 * Checks that the first getInstance starts the injector from configuration and injects a static
 * Logger named after its class.
 */
package jp.co.ixdenix.swak.core.inject;

import static org.junit.Assert.assertEquals;

import javax.inject.Inject;

import org.junit.Test;
import org.slf4j.Logger;

public class SWAKInjectorTest {

	static class Service {
		@Inject
		static Logger logger;
	}

	@Test
	public void startsFromConfigAndInjectsLogger() {
		SWAKInjector.getInstance(Service.class);
		assertEquals(Service.class.getName(), Service.logger.getName());
	}
}
