/*
 * Guice module that attaches the UiBeanLogger interceptor to methods chosen by its event-handler
 * matcher on classes chosen by its action-class matcher.
 */
package jp.co.ixdenix.swak.web.inject;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.web.aop.UiBeanLogger;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * UiBeanのロギングモジュール。
 *
 */
public class UiBeanLoggingModule extends AbstractSWAKModule {

	@Override
	protected void configure() {
		bindInterceptor(UiBeanLogger.actionClassMatcher,
				UiBeanLogger.eventHandlerMethodMatcher,
				new MethodInterceptor[] {UiBeanLogger.instance});
	}

}
