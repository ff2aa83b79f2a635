package jp.co.ixdenix.swak.core.inject;

import com.google.inject.matcher.Matchers;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * SWAK Loggerバインドするモジュール.
 *
 * <p>
 * 以下使用例.
 *
 * <pre>
 * <code>
&#64;javax.inject.Inject
private Logger logger;
 * </code>
 * </pre>
 */
@Singleton
public class SWAKLoggerModule extends AbstractSWAKModule implements ServiceInitializer {

	static {
		// This is set at class load, before configure() or initialize(), so JBoss Logging picks
		// slf4j from its first use.
		System.setProperty("org.jboss.logging.provider", "slf4j");
	}

	@Override
	protected void configure() {
		bindListener(Matchers.any(), new Slf4JTypeListener());
		// Guice fills an @Inject Logger field itself before the listener sets the one named after the class.
		bind(Logger.class).toInstance(LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME));
	}

	@Override
	public void initialize() {
		// Existing root JUL handlers are removed first so records are not printed twice, once by
		// them and once through the bridge.
		SLF4JBridgeHandler.removeHandlersForRootLogger();
		SLF4JBridgeHandler.install();
	}

}
