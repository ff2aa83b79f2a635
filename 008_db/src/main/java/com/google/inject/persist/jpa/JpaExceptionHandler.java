/*
 * Walks an exception's causes after a rollback and turns lock conflicts and unique-key violations
 * into OptimisticLockException or DuplicatedKeyException. The first cause in the sequence from
 * ExceptionUtil.getCauses that matches decides what is thrown; if none match, the method returns
 * normally.
 */
package com.google.inject.persist.jpa;

import java.sql.SQLException;

import javax.persistence.OptimisticLockException;

import jp.co.ixdenix.swak.core.util.ExceptionUtil;
import jp.co.ixdenix.swak.db.exception.DuplicatedKeyException;

import org.hibernate.StaleStateException;

/**
 * ロールバック後の例外から排他エラーを取り出します。
 */
public final class JpaExceptionHandler {

    /** SQLState: 一意制約違反 */
    private static final String UNIQUE_VIOLATION = "23505";
    /** SQLState: 整合性制約違反 (ベンダーコードで一意制約違反を判定) */
    private static final String INTEGRITY_VIOLATION = "23000";
    /** 一意制約違反のベンダーコード (Oracle, MySQL/MariaDB) */
    private static final int[] UNIQUE_VIOLATION_CODES = {1, 1062};

    /**
     * インスタンス化禁止
     */
    private JpaExceptionHandler() {
    }

    /**
     * 原因例外をたどり、楽観ロック失敗なら {@link OptimisticLockException}、
     * 一意キー重複なら {@link DuplicatedKeyException} をスローします。
     * どちらでもなければ何もしません。
     *
     * @param pThrowable 例外
     */
    public static void ifThrowHaitaException(Throwable pThrowable) {
        for (Throwable t : ExceptionUtil.getCauses(pThrowable)) {
            if (t instanceof OptimisticLockException) {
                // The existing instance is rethrown unchanged.
                throw (OptimisticLockException) t;
            }
            if (t instanceof StaleStateException) {
                // The Hibernate exception is wrapped in the JPA type, so callers handle a single
                // optimistic-lock type.
                throw new OptimisticLockException(t.getMessage(), t);
            }
            if (t instanceof SQLException && isUniqueViolation((SQLException) t)) {
                // The message comes from the SQLException, but the cause is the top-level
                // exception passed in.
                throw new DuplicatedKeyException(t.getMessage(), pThrowable);
            }
        }
    }

    /**
     * 一意制約違反か判定します。
     *
     * @param e SQL例外
     * @return 一意制約違反の場合はtrue
     */
    private static boolean isUniqueViolation(SQLException e) {
        if (UNIQUE_VIOLATION.equals(e.getSQLState())) {
            return true;
        }
        // A generic integrity state needs a vendor code: state "23000" with code 1062 returns
        // true, while with code 2 it falls through to false.
        if (INTEGRITY_VIOLATION.equals(e.getSQLState())) {
            for (int code : UNIQUE_VIOLATION_CODES) {
                if (e.getErrorCode() == code) {
                    return true;
                }
            }
        }
        // A null SQLState also ends here, because both equals checks fail.
        return false;
    }
}
