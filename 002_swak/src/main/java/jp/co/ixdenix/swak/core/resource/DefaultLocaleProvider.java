package jp.co.ixdenix.swak.core.resource;

import java.util.Locale;

/**
 * ロケールを指定しない場合の
 * JVM デフォルトロケールを返す {@link LocaleProvider} の実装クラスです。
 */
public class DefaultLocaleProvider implements LocaleProvider {

    /** {@inheritDoc} */
    public Locale get() {
        // The default is read on each call, so later Locale.setDefault changes are seen.
        return Locale.getDefault();
    }

}
