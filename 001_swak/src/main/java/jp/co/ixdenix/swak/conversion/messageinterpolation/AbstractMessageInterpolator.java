/*
 * Provides the default-locale form of message interpolation, so subclasses only implement the
 * explicit-locale form.
 */
package jp.co.ixdenix.swak.conversion.messageinterpolation;

import java.util.Locale;

public abstract class AbstractMessageInterpolator implements MessageInterpolator {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String interpolate(String messageTemplate, Context context) {
		// Routes through `getDefaultLocale()`, so a subclass can change the fallback locale by
		// overriding that one method.
		return interpolate(messageTemplate, context, getDefaultLocale());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract String interpolate(String messageTemplate, Context context, Locale locale);

	/**
	 * @return デフォルトロケール（デフォルト：ロケール依存）
	 */
	protected Locale getDefaultLocale() {
		// Reads the JVM default locale on every call rather than caching it.
		return Locale.getDefault();
	}

}
