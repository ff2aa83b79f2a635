/*
 * Proxy handler around a JDBC Statement that traces selected calls, collects details for the DB
 * access log and writes one log entry per execution. Each call runs on the real statement through
 * the four-argument handleInvocation. addBatch(String) and clearBatch keep accessLogDetails in
 * step with the batch. After a successful execute call, logDbAccessLog writes the SQL with the
 * collected details and empties the list. On failure the list is emptied too, the call is logged
 * at WARN, and the driver's exception is rethrown.
 */
package jp.co.ixdenix.swak.db.jdbc.connection;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.reflect.AbstractInvocationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.accesslog.DbAccessLog;
import jp.co.ixdenix.swak.db.jdbc.driver.SwakJdbcDriver;

import org.slf4j.Logger;

/**
 * Statement Wrapper.
 */
public class StatementInvocationHandler extends AbstractInvocationHandler {

    /** TRACEログの対象 Statementのメソッド. */
    private static final Set<String> traceTargetStatementMethods = Sets.newHashSet(
            "addBatch", "cancel", //
            "clearBatch", "close", "execute", "executeBatch", //
            "executeQuery", "executeUpdate");

    /** DB実行ログの対象 Statementのメソッド. */
    private static final Set<String> accessLoggingMethods = Sets.newHashSet(
            "execute", "executeBatch", "executeQuery", "executeUpdate");

    /** Logger. */
    protected final Logger logger;

    /** original statement. Wrapされていない元のStatementインスタンス. */
    protected final Statement originalStatement;

    /** SQL文字列 */
    protected final String sql;

    /** 親のConnection */
    private final ConnectionInvocationHandler parent;

    /** DB実行ログ. */
    protected final List<String> accessLogDetails = Lists.newLinkedList();

    /** トランザクションID. */
    private final String transactionId;

