/*
 * Supplies Hibernate with JDBC connections from a SwakDataSource named in the configuration
 * properties, and tracks each connection it hands out until that connection is closed. configure
 * must run first, because getConnection fails while no data source is set. Connections live in a
 * shared insertion-ordered set that is guarded by a lock on the set itself.
 */
package jp.co.ixdenix.swak.db.hibernate.connection;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import jp.co.ixdenix.swak.db.jdbc.datasource.SwakDataSource;

import org.hibernate.HibernateException;
import org.hibernate.connection.ConnectionProvider;

/**
 * Hibernat用ConnectionProvider拡張
 *
 *
 */
public class SwakDataSourceConnectionProvider implements ConnectionProvider {

    /**
     * Property key for the data source name; configure fails when the key is absent or has an
     * empty value.
     */
    private static final String PROPERTY_NAME = "swak.db.connection.datasourcename";

    // データソース
    private SwakDataSource dataSource;

    // コネクション(クローズされていないもの)
    private Set<Connection> connections = new LinkedHashSet<>();

    /**
     * コンフィグレーションの実施
     *
     * @param props
     *            コンフィグ内容
     *
     */
    @Override
    public void configure(Properties props) throws HibernateException {

        // datasourceの生成
        String dataSourceName = props.getProperty(PROPERTY_NAME);
        // A missing property and an empty value are both rejected before any data source is built.
        if (Strings.isNullOrEmpty(dataSourceName)) {
            throw new HibernateException("Configuration error. '" + PROPERTY_NAME
                    + "' property must be defined.");
        }
        this.dataSource = new SwakDataSource(dataSourceName);
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Connection getConnection() throws SQLException {
        // The field is null before configure and again after close, so either case fails here with
        // a HibernateException.
        if (dataSource == null) {
            throw new HibernateException("SwakDataSourceConnectionProvider was not configured. '"
                    + PROPERTY_NAME + "' property must be defined.");
        }
        Connection conn;
        // Fetching and adding share one lock, so close never sees the set change while it
        // iterates.
        synchronized (connections) {
            conn = dataSource.getConnection();
            connections.add(conn);
        }
        return conn;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public void closeConnection(Connection conn) throws SQLException {
        // The connection is closed before it is removed, so if close throws, the connection stays
        // in the set.
        conn.close();

        synchronized (connections) {
            connections.remove(conn);
        }
    }

    /**
     * コネクションクローズ
     *
     * @throws HibernateException
     *             すべてのコネクションを閉じている途中で例外が発生したときの最初の例外
     */
    @Override
    public void close() throws HibernateException {
        // Clearing this first makes later getConnection calls fail even if closing the tracked
        // connections throws.
        dataSource = null;

        synchronized (connections) {
            HibernateException ex = null;
            for (Connection conn : connections) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    // Only the first failure is kept, and the loop still tries every remaining
                    // connection.
                    if (ex == null) {
                        ex = new HibernateException(e);
                    }
                }
            }
            if (ex != null) {
                throw ex;
            }
            connections.clear();
        }
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public boolean supportsAggressiveRelease() {
        // Tells Hibernate that this provider does not support releasing connections after each
        // statement.
        return false;
    }
}
