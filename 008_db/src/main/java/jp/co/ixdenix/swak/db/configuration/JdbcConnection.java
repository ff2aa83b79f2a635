/*
 * Bean for one JDBC connection entry. Lombok @Data generates accessors, equals, hashCode and
 * toString, with the password left out of toString. dbUserProvider defaults to
 * DefaultDbUserProvider and the booleans default to false. The Integer and Long pool settings stay
 * null when not configured. The properties list starts empty and grows through addProperty.
 */
package jp.co.ixdenix.swak.db.configuration;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixdenix.swak.db.jdbc.dbuserprovider.DbUserProvider;
import jp.co.ixdenix.swak.db.jdbc.dbuserprovider.DefaultDbUserProvider;
import lombok.Data;
import lombok.ToString;

/**
 * JDBC接続設定 (swak-db-config.xml の jdbcConnections/jdbcConnection)
 */
@Data
@ToString(exclude = "password")
public class JdbcConnection {

    /** 接続名 */
    private String name;
    /** JDBCドライバ */
    private Class<? extends Driver> driver;
    /** 接続URL */
    private String url;
    /** ユーザ */
    private String user;
    /** パスワード */
    private String password;
    /** ユーザ情報プロバイダ */
    private Class<? extends DbUserProvider> dbUserProvider = DefaultDbUserProvider.class;
    /** 読込専用 */
    private boolean readOnly;
    /** 自動コミット */
    private boolean autoCommit;
    /** トランザクション分離レベル (null はデフォルト) */
    private TransactionIsolationLevel transactionIsolationLevel;
    /** ログインタイムアウト */
    private Integer loginTimeout;
    /** プール最小アイドル数 */
    private Integer minIdle;
    /** プール最大アイドル数 */
    private Integer maxIdle;
    /** プール最大数 */
    private Integer maxTotal;
    /** プール最大待ち時間(ミリ秒) */
    private Long maxWaitMillis;
    /** JDBCドライバの追加プロパティ */
    private List<Property> properties = new ArrayList<Property>();

    /**
     * JDBCドライバの追加プロパティ追加
     *
     * @param property プロパティ
     */
    public void addProperty(Property property) {
        // Appends in order and keeps duplicate names; the Lombok getter returns this same list.
        properties.add(property);
    }
}
