/*
 * Resolves a named data-source definition from SwakDbConfig lazily, on the first getDataSource
 * call. A JDBC type builds a JdbcConnectionPool from the connection that the definition names. A
 * JNDI type builds a SwakJndiDataSource. The name and the access-log flag must be set before the
 * first connection is requested, because later changes do not alter a target that already exists.
 */
package jp.co.ixdenix.swak.db.jdbc.datasource;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import jp.co.ixdenix.swak.db.configuration.DataSourceDef;
import jp.co.ixdenix.swak.db.configuration.SwakDbConfig;

public class SwakDataSource extends DataSourceWrapper {

    private String name;

    private DataSourceDef dsDef;

    /**
     * Supports bean-style setup in which setName is called afterwards.
     */
    public SwakDataSource() {
    }

    public SwakDataSource(String dataSourceDefName) {
        this();
        this.setName(dataSourceDefName);
    }


    /**
     * Passed to whichever target is built, so it takes effect only if set before the first access.
     */
    private boolean enableAccessLog = true;

    public String getName() {
        return name;
    }
    public void setName(String name) {
    	
        this.name = name;
    }

    public boolean getEnableAccessLog() {
        return this.enableAccessLog;
    }
    public void setEnableAccessLog(boolean enable) {
        this.enableAccessLog = enable;
    }

    private static final Logger julLogger = Logger.getLogger(SwakJndiDataSource.class.getName());

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return julLogger;
    }

    /**
     * The method is synchronized so that concurrent first calls create a single target instead of
     * racing to create several.
     */
    @Override
    protected synchronized DataSource getDataSource() {
    	
    	// 初回アクセス時にデータソース定義からデータソースを生成する
    	if (super.getDataSource() == null) {

            SwakDbConfig config = SwakDbConfig.instance;

    		dsDef = config.getDataSourceDef(this.name);

    		switch (dsDef.getDataSourceType()) {
    		case JDBC:
                // The definition's data-source name is used as the key of the JDBC connection
                // configuration.
                setDataSource(new JdbcConnectionPool(config.getJdbcConnection(dsDef.getDataSourceName()),
                        getEnableAccessLog()));
    			break;

    		case JNDI:
                setDataSource(new SwakJndiDataSource(dsDef, getEnableAccessLog()));
    			break;

    		default:
                throw new UnsupportedOperationException("Unknown DataSourceType : " + dsDef.getDataSourceType());
    		}
    	}

        // super.getDataSource()はthis.dataSourceを返す
    	return super.getDataSource();
    }
}
