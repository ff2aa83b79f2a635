/*
 * Holds the database settings read from swak-db-config.xml: JDBC connections keyed by name, update
 * and select batch sizes, web and batch flush modes, and data source definitions. The static
 * initializer builds the single shared instance when the class is loaded, and getInstance hands
 * that object back on every call. Lookups by name fail with ConfigurationNotFoundException rather
 * than returning null, and getJdbcConnection also checks that the driver and URL are present. The
 * flush mode in effect is chosen on each call from CoreConfig's batch flag.
 */
package jp.co.ixdenix.swak.db.configuration;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;
import javax.persistence.FlushModeType;

import jp.co.ixdenix.swak.core.configuration.CoreConfig;
import jp.co.ixdenix.swak.core.exception.configuration.ConfigurationNotFoundException;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

/**
 * <pre>
 * SWAK-DB設定
 *
 * 以下の設定項目を取り扱う
 *
 *=============================================
 * 各種設定
 *=============================================
 * - 更新バッチサイズ
 * - 参照バッチサイズ
 * - フラッシュモード
 * - DB接続設定
 *
 * </pre>
 */
@Singleton
public class SwakDbConfig {

    /** 設定ファイル名 */
    public static final String configFileName = "swak-db-config.xml";

    /** 設定ファイルResource holder */
    public static final SwakDbConfig instance;

    /** DB接続設定path */
    private static final String jdbcConnectionConfigPath = "swakDbConfig/jdbcConnections/jdbcConnection";

    static {

        // 設定ファイルを読込み設定を作成
        instance = XMLResourceUtil.getXMLResource(
                ConfigFile.getConfigFileStream(configFileName),
                SwakDbConfig.class, true);
    }

    /**
     * configurationのインスタンス取得
     *
     * @return configurationのインスタンス
     */
    public static SwakDbConfig getInstance() {
        // Returns the object built in the static block; every caller gets the same one, so setter
        // calls on it change what all callers see.
        return instance;
    }

    /**
     * 内部向け:デフォルトコンストラクター
     */
    @Deprecated
    public SwakDbConfig() {}

    /** JDBC接続コレクション */
    private Map<String, JdbcConnection> connections = new HashMap<String, JdbcConnection>();

    /** 更新バッチSIZE */
    private int updateBatchSize = 0;

    /** 参照バッチSIZE */
    private int selectBatchSize = 0;

    /**
     * JDBC接続設定取得
     *
     * @return JDBC接続設定
     */
    public JdbcConnection[] getJdbcConnections() {
        // Copies the map values into a new array, so its order follows the HashMap, not the order
        // in which connections were added.
        return Iterables.toArray(this.connections.values(), JdbcConnection.class);
    }

    /**
     * JDBC接続設定追加
     *
     * @param connection JDBC接続設定
     */
    @Deprecated
    public void addJdbcConnection(JdbcConnection connection) {
        // Keyed by the connection's name, so adding a second connection with the same name
        // replaces the first.
        this.connections.put(connection.getName(), connection);
    }

    /**
     * JDBC接続設定取得
     *
     * @param connectionName 接続設定名称
     * @return JDBC接続設定
     */
    public JdbcConnection getJdbcConnection(String connectionName) {

        // Checks run in order: unknown name, then missing driver, then null or empty URL; each
        // failure names a different config path, e.g. jdbcConnection/url (name='main') for a blank
        // URL on connection main.
        if (!connections.containsKey(connectionName)) {
            throw new ConfigurationNotFoundException(configFileName, jdbcConnectionConfigPath + " (name='" + connectionName + "')");
        }

        JdbcConnection con = connections.get(connectionName);

        if (con.getDriver() == null) {
            throw new ConfigurationNotFoundException(configFileName, jdbcConnectionConfigPath + "/driver (name='" + connectionName + "')");
        }

        if (Strings.isNullOrEmpty(con.getUrl())) {
            throw new ConfigurationNotFoundException(configFileName, jdbcConnectionConfigPath + "/url (name='" + connectionName + "')");
        }

        return con;
    }

