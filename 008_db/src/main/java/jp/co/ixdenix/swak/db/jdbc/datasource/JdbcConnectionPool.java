/*
 * Builds a DBCP2 SharedPoolDataSource from a JdbcConnection configuration. An instance of the
 * configured user-provider class supplies the credentials. A DriverAdapterCPDS is pointed either
 * at SwakJdbcDriver, with a name-based URL when access logging is on, or at the configured driver
 * and URL. Extra driver properties are copied over, and pool defaults are applied only for
 * settings that are non-null. Each pool becomes the wrapper's target and is also recorded in a
 * static list, so the static close() can shut every pool this class has created.
 */
package jp.co.ixdenix.swak.db.jdbc.datasource;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.configuration.JdbcConnection;
import jp.co.ixdenix.swak.db.configuration.Property;
import jp.co.ixdenix.swak.db.jdbc.dbuserprovider.DbUserProvider;
import jp.co.ixdenix.swak.db.jdbc.driver.SwakJdbcDriver;
import jp.co.ixdenix.swak.util.string.StringUtil;

import org.apache.commons.dbcp2.cpdsadapter.DriverAdapterCPDS;
import org.apache.commons.dbcp2.datasources.SharedPoolDataSource;

/**
 * JDBCコネクションプール
 *
 */
public class JdbcConnectionPool extends DataSourceWrapper {

    private static org.slf4j.Logger log = LoggerFactory.getLogger(JdbcConnectionPool.class);
    
    /** このクラスが設定するURL plefix */
    private static final String SWAK_JDBC_DRIVER_URL_PREFIX = "jdbc:swak:";

    /** 生成済のインスタンス */
    private static final List<JdbcConnectionPool> pools = new ArrayList<>();

    /**
     * The concrete pool; close() reaches it directly to shut it down.
     */
    private SharedPoolDataSource ds;

