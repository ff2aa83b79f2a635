/*
 * Unchecked exception for storage failures, so the throws clauses elsewhere do not force callers
 * to catch it.
 */
package jp.co.ixdenix.swak.objstorage;

/**
 * {@link ObjStorageManager}例外クラス。
 */
public class ObjStorageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ObjStorageException(String message) {
        super(message);
    }

    public ObjStorageException(String message, Throwable cause) {
        super(message, cause);
    }

}