    /**
     *　更新バッチサイズ設定
     *
     * @param val 更新バッチサイズ
     */
    public void setUpdateBatchSize(int val) {
        this.updateBatchSize = val;
    }

    /**
     *　更新バッチサイズ設定
     *
     * @param val 更新バッチサイズ
     */
    public void setUpdateBatchSize(String val) {
        // Integer.parseInt accepts only a decimal integer string: "500" gives 500, while "" or
        // null throws NumberFormatException and leaves the old size in place.
        this.updateBatchSize = Integer.parseInt(val);
    }

    /**
     * 更新バッチサイズ取得
     *
     * @return 更新バッチサイズ
     */
    public int getUpdateBatchSize() {
        return this.updateBatchSize;
    }

    /**
     * 参照バッチサイズ設定
     *
     * @param val 参照バッチサイズ
     */
    public void setSelectBatchSize(int val) {
        this.selectBatchSize = val;
    }

    /**
     * 参照バッチサイズ設定
     *
     * @param val 参照バッチサイズ
     */
    public void setSelectBatchSize(String val) {
        // Same parsing as the update size: a non-numeric string throws and the old value stays.
        this.selectBatchSize = Integer.parseInt(val);
    }

    /**
     * 参照バッチサイズ取得
     *
     * @return 参照バッチサイズ
     */
    public int getSelectBatchSize() {
        return this.selectBatchSize;
    }

    /** ウェブフラッシュモード */
    private FlushModeType webFlushMode = FlushModeType.AUTO;

    /**
     * ウェブフラッシュモード取得
     *
     * @return フラッシュモード
     */
    public FlushModeType getWebFlushMode() {
        return webFlushMode;
    }

    /**
     * @param flushMode セットする flushMode
     */
    public void setWebFlushMode(FlushModeType flushMode) {
        this.webFlushMode = flushMode;
    }

    /** バッチフラッシュモード */
    private FlushModeType batchFlushMode = FlushModeType.COMMIT;

    /**
     * バッチフラッシュモード取得
     *
     * @return フラッシュモード
     */
    public FlushModeType getBatchFlushMode() {
        return batchFlushMode;
    }

    /**
     * @param flushMode セットする flushMode
     */
    public void setBatchFlushMode(FlushModeType flushMode) {
        this.batchFlushMode = flushMode;
    }

    /**
     * フラッシュモード取得
     *
     * @return フラッシュモード
     */
    public FlushModeType getFlushMode() {
        // Batch products get batchFlushMode (COMMIT unless set), others get webFlushMode (AUTO
        // unless set); the flag is read again on every call.
        return CoreConfig.instance.isBatchProduct() ? getBatchFlushMode()
                : getWebFlushMode();
    }

    /** データソース定義 */
    private List<DataSourceDef> dataSourceDefs = new ArrayList<DataSourceDef>();

    /**
     * dataSourceDefs取得。
     *
     * @return dataSourceDefs
     */
    public List<DataSourceDef> getDataSourceDefs() {
        // Callers get a read-only view, not a copy: they cannot add or remove, but later
        // addDataSourceDef calls show through.
        return Collections.unmodifiableList(dataSourceDefs);
    }

    /**
     * データソース定義追加。
     *
     * @param dsDef データソース定義
     */
    public void addDataSourceDef(DataSourceDef dsDef) {
        dataSourceDefs.add(dsDef);
    }

    /**
     * Nameに紐づくdataSourceDef返却。
     *
     * @param name データソース名
     * @return データソース定義
     */
    public DataSourceDef getDataSourceDef(String name) {
        // Linear search in insertion order; with duplicate names the first definition added wins.
        for (DataSourceDef dsDef : getDataSourceDefs()) {
            if (dsDef.getName().equals(name)) {
                return dsDef;
            }
        }

        // Reached only when no name matched, so a missing definition is an error, never a null
        // result.
        throw new ConfigurationNotFoundException(configFileName, "swakDbConfig / dataSourceDefs / dataSourceDef / name=\"" + name + "\"");
    }
}
