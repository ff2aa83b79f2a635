package jp.co.ixdenix.swak.core.resource;

import java.util.Locale;

import javax.inject.Provider;

/**
 * 基準となるロケール {@link java.util.Locale} を提供する {@link javax.inject.Provider} のインターフェースです。
 */
public interface LocaleProvider extends Provider<Locale> {
}
