/*
 * Delegates every DataSource call to an inner target that subclasses install through
 * setDataSource. A log writer or login timeout set before any target exists is held in a field and
 * replayed onto the target once it is installed. Until then, the getters report the held values.
 */
package jp.co.ixdenix.swak.db.jdbc.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class DataSourceWrapper implements DataSource {

    private DataSource dataSource = null;

    protected DataSource getDataSource() {
        return dataSource;
    }

    /**
     * The replay must follow the assignment: the setters now see a non-null target, so they
     * forward the value and clear the held copy. A held timeout of 0 counts as unset and is not
     * forwarded. A SQLException is rethrown unchecked.
     */
    protected void setDataSource(final DataSource dataSource) {
    	
        this.dataSource = dataSource;
        
        try {
            
            if (writer != null) {
                setLogWriter(writer);
            }

            if (loginTimeout != 0) {
                setLoginTimeout(loginTimeout);
            }
            
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private PrintWriter writer = null;

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return (dataSource != null) ? dataSource.getLogWriter() : writer;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        // Clearing the held writer stops a later setDataSource from replaying it onto the new
        // target.
        if (dataSource != null) {
            dataSource.setLogWriter(out);
            writer = null;
        } else {
            writer = out;
        }
    }

    /**
     * The value 0 doubles as the marker for "nothing held", which is what setDataSource checks.
     */
    private int loginTimeout = 0;

    @Override
    public int getLoginTimeout() throws SQLException {
        return (dataSource != null) ? dataSource.getLoginTimeout() : loginTimeout;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        if (dataSource != null) {
            dataSource.setLoginTimeout(seconds);
            loginTimeout = 0;
        } else {
            loginTimeout = seconds;
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public Connection getConnection() throws SQLException {
    	
        // Both getConnection methods go through the overridable getDataSource(), not the field, so
        // a subclass can build its target lazily on first use.
        return getDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
    	
        return getDataSource().getConnection(user, password);
    }
}
