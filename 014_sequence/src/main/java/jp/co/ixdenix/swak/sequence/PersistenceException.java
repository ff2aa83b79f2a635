/*
 * Sequence-package exception that only passes message and cause to SequenceException; it is a
 * different type from javax.persistence.PersistenceException.
 */
package jp.co.ixdenix.swak.sequence;

/**
 * シーケンスの永続化（ロード・更新）の例外。
 */
public class PersistenceException extends SequenceException {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

}
