package jp.co.ixdenix.swak.core.resource;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.configuration.CoreConfig;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * SWAK リソースユーティリティクラス。
 */
public final class ResourceUtil {

    /**
     * コンストラクタ
     */
    private ResourceUtil() {
        // InstanceCreationPrevention
    }

    /**
     * SWAK アプリケーションで現在使っているロケールを取得します。
     * <p>
     * {@link SWAKInjector} が実行フェーズの場合はそこからロケールを取り出します。
     * そうでない場合、{@link Locale#getDefault()} を使います。
     * @return 現在使っているロケール
     */
    public static Locale getLocale() {
        // Before the running phase the injector is not consulted, and the JVM default locale is
        // used.
        if (SWAKInjector.isRunningPhase()) {
            return SWAKInjector.getInstance(Locale.class);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * メッセージリソースを読み出して {@link ResourceBundle} で返します。
     * @param obj このクラスの属するパッケージからメッセージリソースを取得する
     * @return メッセージリソースの {@link ResourceBundle}
     */
    public static ResourceBundle getMessageResource(Object obj) {
        // The runtime class is used, so a subclass in another package reads that package's
        // messages.
        return getMessageResource(obj.getClass());
    }

    /**
     * メッセージリソースを読み出して {@link ResourceBundle} で返します。
     * @param pClass このクラスの属するパッケージからメッセージリソースを取得する
     * @return メッセージリソースの {@link ResourceBundle}
     */
    public static ResourceBundle getMessageResource(Class<?> pClass) {
        return getMessageResource(pClass, getLocale());
    }

    /**
     * 指定したロケールのメッセージリソースを読み出して {@link ResourceBundle} で返します。
     * @param pClass このクラスの属するパッケージからメッセージリソースを取得する
     * @param pLocale ロケール
     * @return メッセージリソースの {@link ResourceBundle}
     */
    public static ResourceBundle getMessageResource(Class<?> pClass, Locale pLocale) {
        // For example, com.example.web.Foo looks for com.example.web.messages. The control then
        // also tries com.example.messages, com.messages and messages.
        return ResourceBundle.getBundle(
                pClass.getPackage().getName() + ".messages",
                pLocale,
                ResourceBundleControl.getInstance());
    }

    /**
     * パッケージ直下からメッセージリソースを読み出して {@link ResourceBundle} で返します。
     * @param pPackage パッケージ
     * @return メッセージリソースの {@link ResourceBundle}
     */
    public static ResourceBundle getMessageResource(Package pPackage) {
        return getMessageResource(pPackage, getLocale());
    }

    /**
     * パッケージ直下からメッセージリソースを読み出して {@link ResourceBundle} で返します。
     * @param pPackage パッケージ
     * @param pLocale ロケール
     * @return メッセージリソースの {@link ResourceBundle}
     */
    public static ResourceBundle getMessageResource(Package pPackage, Locale pLocale) {
        // The bundle name is "<package>.messages", resolved with the same parent-package walk as
        // above.
        return ResourceBundle.getBundle(
                pPackage.getName() + ".messages",
                pLocale,
                ResourceBundleControl.getInstance());
    }

    /**
     * アプリケーションで使うメッセージリソースを返します。
     * <p>
     * ロケールは {@link #getLocale()} の値を使います。
     * <p>
     * 指定されたリソースバンドルかメッセージリソースがない場合、
     * {@link MultipleResourceBundle} の内容が空のリソースバンドルを返します。
     * @return メッセージリソースの {@link ResourceBundle}
     * @see ResourceUtil#getApplicationMessages(Locale)
     */
    public static ResourceBundle getApplicationMessages() {
        return getApplicationMessages(getLocale());
    }

    /** 生成済みメッセージリソースの保持マップ。 */
    private static final Map<Locale, ResourceBundle>
            messages = Maps.newHashMap();

    /**
     * アプリケーションで使うメッセージリソースを返します。
     * <p>
     * 指定されたロケールのメッセージリソースをキャッシュに持っている場合、
     * そのリソースバンドルを返します。
     * <p>
     * 指定されたリソースバンドルかメッセージリソースがない場合、
     * {@link MultipleResourceBundle} の内容が空のリソースバンドルを返します。
     * @param pLocale ロケール
     * @return 指定されたロケールのメッセージリソースの {@link ResourceBundle}
     */
    public static synchronized ResourceBundle getApplicationMessages(Locale pLocale) {
        // すでに読み込んだリソースバンドルを持っている場合
        if (messages.containsKey(pLocale)) {
            // Bundles are cached per locale for the life of the class, so later configuration
            // changes are not seen for a locale already loaded.
            return messages.get(pLocale);
        }

        // コンフィグからアプリケーション・デフォルトのリソース
        // アプリケーション・デフォルトの設定しかない場合につかう
        MultipleResourceBundle bundle =
                Strings.isNullOrEmpty(CoreConfig.instance.getApplicationMessages())
                        ? new MultipleResourceBundle()
                        : new MultipleResourceBundle(
                        ResourceBundle.getBundle(
                                CoreConfig.instance.getApplicationMessages(),
                                pLocale,
                                ResourceBundleControl.instance));

        // コンフィグの指定したその他のリソースファイル
        for (String additionalMessage : CoreConfig.instance.getAdditionalMessages()) {
            // Additional bundles go after the application default, so the default wins on
            // duplicate keys. If one is missing, getBundle throws MissingResourceException and
            // nothing is cached.
            bundle.add(ResourceBundle.getBundle(
                    additionalMessage,
                    pLocale,
                    ResourceBundleControl.instance));
        }

        // キャッシュリストに load した MultipleResourceBundle を登録
        messages.put(pLocale, bundle);

        // With no application default and no additional names, this is an empty bundle, and
        // getString on it throws MissingResourceException.
        return bundle;
    }

    /**
     * アプリケーションで使うリソースバンドル
     * {@link ResourceBundle} を返します。
     * <p>
     * ロケールは {@link #getLocale()} の値を使います。
     * <p>
     * 指定されたリソースバンドルが存在せず、かつ
     * {@link CoreConfig#getApplicationResources()} に
     * リソースバンドルが登録されていない場合
     * {@link MultipleResourceBundle} の内容が空のリソースバンドルを返します。
     * @return リソースバンドルの {@link ResourceBundle}
     * @see ResourceUtil#getApplicationResources(Locale)
     */
    public static ResourceBundle getApplicationResources() {
        return getApplicationResources(getLocale());
    }

    /** 生成済みリソースバンドルの保持マップ。 */
    private static final Map<Locale, ResourceBundle>
            resourceBundles = Maps.newHashMap();

    /**
     * アプリケーションで使うリソースバンドル
     * {@link ResourceBundle} を指定されたロケールでの内容を取得して返します。
     * <p>
     * 指定されたロケールのリソースバンドルをキャッシュに持つ場合、
     * そのリソースバンドルを返します。
     * <p>
     * 指定されたリソースバンドルが存在せず、かつ
     * {@link CoreConfig#getApplicationResources()} に
     * リソースバンドルが登録されていない場合
     * {@link MultipleResourceBundle} の内容が空のリソースバンドルを返します。
     * @param pLocale ロケール
     * @return 指定されたロケールのリソースバンドルの {@link ResourceBundle}
     */
    public static synchronized ResourceBundle getApplicationResources(Locale pLocale) {
        // すでに読み込んだリソースバンドルを持っている場合
        if (resourceBundles.containsKey(pLocale)) {
            // This has the same per-locale caching as getApplicationMessages, kept in a separate
            // map.
            return resourceBundles.get(pLocale);
        }

        // コンフィグからアプリケーション・デフォルトのリソース
        // アプリケーション・デフォルトの設定しかない場合につかう
        MultipleResourceBundle bundle =
                Strings.isNullOrEmpty(CoreConfig.instance.getApplicationResources())
                        ? new MultipleResourceBundle()
                        : new MultipleResourceBundle(
                        ResourceBundle.getBundle(
                                CoreConfig.instance.getApplicationResources(),
                                pLocale,
                                ResourceBundleControl.instance));

        // コンフィグの指定したその他のリソースファイル
        for (String additionalResource : CoreConfig.instance.getAdditionalResources()) {
            // Earlier bundles take precedence. A missing additional bundle throws
            // MissingResourceException before the cache is filled.
            bundle.add(ResourceBundle.getBundle(
                    additionalResource,
                    pLocale,
                    ResourceBundleControl.instance));
        }

        // キャッシュリストに load した MultipleResourceBundle を登録
        resourceBundles.put(pLocale, bundle);

        // With nothing configured, the bundle is empty and every getString throws
        // MissingResourceException.
        return bundle;
    }

    /**
     * アプリケーションのリソースバンドルを読み出して {@link ResourceBundle} で返します。
     * @param pClass このクラスからそのクラスの属するパッケージを取得してリソースバンドルを取得する
     * @param pMessageName リソースバンドルの名前
     * @param pLocale ロケール
     * @return 指定されたクラスの属するパッケージの、指定された名前のリソースバンドルの {@link ResourceBundle}
     */
    public static ResourceBundle getApplicationResources(Class<?> pClass, String pMessageName, Locale pLocale) {
        // For example, com.example.Foo with "labels" looks for com.example.labels, then
        // com.labels, then labels.
        return ResourceBundle.getBundle(
                pClass.getPackage().getName() + "." + pMessageName,
                pLocale,
                ResourceBundleControl.getInstance());
    }

    /**
     * アプリケーションのリソースバンドルを読み出して {@link ResourceBundle} で返します。
     * @param pBundleName リソースバンドルの名前
     * @param pLocale ロケール
     * @return 指定された名前のリソースバンドルの {@link ResourceBundle}
     */
    public static ResourceBundle getBundle(String pBundleName, Locale pLocale) {
        return ResourceBundle.getBundle(pBundleName, pLocale, ResourceBundleControl.getInstance());
    }

    /**
     * アプリケーションのリソースバンドルを読み出して {@link ResourceBundle} で返します。
     * @param clazz  このクラスの完全修飾名をリソースバンドルの名前として取得する
     * @param pLocale ロケール
     * @return 指定されたクラス名のリソースバンドルの {@link ResourceBundle}
     */
    public static ResourceBundle getBundle(Class<?> clazz, Locale pLocale) {
        // The full class name is used, so com.example.Foo looks for com/example/Foo.properties,
        // then com/Foo.properties, then Foo.properties.
        return ResourceBundle.getBundle(clazz.getName(), pLocale, ResourceBundleControl.getInstance());
    }

    /**
     * アプリケーションのリソースバンドルを読み出して {@link ResourceBundle} で返します。
     * @param pBundleName リソースバンドルの名前
     * @return 指定された名前のリソースバンドルの {@link ResourceBundle}
     */
    public static ResourceBundle getBundle(String pBundleName) {
        // The locale is resolved through getLocale on every call.
        return ResourceBundle.getBundle(pBundleName, getLocale(), ResourceBundleControl.getInstance());
    }

    /**
     * アプリケーションのリソースバンドルを読み出して {@link ResourceBundle} で返します。
     * @param clazz  このクラスの完全修飾名をリソースバンドルの名前として取得する
     * @return 指定されたクラス名のリソースバンドルの {@link ResourceBundle}
     */
    public static ResourceBundle getBundle(Class<?> clazz) {
        return ResourceBundle.getBundle(clazz.getName(), getLocale(), ResourceBundleControl.getInstance());
    }
}
