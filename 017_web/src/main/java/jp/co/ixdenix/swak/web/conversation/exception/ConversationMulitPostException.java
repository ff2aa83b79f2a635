/*
 * Checked exception for a rejected repeated post; ConversationFilter catches it from
 * ConversationContext.startup and rethrows it wrapped in a RuntimeException.
 */
package jp.co.ixdenix.swak.web.conversation.exception;

/**
 * 許可していないメソッド二重送信時に投げられる例外です。
 *
 */
public class ConversationMulitPostException extends Exception {

    // Field

    private static final long serialVersionUID = 20150713L;

    // Constructor

    /**
     * コンストラクタです。
     */
    public ConversationMulitPostException() {
        // Delegates to the message constructor with a fixed default text.
        this("mulitPost was happened.");
    }

    /**
     * コンストラクタです。
     *
     * @param message 例外メッセージ
     */
    public ConversationMulitPostException(final String message) {
        super(message);
    }
}
