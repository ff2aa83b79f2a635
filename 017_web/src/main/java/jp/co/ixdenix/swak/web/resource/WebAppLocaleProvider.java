/*
 * Supplies the locale of the current servlet request obtained from the injector; when that lookup
 * throws, or returns null, the JVM default locale is used instead.
 */
package jp.co.ixdenix.swak.web.resource;

import java.util.Locale;

import javax.servlet.ServletRequest;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.resource.LocaleProvider;

public class WebAppLocaleProvider implements LocaleProvider {

	/* (非 Javadoc)
	 * @see jp.co.ixdenix.swak.core.resource.LocaleProvider#get()
	 */
	@Override
	public Locale get() {
		ServletRequest request = null;
		try {
			request = SWAKInjector.getInstance(ServletRequest.class);
		} catch (Exception e) {
			// no action
		}
		return request != null ? request.getLocale() : Locale.getDefault();
	}

}
