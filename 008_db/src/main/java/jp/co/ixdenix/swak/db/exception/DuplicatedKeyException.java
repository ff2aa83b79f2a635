package jp.co.ixdenix.swak.db.exception;

import javax.persistence.PersistenceException;

/**
 * 一意キー重複例外
 */
public class DuplicatedKeyException extends PersistenceException {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクター
     *
     * @param message メッセージ
     * @param cause 原因例外
     */
    public DuplicatedKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
