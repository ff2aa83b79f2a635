/*
 * Unchecked exception that wraps the cause of a failed message digest computation.
 */
package jp.co.ixdenix.swak.util.messagedigest;

/**
 * メッセージダイジェストの生成に失敗したことを表す例外です。
 */
public class MessageDigestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MessageDigestException(Throwable cause) {
        super(cause);
    }
}
