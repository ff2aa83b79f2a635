package jp.co.ixdenix.swak.web.message;

import jp.co.ixdenix.swak.bizinfr.message.Messages;
import jp.co.ixdenix.swak.web.conversation.annotations.ConversationScoped;

/**
 * Conversationメッセージを格納するコンテナ。
 *
 */
@ConversationScoped
public class ConversationMessages extends Messages {

	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = 7219517845983821912L;

}
