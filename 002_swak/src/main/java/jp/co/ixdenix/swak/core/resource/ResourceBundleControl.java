/*
 * Customises ResourceBundle.getBundle for the framework. It accepts only properties files, read as
 * UTF-8, and gives no fallback to the default locale. When a name has no file, newBundle retries
 * with the package segment just before the last name dropped, walking up toward the root. Bundles
 * it finds are kept in a static map keyed by the base name actually found and the locale. The map
 * is consulted before loading unless a reload is asked for. emptyBundle supplies a bundle with no
 * keys.
 */
package jp.co.ixdenix.swak.core.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * SWAKの {@link ResourceBundle} 用コントロールクラス。
 */
public class ResourceBundleControl extends ResourceBundle.Control {

    /** インスタンス */
    public static final ResourceBundleControl instance = new ResourceBundleControl();

    /**
     * インスタンスを返します。
     * @return インスタンス
     */
    public static ResourceBundleControl getInstance() {
        return instance;
    }

    /** リソース読み込み時のエンコーディング */
    private static final String resource_encoding = "UTF-8";

    /** 見つけたバンドルを保持しておくマップ */
    private static final Map<String, Map<Locale, ResourceBundle>> found_bundle_map =
            new HashMap<String, Map<Locale, ResourceBundle>>();

    /** コンストラクタ */
    private ResourceBundleControl() {
    }

    /** {@inheritDoc} */
    @Override
    public ResourceBundle newBundle(String pBaseName, Locale pLocale,
        String pFormat, ClassLoader pLoader, boolean pReload)
        throws IllegalAccessException, InstantiationException,
        IOException {
        ResourceBundle bundle = null;
        String baseName = pBaseName;
        // Each pass tries one base name. With "com.ex.app.messages" the names tried are
        // com.ex.messages, com.messages and messages, and then the loop ends with bundle null.
        for (;;) {
            // A reload skips the cache read but still stores the newly loaded bundle below.
            if (!pReload) {
                synchronized (found_bundle_map) {
                    if (found_bundle_map.containsKey(baseName)) {
                        Map<Locale, ResourceBundle> subMap = found_bundle_map.get(baseName);
                        // The cache is checked for each base name in the walk, so a bundle found
                        // earlier under a parent package name is reused, although each child name
                        // is still tried on disk first.
                        if (subMap.containsKey(pLocale)) {
                            return subMap.get(pLocale);
                        }
                    }
                }
            }
            try {
                // toBundleName appends the locale suffix, so base name messages with locale ja
                // gives messages_ja and then messages_ja.properties.
                String bundleName = toBundleName(baseName, pLocale);
                final String resourceName = toResourceName(bundleName, "properties");
                final ClassLoader classLoader = pLoader;
                final boolean reloadFlag = pReload;

                InputStreamReader resourceReader = AccessController.doPrivileged(
                    new PrivilegedExceptionAction<InputStreamReader>() {

                        public InputStreamReader run() throws IOException {
                            InputStreamReader reader = null;
                            // ReloadModeがTrueならURLから取得して、そうでないなら普通にリソースをロード
                            if (reloadFlag) {
                                URL url = classLoader.getResource(resourceName);
                                if (url != null) {
                                    URLConnection connection = url.openConnection();
                                    if (connection != null) {
                                        // キャッシュしない。これでファイルの更新に対応。
                                        connection.setUseCaches(false);
                                        //noinspection IOResourceOpenedButNotSafelyClosed
                                        reader = new InputStreamReader(connection.getInputStream(), resource_encoding);
                                    }
                                }
                            } else {
                                InputStream is = classLoader.getResourceAsStream(resourceName);
                                if (is != null) {
                                    //noinspection IOResourceOpenedButNotSafelyClosed
                                    reader = new InputStreamReader(is, resource_encoding);
                                }
                            }
                            return reader;
                        }
                    }
                );
                if (resourceReader != null) {
                    try {
                        // The reader is closed after parsing even when PropertyResourceBundle
                        // throws.
                        bundle = new PropertyResourceBundle(resourceReader);
                    } finally {
                        resourceReader.close();
                    }
                }
            } catch (PrivilegedActionException e) {
                // run declares only IOException as a checked exception, so that is what the
                // wrapped exception holds.
                throw (IOException) e.getException();
            }
            if (bundle != null) {
                synchronized (found_bundle_map) {
                    if (found_bundle_map.containsKey(baseName)) {
                        Map<Locale, ResourceBundle> subMap = found_bundle_map.get(baseName);
                        subMap.put(pLocale, bundle);
                    } else {
                        Map<Locale, ResourceBundle> subMap = new HashMap<Locale, ResourceBundle>();
                        subMap.put(pLocale, bundle);
                        found_bundle_map.put(baseName, subMap);
                    }
                }
                break;
            }
            // 見つからない場合は一つ上のパッケージで同名のリソースを探す
            int separator = baseName.lastIndexOf('.');
            if (separator < 0) {
                break;
            }
            String pkg = baseName.substring(0, separator);
            String res = baseName.substring(separator + 1);
            separator = pkg.lastIndexOf('.');
            if (separator < 0) {
                baseName = res;
            } else {
                baseName = pkg.substring(0, separator + 1) + res;
            }
        }
        return bundle;
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getFormats(String pBaseName) {
        // Only properties formats are listed, so getBundle never looks for class-based bundles.
        return FORMAT_PROPERTIES;
    }

    /** {@inheritDoc} */
    @Override
    public Locale getFallbackLocale(String pBaseName, Locale pLocale) {
        // Returning null stops getBundle from retrying with Locale.getDefault(). If neither
        // messages_ja nor messages_ja_JP exists, the root messages bundle is used rather than the
        // default locale's bundle.
        return null;
    }

    /** {@link ResourceBundle} のインターフェースを実装だけした空のバンドル */
    public static final ResourceBundle emptyBundle = new ResourceBundle() {
        // Every lookup returns null, so getObject or getString throws MissingResourceException for
        // any key.
        @Override
        protected Object handleGetObject(final String key) {
            return null;
        }

        @Override
        public Enumeration<String> getKeys() {
            return new Enumeration<String>() {
                @Override
                public boolean hasMoreElements() {
                    return false;
                }

                @Override
                public String nextElement() {
                    return null;
                }
            };
        }
    };
}
