/*
 * Unchecked exception carrying a message and, optionally, the underlying cause, so callers need
 * not declare it.
 */
package jp.co.ixdenix.swak.sequence;

/**
 * 採番処理の例外。
 */
public class SequenceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SequenceException(String message) {
        super(message);
    }

    public SequenceException(String message, Throwable cause) {
        super(message, cause);
    }

}
