package jp.co.ixdenix.swak.web.message;

import jp.co.ixdenix.swak.bizinfr.message.Message;

/**
 * 結合後のメッセージ情報を表すクラス。
 *
 */
public class CombinedMessage extends Message {

	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = 8877601080436677125L;

	/**
	 * 例外メッセージの場合true
	 */
	private final boolean exceptionMessage;

	/**
	 * 会話メッセージの場合はtrue
	 */
	private final boolean conversationMessage;

	/**
	 * コンストラクタ。
	 *
	 * @param exceptionMessage 例外からのメッセージ場合はtrue
	 * @param conversationMessage conversationから来たメッセージ場合はtrue
	 * @param msg メッセージ情報
	 */
	public CombinedMessage(boolean exceptionMessage, boolean conversationMessage, Message msg) {
		// Copies every field of msg, so msg must not be null. The source flags are fixed here, and
		// CombinedMessages never sets both of them to true.
		super(msg.getGroup(), msg.getDirectMessage(), msg.getMessageId(), msg.getRowNo(),
				msg.getItems(), msg.getMessageArgs());
		this.exceptionMessage = exceptionMessage;
		this.conversationMessage = conversationMessage;
	}

	/**
	 * @return exceptionMessage を戻します。
	 */
	public boolean isExceptionMessage() {
		return exceptionMessage;
	}

	/**
	 * @return conversationMessage を戻します。
	 */
	public boolean isConversationMessage() {
		return conversationMessage;
	}

}
