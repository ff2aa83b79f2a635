/*
 * Binds the core configuration and proxy analyzer objects, registers ThreadScope for
 * @ThreadScoped, and installs a LocaleProvider class named in the configuration, through which
 * every Locale injection is then supplied.
 */
package jp.co.ixdenix.swak.core.inject;

import com.google.common.base.Strings;

import java.util.Locale;

import jp.co.ixdenix.swak.core.configuration.CoreConfig;
import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;
import jp.co.ixdenix.swak.core.inject.scope.ThreadScope;
import jp.co.ixdenix.swak.core.resource.DefaultLocaleProvider;
import jp.co.ixdenix.swak.core.resource.LocaleProvider;
import jp.co.ixdenix.swak.core.util.ProxyAnalyzer;

/**
 * SWAKコア機能のモジュール.
 */
public class SWAKCoreModule extends AbstractSWAKModule {

	@Override
	protected void configure() {

		bindInstance(CoreConfig.instance);
		bindInstance(ProxyAnalyzer.instance);

		// ThreadScope
		bindScope(ThreadScoped.class, ThreadScope.instance);
		// Binding the scope object itself lets code inject ThreadScope and receive the same
		// instance that backs the annotation.
		bind(ThreadScope.class).toInstance((ThreadScope) ThreadScope.instance);
		try {

			String localeProvider = CoreConfig.instance.getLocaleProvider();
			// An unset or empty setting falls back to DefaultLocaleProvider; the named class needs
			// an accessible no-argument constructor, and any reflection failure aborts module
			// configuration as a RuntimeException.
			if (Strings.isNullOrEmpty(localeProvider)) {
				localeProvider = DefaultLocaleProvider.class.getName();
			}
			bind(LocaleProvider.class).toInstance((LocaleProvider) Class.forName(localeProvider).newInstance());
			// The binding is unscoped, so each Locale injection asks the provider instance again.
			bind(Locale.class).toProvider(LocaleProvider.class);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
