/*
 * Looks up a container-managed DataSource through JNDI according to a DataSourceDef and installs
 * it as the wrapper's target. The constructor rejects definitions that are not of type JNDI and
 * picks the naming context, using "java:comp/env" when useENC is set. It then calls
 * setResourceName, which performs the lookup. When access logging is enabled, each Connection
 * handed out is wrapped in a proxy whose ConnectionInvocationHandler is labelled with the resource
 * name.
 */
package jp.co.ixdenix.swak.db.jdbc.datasource;

import com.google.common.reflect.Reflection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.configuration.DataSourceDef;
import jp.co.ixdenix.swak.db.configuration.DataSourceType;
import jp.co.ixdenix.swak.db.jdbc.connection.ConnectionInvocationHandler;

/**
 * JNDIリソース制御
 *
 */
public class SwakJndiDataSource extends DataSourceWrapper {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(SwakJndiDataSource.class);

    /** JNDI lookup時のInitialContext */
    private final Context context;

    /** JNDIデータソース定義 */
    private final DataSourceDef dsDef;

    /** アクセスログの出力要否 */
    private final boolean enableAccessLog;

    /**
     * コンストラクタ
     *
     * @param dataSourceDef DataSourceDef
     * @param enableAccessLog アクセスログ出力要否
     */
    public SwakJndiDataSource(DataSourceDef dataSourceDef, boolean enableAccessLog) {
        // Only JNDI definitions are accepted; for example, a JDBC-typed definition fails here with
        // its name and type in the message.
        if (!dataSourceDef.getDataSourceType().equals(DataSourceType.JNDI)) {            
            throw new IllegalArgumentException("DataSourceDef(name='" + dataSourceDef.getName() + "')." +
                    "dataSourceType is " + dataSourceDef.getDataSourceType() + ". " +
                    "Constructor parameter's DataSourceType must be " + DataSourceType.JNDI + ".");
        }
        // Both fields must be assigned before setResourceName is called, because that method
        // refuses to run without dsDef and uses context for the lookup.
        dsDef = dataSourceDef;
        this.enableAccessLog = enableAccessLog; 
        
        try {
            Context initContext = new InitialContext();
            
            // use "java:comp/env" if dsDef.isUseENC is true.
            if (dsDef.isUseENC()) {
                // With useENC, names are resolved relative to the component environment; otherwise
                // they are resolved against the initial context as given.
                context = (Context) initContext.lookup("java:comp/env");
            } else {
                context = initContext;
            }
            
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }

        // The definition's data-source name is the JNDI name that is looked up.
        setResourceName(dsDef.getDataSourceName());
    }

    private String resourceName;

    public String getResourceName() {
        return this.resourceName;
    }
    /**
     * This method can be called again to switch to another JNDI name, and each call repeats the
     * lookup and replaces the target. The name is stored before the lookup, so a failed lookup
     * leaves the new name with the previous target.
     */
    public void setResourceName(String resourceName) {

        if (dsDef == null) {
            throw new RuntimeException("DataSourceDef was not defined.");
        }

        log.debug("◇ SwakJndiDataSource({})", dsDef.getName());
        log.debug("│ resourceName = {}", dsDef.getDataSourceName());
        log.debug("│ useENC       = {}", dsDef.isUseENC());
        log.debug("△");

        this.resourceName = resourceName;

        // A NamingException is rethrown unchecked; a lookup result that is not a DataSource fails
        // in the cast.
        try {
            // JNDIからデータソース取得
            setDataSource((DataSource) context.lookup(resourceName));

        } catch (NamingException e) {
            throw new RuntimeException(e);
        }
    }

    private static final Logger julLogger = Logger.getLogger(SwakJndiDataSource.class.getName());

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return julLogger;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The proxy implements only Connection; every call goes to the handler, which holds the
        // real connection and the resource name as its label.
        if (enableAccessLog) {
            return Reflection.newProxy(Connection.class,
                                       new ConnectionInvocationHandler(getDataSource().getConnection(), resourceName));
        } else {
            return getDataSource().getConnection();
        }
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Same choice as the no-argument form, except that the explicit credentials are passed to
        // the underlying data source.
        if (enableAccessLog) {
            return Reflection.newProxy(Connection.class,
                                       new ConnectionInvocationHandler(getDataSource().getConnection(username, password), resourceName));
        } else {
            return getDataSource().getConnection(username, password);
        }
    }
}
