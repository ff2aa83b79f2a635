/*
 * Implements a session scope for tests that keeps each scoped instance as an attribute of the
 * HttpSession obtained from SWAKInjector, keyed by the binding key's string form. The session is
 * fetched anew on every get().
 */
package jp.co.ixdenix.swak.web.test.inject.scope;

import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

import javax.inject.Singleton;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

@Singleton
public class MockSessionScope implements Scope {
	
	public static final Scope instance = new MockSessionScope();
	
	private static final Logger logger = LoggerFactory.getLogger(MockSessionScope.class);

	private MockSessionScope() {
	}

	@Override
	public <T> Provider<T> scope(final Key<T> pKey, final Provider<T> pUnscoped) {
		logger.trace("▽ MockSessionScope#scope()");
		logger.trace("│key = {}", pKey);
		logger.trace("│unscopedProvider = {}", pUnscoped);

		try {
			return	new	Provider<T>() {
				
				@Override
				public T	get() {
					
					HttpSession	session = SWAKInjector.getInstance(HttpSession.class);
					
					@SuppressWarnings("unchecked")
					T	value = (T)session.getAttribute(pKey.toString());
					// A missing attribute and one holding null look the same here, so a provider
					// that returned null is called again on the next get().
					if(value == null) {
						value = pUnscoped.get();
						session.setAttribute(pKey.toString(), value);
					}
					return value;
				}
			};
		} finally {
			logger.trace("△");
		}
	}

}