    /**
     * コンストラクタ
     *
     * @param con JdbcConnection (引数はnullであってはならない)
     * @param enableAccessLog アクセスログの出力要否
     */
    public JdbcConnectionPool(JdbcConnection con, boolean enableAccessLog) {
        
        DbUserProvider userProvider;
        
        try {
            // The provider class is instantiated reflectively, so it needs an accessible no-arg
            // constructor; reflection failures are rethrown unchecked.
            userProvider = con.getDbUserProvider().newInstance();
            
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // ログ出力
        if (log.isDebugEnabled()) {

            log.debug("◇ JdbcConnectionPool({})", con.getName());
            log.debug("│ driver         = {}", con.getDriver());
            log.debug("│ url            = {}", con.getUrl());
            log.trace("│ userProvider   = {}", con.getDbUserProvider().getSimpleName());
            // When debug logging is on, getUser is called here as well as when the adapter is
            // configured below, so the provider is asked twice.
            log.debug("│ user           = {}", userProvider.getUser(con));

            if (log.isTraceEnabled()) {
                // Only a fixed asterisk is logged; the password is never read for logging.
                log.trace("│ pass           = {}", "*");
                log.trace("│ readOnly       = {}", con.isReadOnly());
                log.trace("│ autoCommit     = {}", con.isAutoCommit());
                log.trace("│ isolationLevel = {}", null2Default(con.getTransactionIsolationLevel()));
                log.trace("│ loginTimeout   = {}", null2Default(con.getLoginTimeout()));
                log.trace("│ pool.minIdle   = {}", null2Default(con.getMinIdle()));
                log.trace("│ pool.maxIdle   = {}", null2Default(con.getMaxIdle()));
                log.trace("│ pool.maxTotal  = {}", null2Default(con.getMaxTotal()));
                log.trace("│ pool.maxWait   = {}", null2Default(con.getMaxWaitMillis()));

                if (!con.getProperties().isEmpty()) {
                    log.trace("├ properties");
                    // The longest property name sets the padding so the values line up. For
                    // example, names "a" and "host" give 4, and "a" is printed as "a   ".
                    int maxLength = StringUtil.maxLength(Iterables.transform(con.getProperties(), new Function<Property, String>() {
                        @Override
                        public String apply(Property prop) {
                            return prop.getName();
                        }
                    }));
                    for (Property prop : con.getProperties()) {
                        log.trace("│ │ {} = {}", Strings.padEnd(prop.getName(), maxLength, ' '), prop.getValue());
                    }
                    log.trace("│ △");
                }
            }

            log.debug("△");
        }

        // コネクションプール設定
        DriverAdapterCPDS cpds = new DriverAdapterCPDS();
        try {

            // With access logging, the adapter uses SwakJdbcDriver and a URL that carries only the
            // configuration name, not the real URL. For example, the name "main" gives
            // "jdbc:swak:main".
            if (enableAccessLog) {
                cpds.setDriver(SwakJdbcDriver.class.getName());
                cpds.setUrl(SWAK_JDBC_DRIVER_URL_PREFIX + con.getName());

            } else {
                cpds.setDriver(con.getDriver().getName());
                cpds.setUrl(con.getUrl());
            }

            // A null user or password from the provider becomes an empty string before it reaches
            // the adapter.
            cpds.setUser(Strings.nullToEmpty(userProvider.getUser(con)));
            cpds.setPassword(Strings.nullToEmpty(userProvider.getPassword(con)));

        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        // JDBCドライバの追加プロパティ
        Properties props = new Properties();
        // Properties with a null or empty name, or a null value, are skipped, since a Properties
        // entry cannot hold nulls.
        for (Property prop : con.getProperties()) {
            if (!Strings.isNullOrEmpty(prop.getName()) && prop.getValue() != null) {
                props.put(prop.getName(), prop.getValue());
            }
        }
        cpds.setConnectionProperties(props);

        ds = new SharedPoolDataSource();
        ds.setConnectionPoolDataSource(cpds);
        ds.setDefaultReadOnly(con.isReadOnly());
        ds.setDefaultAutoCommit(con.isAutoCommit());

        // Each pool setting is applied only when configured, otherwise DBCP's own default stays in
        // place; the trace log shows this case as "(default)".
        if (con.getTransactionIsolationLevel() != null) {
            ds.setDefaultTransactionIsolation(con.getTransactionIsolationLevel().getValue());
        }
        if (con.getLoginTimeout() != null) {
            ds.setLoginTimeout(con.getLoginTimeout());
        }
        if (con.getMinIdle() != null) {
            ds.setDefaultMinIdle(con.getMinIdle());
        }
        if (con.getMaxIdle() != null) {
            ds.setDefaultMaxIdle(con.getMaxIdle());
        }
        if (con.getMaxTotal() != null) {
            ds.setDefaultMaxTotal(con.getMaxTotal());
        }
        if (con.getMaxWaitMillis() != null) {
            ds.setDefaultMaxWaitMillis(con.getMaxWaitMillis());
        }
        
        // From here on, the inherited log-writer and login-timeout methods delegate to the pool.
        this.setDataSource(ds);

        // The list is shared by all instances and by close(), so additions and the close loop lock
        // the same monitor.
        synchronized (pools) {
            pools.add(this);
        }
    }

    /**
     * Formats optional settings for the trace log.
     */
    private static String null2Default(Object value) {
        return (value == null) ? "(default)" : value.toString();
    }

    private static final Logger julLogger = Logger.getLogger(JdbcConnectionPool.class.getName());

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return julLogger;
    }

    /**
     * このクラスで生成された全コネクションプールをクローズする。
     */
    public static void close() {
        // Pools are closed in creation order under the lock. The first failure is rethrown
        // unchecked, and the pools after it are not closed. Closed pools stay in the list.
        synchronized (pools) {
            for (JdbcConnectionPool pool : pools) {
                try {
                    pool.ds.close();
                    
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
