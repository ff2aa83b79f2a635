/*
 * Singleton ordering for combined messages: exception messages first, then request messages, then
 * conversation messages, with ties inside a source broken by ascending group.
 */
package jp.co.ixdenix.swak.web.message;

import javax.inject.Singleton;

/**
 * {@link MessageOrder}のデフォルト実装。
 *
 * @alias DefaultMessageOrder
 */
@Singleton
public class DefaultMessageOrder extends MessageOrder {

	/**
	 * スコープ外からは利用させない
	 */
	protected DefaultMessageOrder() {
	}

	/**
	 * デフォルトの比較処理。
	 * 順序は以下の順となる。
	 * <ol>
	 * <li>例外のメッセージ群</li>
	 * <li>requestのメッセージ（conversation以外の通常リクエストのメッセージ）</li>
	 * <li>conversationのメッセージ</li>
	 * </ol>
	 * なお、各メッセージの場合はgroupのみの比較。
	 */
	@Override
	public int compare(CombinedMessage message1, CombinedMessage message2) {

		if (message1.isExceptionMessage() && !message2.isExceptionMessage()) {
			return -1;
		}

		if (!message1.isExceptionMessage() && message2.isExceptionMessage()) {
			return 1;
		}

		if (message1.isConversationMessage() && !message2.isConversationMessage()) {
			return 1;
		}

		if (!message1.isConversationMessage() && message2.isConversationMessage()) {
			return -1;
		}

		// Subtraction gives ascending group; e.g. groups 3 and 1 give 2, so the group-1 message
		// sorts first.
		return message1.getGroup() - message2.getGroup();
	}

}
