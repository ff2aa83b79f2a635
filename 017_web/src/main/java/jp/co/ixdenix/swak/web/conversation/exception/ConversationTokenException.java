/*
 * Checked exception for an incorrect token; the no-argument form passes a fixed default message
 * on, and ConversationFilter wraps it when startup throws it.
 */
package jp.co.ixdenix.swak.web.conversation.exception;

/**
 * token不正時に投げられる例外です
 *
 */
public class ConversationTokenException extends Exception {

    private static final long serialVersionUID = 20120817L;

    /**
     * コンストラクタです。
     */
    public ConversationTokenException() {
        this("token is incorrect.");
    }

    /**
     * コンストラクタです。
     *
     * @param message 例外メッセージ
     */
    public ConversationTokenException(final String message) {
        super(message);
    }
    
}
