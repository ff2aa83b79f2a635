package jp.co.ixdenix.swak.file;

import com.google.inject.ConfigurationException;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * SWAKInjectorをラップし、未定義時にはnullを返す.
 */
public class NullableInjector {

    /**
     * インスタンスを取得.
     * @param clazz
     *            クラス
     * @param <T>
     *            クラス型
     * @return インスタンス
     */
    public static <T> T getInstance(final Class<T> clazz) {
        // Only a ConfigurationException, meaning the class is unbound, becomes null. Other
        // exceptions from creating the instance still propagate.
        try {
            return SWAKInjector.getInstance(clazz);
        } catch (ConfigurationException e) {
            return null;
        }
    }

    /**
     * インスタンスを取得(Named).
     * @param clazz
     *            クラス
     * @param named
     *            Named
     * @param <T>
     *            クラス型
     * @return インスタンス
     */
    public static <T> T getInstance(final Class<T> clazz, final String named) {
        try {
            return SWAKInjector.getInstance(clazz, named);
        } catch (ConfigurationException e) {
            return null;
        }
    }

}
