/*
 * Statement handler for prepared and callable statements that remembers the values bound to ?
 * placeholders so they can be logged with each execution. Setter calls store index and value, and
 * clearParameters and close empty the store. Execute calls turn the store into one text line, add
 * it to the access log details and pass it to the parent handler as extra TRACE data, emptying the
 * store first. Every call, including those recorded here, still reaches the real statement through
 * StatementInvocationHandler.
 */
package jp.co.ixdenix.swak.db.jdbc.connection;

import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * PreparedStatement Wrapper.
 */
public class PreparedStatementInvocationHandler extends StatementInvocationHandler {

    /** TRACEログの対象 PreparedStatementのメソッド. */
    private static final Set<String> traceTargetPreparedStatementMethods = Sets.newHashSet("clearParameters");

    /** ?プレースホルダーパラメータ設定メソッド. */
    private static final Set<String> paramSetterMethods = Sets.newHashSet(
            "setArray", "setAsciiStream", "setBigDecimal", "setBinaryStream",
            "setBlob", "setBoolean", "setByte", "setBytes",
            "setCharacterStream", "setClob", "setDate", "setDouble",
            "setFloat", "setInt", "setLong", "setNCharacterStream",
            "setNClob", "setNString", "setNull", "setObject",
            "setRef", "setRowId", "setShort", "setSQLXML",
            "setString", "setTime", "setTimestamp", "setUnicodeStream", "setURL");

    /** ?プレースホルダー値を使用するメソッド. */
    private static final Set<String> paramUseMethods = Sets.newHashSet(
            "addBatch", "execute", "executeQuery", "executeUpdate");

    /** ?プレースホルダー値をクリアするメソッド. */
    private static final Set<String> paramClearMethods = Sets.newHashSet(
            // バインドしたパラメータをクリアする。
            "clearParameters", "close");

    /** ?プレースホルダーパラメータ. */
    private final Map<Integer, Object> parameters = new HashMap<Integer, Object>();

    /**
     * Constructor.
     *
     * @param pParent 親のConnection wrapper
     * @param pOriginalStatement original statement.
     * @param pSql SQL 文字列
     */
    public PreparedStatementInvocationHandler(final ConnectionInvocationHandler pParent,
            final PreparedStatement pOriginalStatement, final String pSql) {
        super(pParent, pOriginalStatement, pSql);
    }

    @Override
    public Object handleInvocation(final Object pProxy, final Method pMethod, final Object[] pArgs)
            throws Throwable {

        // After recording, setters fall through to the parent handler, which runs them on the real
        // statement.
        if (paramSetterMethods.contains(pMethod.getName())) {
            // プレースホルダー設定の場合、一時保存する。
            Integer parameterIndex = Integer.class.cast(pArgs[0]);
            // setNull の場合は setNull(int parameterIndex, int sqlType) もしくは
            // setNull(int paramIndex, int sqlType, String typeName) となる。
            // 第1引数はプレースホルダーの順番 第2引数はNULLのデータ型となるため、nullで登録する。
            if (pMethod.getName().equals("setNull")) {
                // Stored as null so the log shows "null"; the SQL type in the second argument is
                // not kept.
                parameters.put(parameterIndex, null);
            } else {
                // For every other setter the value is the second argument, whichever overload is
                // used.
                parameters.put(parameterIndex, pArgs[1]);
            }
        } else if (paramClearMethods.contains(pMethod.getName())) {
            // バインドしたパラメータをクリアする。
            parameters.clear();
        } else if (paramUseMethods.contains(pMethod.getName())) {
            // The store is read and emptied before the real call, so the next execution starts
            // with an empty store. In a batch, each addBatch adds its own line, and executeBatch
            // logs all of them against the statement's SQL.
            String params = getParamsString();
            parameters.clear();

            if (params.length() > 0) {
                accessLogDetails.add(params);
            }

            // Goes straight to the four-argument handler so the parameter text appears in brackets
            // on the TRACE line.
            return handleInvocation(pProxy, pMethod, pArgs, params);
        }

        return super.handleInvocation(pProxy, pMethod, pArgs);
    }

    /**
     * ログに出力するパラメータをString化する.
     *
     * @return String型のパラメータ
     * @throws SQLException SQL例外
     */
    private String getParamsString() throws SQLException {
        StringBuilder sb = new StringBuilder();
        // The TreeSet orders entries by placeholder index. After setInt(2, 5), setString(1, "abc")
        // and setNull(3, ...), the text is "'abc', 5, null" whatever order the setters ran in.
        for (Integer index : new TreeSet<Integer>(parameters.keySet())) {
            Object param = parameters.get(index);
            if (sb.length() > 0) {
                sb.append(", ");
            }

            if (param == null) {
                sb.append("null");
            } else if (param instanceof String) {
                sb.append('\'');
                sb.append(param);
                sb.append('\'');
            } else {
                sb.append(param);
            }
        }
        return sb.toString();
    }

    @Override
    protected boolean isTraceTarget(final Method pMethod) {
        // clearParameters is traced in addition to the parent's trace set.
        if (traceTargetPreparedStatementMethods.contains(pMethod.getName())) {
            return true;
        }

        return super.isTraceTarget(pMethod);
    }
}
