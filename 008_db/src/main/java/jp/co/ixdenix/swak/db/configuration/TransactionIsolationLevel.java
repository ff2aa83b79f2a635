/*
 * Pairs each isolation level name with the matching java.sql.Connection int constant, which the
 * constructor stores and getValue returns.
 */
package jp.co.ixdenix.swak.db.configuration;

import java.sql.Connection;

/**
 * トランザクション分離レベルマップ
 */
public enum TransactionIsolationLevel {
    /** なし */
	NONE(Connection.TRANSACTION_NONE),
    /** 未コミットの読み取り */
    READ_UNCOMMITTED(Connection.TRANSACTION_READ_UNCOMMITTED),
    /** コミット済みの読み取り */
    READ_COMMITTED(Connection.TRANSACTION_READ_COMMITTED),
    /** 反復可能読み取り */
    REPEATABLE_READ(Connection.TRANSACTION_REPEATABLE_READ),
    /** 直列化可能 */
    SERIALIZABLE(Connection.TRANSACTION_SERIALIZABLE);

    /** 値 */
    private int value;

    /**
     * コンストラクター
     *
     * @param value 値
     */
    TransactionIsolationLevel(int value) {
        this.value = value;
    }

    /**
     * 値取得
     *
     * @return 値
     */
    public int getValue() {
        // For example SERIALIZABLE yields Connection.TRANSACTION_SERIALIZABLE, the int JDBC itself
        // uses for that level.
        return value;
    }
}
