/*
 * Proxy handler placed in front of a JDBC Connection. It logs transaction-related calls at TRACE
 * level, writes commit and rollback to the DB access log, and wraps every Statement it hands out
 * in a proxy of its own. Calls whose return type is a Statement are run on the real connection,
 * and the result is wrapped in a PreparedStatementInvocationHandler or StatementInvocationHandler
 * that keeps this handler as parent. All other calls pass straight through. Exceptions from the
 * real connection are unwrapped, so callers see the driver's own exception.
 */
package jp.co.ixdenix.swak.db.jdbc.connection;

import com.google.common.collect.Sets;
import com.google.common.reflect.AbstractInvocationHandler;
import com.google.common.reflect.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Set;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.accesslog.DbAccessLog;
import jp.co.ixdenix.swak.db.jdbc.driver.SwakJdbcDriver;

import org.slf4j.Logger;

/**
 * Connection Wrapper.
 */
public class ConnectionInvocationHandler extends AbstractInvocationHandler {

    /** logger. */
    private static final Logger logger = LoggerFactory.getLogger(ConnectionInvocationHandler.class);

    /** TRACEログの対象 Connectionのメソッド. */
    private static final Set<String> traceTargetConnectionMethods = Sets.newHashSet(
            "close", "commit", "nativeSQL", "releaseSavepoint", "rollback",
            "setSavepoint", "setTransactionIsolation");

    /** DB実行ログの対象 Connectionのメソッド. */
    private static final Set<String> accessLoggingMethods = Sets.newHashSet("commit", "rollback");

    /** Orignal Connection. 元々の(getConnectionをWrapしない)接続情報. */
    private final Connection originalConnection;

    /** トランザクションID. */
    private final String transactionId;

    /**
     * Constructor.
     *
     * @param pOriginalConnection original connection.
     * @param pConnectionUrl connection url.
     */
    public ConnectionInvocationHandler(final Connection pOriginalConnection, final String pConnectionUrl) {

        originalConnection = pOriginalConnection;
        // The hex form of the connection's hash code tags this connection's access log entries as
        // one transaction; for example, 305419896 becomes "12345678".
        transactionId = Integer.toHexString(originalConnection.hashCode());

        logger.trace("{}({})", SwakJdbcDriver.getObjectId(originalConnection), pConnectionUrl);
    }

    /**
     * Guava's AbstractInvocationHandler handles equals, hashCode and toString itself. It passes an
     * empty array rather than null for no-argument calls, which the length checks below rely on.
     */
    @Override
    protected Object handleInvocation(final Object pProxy, final Method pMethod, final Object[] pArgs)
            throws Throwable {
        try {
            // トランザクション関係のメソッドはTRACEログとして出力する。
            if (logger.isTraceEnabled() && traceTargetConnectionMethods.contains(pMethod.getName())) {
                logger.trace("{}.{}", SwakJdbcDriver.getObjectId(originalConnection),
                        SwakJdbcDriver.methodCallToString(pMethod, pArgs));
            }

            Object result;

            // Statementクラスを継承しているかどうか
            if (Statement.class.isAssignableFrom(pMethod.getReturnType())) {

                Statement statement = Statement.class.cast(pMethod.invoke(originalConnection, pArgs));

                // The first argument's text is taken as the SQL. For prepareStatement and
                // prepareCall that is the SQL string, while createStatement() with no arguments
                // leaves it null.
                String sql = null;
                if (pArgs.length > 0) {
                    sql = pArgs[0].toString();
                }

                // ステートメントインスタンスの生成
                Class<? extends Statement> statementClass;
                InvocationHandler statementInvocationHandler;

                // CallableStatement must be tested before PreparedStatement because it extends it;
                // otherwise a callable result would be proxied only as a PreparedStatement and
                // could not be cast back. Callable statements reuse the prepared handler, so their
                // placeholder values are logged too.
                if (statement instanceof CallableStatement) {
                    // CallableStatementの場合
                    statementClass = CallableStatement.class;
                    statementInvocationHandler = new PreparedStatementInvocationHandler(this,
                            PreparedStatement.class.cast(statement), sql);
                } else if (statement instanceof PreparedStatement) {
                    // PreparedStatementの場合
                    statementClass = PreparedStatement.class;
                    statementInvocationHandler = new PreparedStatementInvocationHandler(this,
                            PreparedStatement.class.cast(statement), sql);
                } else {
                    statementClass = Statement.class;
                    statementInvocationHandler = new StatementInvocationHandler(this, statement, sql);
                }

                // The proxy implements only the chosen interface, so driver-specific methods of
                // the real statement are not reachable through it.
                result = Reflection.newProxy(statementClass, statementInvocationHandler);
            } else {
                result = pMethod.invoke(originalConnection, pArgs);
            }

            // Runs only after the real call has returned, so a commit or rollback that throws is
            // not written to the access log.
            if (isAccessLogTarget(pMethod)) {
                // commit, rollback のログをDB実行ログに出す。
                DbAccessLog.log(transactionId, pMethod.getName(), null);
            }

            return result;

        } catch (InvocationTargetException e) {
            // Rethrowing the cause hands the original exception to the caller instead of the
            // reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * DB実行ログの対象かどうかを判定する.
     *
     * @param pMethod Method
     * @return trueの場合はログの対象
     */
    protected boolean isAccessLogTarget(final Method pMethod) {
        // Protected so a subclass can widen or narrow the set of logged methods.
        return accessLoggingMethods.contains(pMethod.getName());
    }

    /**
     * @return originalConnection
     */
    protected Connection getOriginalConnection() {
        // Used by the statement handlers to build their statement ids.
        return originalConnection;
    }
}
