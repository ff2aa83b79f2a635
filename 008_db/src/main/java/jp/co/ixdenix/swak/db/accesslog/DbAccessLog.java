/*
 * Picks an AccessLog kind from the first keyword of a SQL statement and writes one access-log
 * entry under a given transaction id. The id is set on AccessLogProp.TransactionId just around the
 * log call. Commit and rollback entries carry no arguments; other entries carry the SQL and its
 * bind parameters.
 */
package jp.co.ixdenix.swak.db.accesslog;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Map;

import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.accesslog.AccessLogProp;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * DBアクセスログ出力ヘルパー.
 *
 */
public class DbAccessLog {
    private static final Logger logger = LoggerFactory.getLogger(DbAccessLog.class);

    private DbAccessLog() {
    }

    /**
     * ImmutableMap keeps insertion order, so keys are tried in the order listed, and the three DDL
     * keywords all map to DbDdl.
     */
    private static final Map<String, AccessLog> dbAccessLogKinds = new ImmutableMap.Builder<String, AccessLog>()
            .put("select", AccessLog.DbSelect)
            .put("insert", AccessLog.DbInsert)
            .put("update", AccessLog.DbUpdate)
            .put("delete", AccessLog.DbDelete)
            .put("commit", AccessLog.DbCommit)
            .put("rollback", AccessLog.DbRollback)
            .put("create", AccessLog.DbDdl)
            .put("drop", AccessLog.DbDdl)
            .put("alter", AccessLog.DbDdl)
            .build();

    /**
     * ログを出力.
     *
     * @param transactionId トランザクションID
     * @param pSql 実行SQL
     * @param params バインドパラメータ
     */
    public static void log(String transactionId, String pSql, Iterable<String> params) {
        // Lowercasing and trimming make '  SELECT * FROM t' match the 'select' key, so it logs as
        // DbSelect. 'merge ...' matches no key, so it is warned about and not logged.
        String sql = pSql.toLowerCase().trim();
        AccessLog accessLogger = null;
        for (String key : dbAccessLogKinds.keySet()) {
            if (sql.startsWith(key)) {
                accessLogger = dbAccessLogKinds.get(key);
                break;
            }
        }

        if (accessLogger == null) {
            logger.warn("No AccessLog type. SQL = '{}'", pSql);
            return;
        }

        AccessLogProp.TransactionId.set(transactionId);

        if (accessLogger.eq(AccessLog.DbCommit) || accessLogger.eq(AccessLog.DbRollback)) {
            accessLogger.log(new String[0]);
        } else {
            // The original SQL text comes first, followed by the bind parameters; null params give
            // a list holding only the SQL.
            accessLogger.log(Lists.asList(pSql, (params != null)? Iterables.toArray(params, String.class) : new String[0]));
        }

        AccessLogProp.TransactionId.remove();
    }
}
