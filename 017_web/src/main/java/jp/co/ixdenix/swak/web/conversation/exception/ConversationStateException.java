/*
 * Unchecked exception carrying only a message, so callers need not declare it; it holds no state
 * beyond that message.
 */
package jp.co.ixdenix.swak.web.conversation.exception;

/**
 * ConversationContext#beginConversationとendConversationの状態不正時に投げられる例外です<br />
 *
 */
public class ConversationStateException extends RuntimeException {

	/**
	 * コンストラクタです
	 *
	 * @param message 例外メッセージ
	 */
	public ConversationStateException(final String message) {
		super(message);
	}

	private static final long serialVersionUID = 20120817L;
}