    /**
     * Constructor.
     *
     * @param pParent 親のConnection wrapper
     * @param pOriginalStatement original statement.
     * @param pSql SQL 文字列
     */
    public StatementInvocationHandler(final ConnectionInvocationHandler pParent,
            final Statement pOriginalStatement,
            final String pSql) {

        parent = pParent;
        // Taken from the runtime class, so a subclass logs under its own name.
        logger = LoggerFactory.getLogger(getClass());

        // Set before the trace below, since getStatementId reads originalStatement and parent.
        originalStatement = pOriginalStatement;
        sql = pSql;

        if (logger.isTraceEnabled()) {
            if (pSql == null) {
                logger.trace("{}()", getStatementId());
            } else {
                logger.trace("{}(\"{}\")", getStatementId(), sql);
            }
        }

        try {
            // Derived the same way as the connection handler's id, from the hex of the
            // connection's hash code. Entries therefore group per connection when getConnection
            // returns that same connection object.
            transactionId = Integer.toHexString(originalStatement.getConnection().hashCode());
        } catch (SQLException e) {
            // A driver error here makes construction fail with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object handleInvocation(final Object pProxy, final Method pMethod, final Object[] pArgs)
            throws Throwable {
        // Plain calls carry no extra TRACE data.
        return handleInvocation(pProxy, pMethod, pArgs, null);
    }

    /**
     * TRACEログの補完情報を付けてメソッドを実行する.
     *
     * @param pProxy プロキシ
     * @param pMethod リフレクション
     * @param pArgs メソッドパラメータ
     * @param pTraceLogData TRACEログの補完情報
     * @return メソッドの返り値
     * @throws Throwable 例外
     */
    protected Object handleInvocation(final Object pProxy, final Method pMethod, final Object[] pArgs,
            final String pTraceLogData) throws Throwable {

        try {

            // メソッド実行のTRACEのログ
            if (logger.isTraceEnabled() && isTraceTarget(pMethod)) {
                if (pTraceLogData != null) {
                    logger.trace("{}.{} [{}]", getStatementId(),
                            SwakJdbcDriver.methodCallToString(pMethod, pArgs), pTraceLogData);
                } else {
                    logger.trace("{}.{}", getStatementId(), SwakJdbcDriver.methodCallToString(pMethod, pArgs));
                }
            }

            // Only addBatch(String) carries SQL. The prepared addBatch() takes no argument and is
            // not recorded here.
            if (pMethod.getName().equals("addBatch")
                    && pArgs.length == 1) {
                accessLogDetails.add((String) pArgs[0]);
            }
            // Done before the real call, keeping the list in step with the driver's cleared batch.
            if (pMethod.getName().equals("clearBatch")) {
                accessLogDetails.clear();
            }

            // invoke wraps any exception from the real statement in InvocationTargetException,
            // which is handled below.
            Object result = pMethod.invoke(originalStatement, pArgs);

            // DB実行ログを出力する。
            logDbAccessLog(pMethod, originalStatement, pArgs);

            return result;
        } catch (InvocationTargetException e) {
            // Emptied so a failed execution's details do not leak into the next logged entry.
            if (isAccessLogTarget(pMethod)) {
                accessLogDetails.clear();
            }
            logger.warn("{}.{} throws {}", getStatementId(),
                    SwakJdbcDriver.methodCallToString(pMethod, pArgs),
                    e.getCause().toString());

            // BatchUpdateExceptionの場合はNextExceptionがあればそれを返す。
            if (e.getCause() instanceof BatchUpdateException) {
                // If the driver chained a further exception to the BatchUpdateException, that one
                // is thrown in its place; otherwise the original is rethrown.
                SQLException next = BatchUpdateException.class.cast(e.getCause()).getNextException();
                if (next != null) {
                    throw next;
                }
            }

            // 元の例外をスローする。
            throw e.getCause();
        }
    }

    /**
     * DB実行ログを表示する.
     *
     * @param pMethod リフレクション
     * @param pStatement 実行メソッドの実態
     * @param pArgs パラメータ
     * @throws SQLException SQL例外
     */
    protected void logDbAccessLog(final Method pMethod, final Statement pStatement, final Object[] pArgs) throws SQLException {
        if (!isAccessLogTarget(pMethod)) {
            // execute, executeBatch, executeQuery, executeUpdate 以外のメソッドの場合はログの対象外とする。
            return;
        }

        // A plain statement's batch holds separate SQL strings, so each is logged on its own. A
        // prepared statement's batch shares one SQL and goes to the branch below, with its
        // parameter lines as details.
        if (pMethod.getName().equals("executeBatch") && !(pStatement instanceof PreparedStatement)) {

            for (String executedSql : accessLogDetails) {
                // バッチに追加されたSQLを1件ずつ記録する。
                DbAccessLog.log(transactionId, executedSql, null);
            }
        } else {

            // 第1引数のSQLを優先し、なければ生成時のSQLを記録する。
            String executedSql;
            // For example, executeUpdate("DELETE ...") logs its argument, while a prepared
            // executeUpdate() has no arguments and logs the SQL given at preparation.
            if (pArgs.length > 0) {
                executedSql = pArgs[0].toString();
            } else if (sql != null) {
                executedSql = sql;
            } else {
                executedSql = "";
            }

            DbAccessLog.log(transactionId, executedSql, accessLogDetails);
        }

        // Emptied after every logged execution so that details belong to one entry only.
        accessLogDetails.clear();
    }

    /**
     * TRACEログの対象かどうかを判定する.
     *
     * @param pMethod Method
     * @return trueの場合はログの対象
     */
    protected boolean isTraceTarget(final Method pMethod) {
        return traceTargetStatementMethods.contains(pMethod.getName());
    }

    /**
     * DB実行ログの対象かどうかを判定する.
     *
     * @param pMethod Method
     * @return trueの場合はログの対象
     */
    protected boolean isAccessLogTarget(final Method pMethod) {
        return accessLoggingMethods.contains(pMethod.getName());
    }

    /**
     * @return Statement Id
     */
    protected String getStatementId() {
        if (originalStatement == null) {
            return "null";
        }

        // The id is the simple class name, "@", the connection hash in hex, ":", then the
        // statement hash in hex; for example, hashes 31 and 42 give "...@1f:2a".
        return originalStatement.getClass().getSimpleName()
                + "@" + (parent.getOriginalConnection() == null ?
                        "null" : Integer.toHexString(parent.getOriginalConnection().hashCode()))
                + ":" + Integer.toHexString(originalStatement.hashCode());
    }
}
