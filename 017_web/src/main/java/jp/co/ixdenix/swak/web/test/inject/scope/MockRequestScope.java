/*
 * Implements a request scope for tests that keeps each scoped instance as an attribute of the
 * ServletRequest obtained from SWAKInjector, keyed by the binding key's string form. scope() only
 * logs and returns a provider; the lookup happens on each get().
 */
package jp.co.ixdenix.swak.web.test.inject.scope;

import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

import javax.inject.Singleton;
import javax.servlet.ServletRequest;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

@Singleton
public class MockRequestScope implements Scope {

	public static final Scope instance = new MockRequestScope();
	
	private static final Logger logger = LoggerFactory.getLogger(MockRequestScope.class);
	
	private MockRequestScope() {
	}

	@Override
	public <T> Provider<T> scope(final Key<T> pKey, final Provider<T> pUnscopedProvider) {
		logger.trace("▽ MockRequestScope#scope()");
		logger.trace("│key = {}", pKey);
		logger.trace("│unscopedProvider = {}", pUnscopedProvider);

		try {
			return new Provider<T>() {

				@Override
				public T get() {
					ServletRequest req = SWAKInjector.getInstance(ServletRequest.class);

					@SuppressWarnings("unchecked")
					T value = (T)req.getAttribute(pKey.toString());
					// A missing attribute and one holding null look the same here, so a provider
					// that returned null is called again on the next get().
					if (value == null) {
						value = pUnscopedProvider.get();
						req.setAttribute(pKey.toString(), value);
					}

					return value;
				}
			};
		} finally {
			logger.trace("△");
		}
	}

}
