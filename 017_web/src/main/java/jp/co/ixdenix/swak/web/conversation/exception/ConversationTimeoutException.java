/*
 * Checked exception for a conversation that has timed out or ended; ConversationFilter catches it
 * from startup, records a logic-error result and rethrows it wrapped.
 */
package jp.co.ixdenix.swak.web.conversation.exception;

/**
 * conversationタイムアウト時に投げられる例外です。
 *
 */
public class ConversationTimeoutException extends Exception {

    /**
     * コンストラクタです。
     */
    public ConversationTimeoutException() {
        this("conversation is timeout or finished.");
    }
    
    /**
     * コンストラクタです。
     *
     * @param message 例外メッセージ
     */
    public ConversationTimeoutException(final String message) {
        super(message);
    }

    private static final long serialVersionUID = 20120817L;
}
