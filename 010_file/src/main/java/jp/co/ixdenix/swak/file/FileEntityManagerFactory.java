/*
 * Chooses which factory builds FileEntityManager instances and prepares their default
 * Configuration. getDefaultFactory prefers an injector-bound factory. createFileEntityManager has
 * the subclass's create build a manager and hands it a configuration if it is Configurable.
 * getDefaultConfig loads that configuration per file type from classpath properties and keeps it
 * in a static cache shared by all factories.
 */
package jp.co.ixdenix.swak.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixdenix.swak.file.manager.Configurable;
import jp.co.ixdenix.swak.file.manager.Configuration;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

/**
 * 項目・項目定義のファクトリ.
 */
public abstract class FileEntityManagerFactory {
    /** デフォルトの各ファイルタイプのコンフィグレーションクラス */
    private static Map<String, Configuration> DEFAULT_CONFIGS = new ConcurrentHashMap<String, Configuration>();

    /**
     * デフォルトのファクトリを取得する.
     * @return ファクトリ
     */
    public static FileEntityManagerFactory getDefaultFactory() {
        // NullableInjector turns a missing binding (ConfigurationException) into null, so an
        // unbound factory falls through to the built-in instance instead of failing.
        FileEntityManagerFactory factory = NullableInjector.getInstance(FileEntityManagerFactory.class);
        // Injectorで管理するクラスが存在しない
        if (factory == null) {
            factory = InjectorFileEntityManagerFactory.INSTANCE;
        }
        return factory;
    }

    /**
     * 項目・項目定義を作成する.
     * @param type
     *            ファイルタイプ
     * @return 項目・項目定義インスタンス
     */
    public FileEntityManager createFileEntityManager(final FileType type) {
        // The config is null when no properties file exists for the type, and it is passed on
        // unchanged.
        return this.createFileEntityManager(type, this.getDefaultConfig(type));
    }

    /**
     * 項目・項目定義を作成する.
     * @param type
     *            ファイルタイプ
     * @param config
     *            コンフィグレーションクラス
     * @return 項目・項目定義インスタンス
     */
    public FileEntityManager createFileEntityManager(final FileType type, final Configuration config) {
        final FileEntityManager manager = this.create(type);
        // Only managers implementing Configurable receive the configuration; any other manager is
        // returned as create built it.
        if (manager instanceof Configurable) {
            ((Configurable) manager).setConfiguration(config);
        }
        return manager;
    }

    /**
     * 項目・項目定義を作成する(実装).
     * @param type
     *            ファイルタイプ
     * @return 項目・項目定義インスタンス
     */
    protected abstract FileEntityManager create(FileType type);

    /**
     * 各ファイルタイプのコンフィグレーションクラスを取得する.
     * <p>
     * {@code swak-file_ファイルタイプ.properties}を読み込み、コンフィグレーションクラスを生成する。
     * 存在しない場合は{@code swak-file.properties}を読み込む。
     * どちらも存在しない場合nullを返す。
     * </p>
     * @param type
     *            ファイルタイプ
     * @return 各ファイルタイプのコンフィグレーションクラス
     */
    protected Configuration getDefaultConfig(final FileType type) {
        // Fast path without locking; the cache key is the type name, so CSV is stored under "CSV".
        if (DEFAULT_CONFIGS.containsKey(type.toString()))
            return DEFAULT_CONFIGS.get(type.toString());
        // Locking on the enum constant serialises loading per file type, so CSV and XLS can load
        // in parallel; the second check catches a load that finished while this thread waited.
        synchronized (type) {
            if (DEFAULT_CONFIGS.containsKey(type.toString()))
                return DEFAULT_CONFIGS.get(type.toString());

            final Properties prop = new Properties();
            boolean loadSuccess = false;
            // For CSV this looks up META-INF/swak-file_CSV.properties; a read error here throws at
            // once and the shared file is not tried.
            InputStream in = ClassUtils
                    .getResourceAsStream("META-INF/swak-file_"
                            + type.toString() + ".properties");
            if (in != null) {
                try {
                    prop.load(in);
                    loadSuccess = true;
                } catch (final IOException e) {
                    throw new RuntimeException("error while reading swak-file_" + type.toString()
                            + ".properties", e);
                } finally {
                    try {
                        // Closing in finally runs whether load succeeded or threw, and close
                        // errors are dropped so they cannot replace the load result.
                        in.close();
                    } catch (final IOException ignored) {
                    }
                }
            }
            // The shared swak-file.properties is read only when the type-specific file was absent.
            if (!loadSuccess) {
                in = ClassUtils.getResourceAsStream("META-INF/swak-file.properties");
                if (in != null) {
                    try {
                        prop.load(in);
                        loadSuccess = true;
                    } catch (final IOException e) {
                        throw new RuntimeException("error while reading swak-file.properties", e);
                    } finally {
                        try {
                            in.close();
                        } catch (final IOException ignored) {
                        }
                    }
                }
            }

            if (!loadSuccess) {
                // Nothing is cached on this path, so later calls search the classpath again.
                return null;
            } else {
                final Configuration config = new Configuration();
                final Enumeration<Object> keys = prop.keys();
                String key = null;
                while (keys.hasMoreElements()) {
                    key = (String) keys.nextElement();
                    config.setConfig(key, prop.getProperty(key));
                }
                // Freezing happens before the put, so other threads only see the cached instance
                // after freeze has run.
                config.freeze();
                DEFAULT_CONFIGS.put(type.toString(), config);
                return config;
            }
        }
    }
}
