package jp.co.ixdenix.swak.web.message;

import java.util.List;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.message.Message;

/**
 * Collects display messages in two stores. The addMessage and addMessageId methods write
 * per-request messages, and the Conversation methods write messages that live as long as the
 * conversation. Overloads put group before messageId and rowNo after it, so (int, String) and
 * (String, int) choose different meanings. A bare null as the only argument after messageId
 * matches both String... and Item... and does not compile. In DefaultMessageManager, omitted
 * values default to group 0, row -1 and null items or arguments.
 */
public interface MessageManager {

	/**
	 * メッセージを追加。
	 * @param message メッセージ
	 */
	@Deprecated
	public abstract void addMessage(String message);

	/**
	 * メッセージを追加。
	 * @param message {@link Message}
	 */
	public abstract void addMessage(Message message);

	/**
	 * {@link Message}を生成しMessageContainerに追加する。
	 * @param messageId メッセージID
	 */
	public abstract void addMessageId(String messageId);

	/**
	 * {@link Message}を生成しMessageContainerに追加する。
	 * @param messageId メッセージID
	 * @param arguments Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addMessageId(String messageId, String... arguments);

	/**
	 * {@link Message}を生成しMessageContainerに追加する。
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 */
	public abstract void addMessageId(String messageId, Item... items);

	/**
	 * {@link Message}を生成しMessageContainerに追加する。
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addMessageId(String messageId, Item[] items, String... messageArgs);

	/**
	 * {@link Message}を生成しMessageContainerに追加する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 */
	public abstract void addMessageId(String messageId, int rowNo);

	/**
	 * {@link Message}を生成しMessageContainerに追加する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addMessageId(String messageId, int rowNo, String... messageArgs);

	/**
	 * {@link Message}を生成しMessageContainerに追加する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 */
	public abstract void addMessageId(String messageId, int rowNo, Item... items);

	/**
	 * {@link Message}を生成しMessageContainerに追加する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addMessageId(String messageId, int rowNo, Item[] items,
			String... messageArgs);

	/**
	 * メッセージを追加。
	 * @param message {@link Message}
	 */
	public abstract void addConversationMessage(Message message);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param messageId メッセージID
	 */
	public abstract void addConversationMessageId(String messageId);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param messageId メッセージID
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addConversationMessageId(String messageId,
			String... messageArgs);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 */
	public abstract void addConversationMessageId(String messageId, Item... items);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addConversationMessageId(String messageId, Item[] items,
			String... messageArgs);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 */
	public abstract void addConversationMessageId(String messageId, int rowNo);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addConversationMessageId(String messageId, int rowNo,
			String... messageArgs);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 */
	public abstract void addConversationMessageId(String messageId, int rowNo, Item... items);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 */
	public abstract void addConversationMessageId(String messageId, int rowNo,
			Item[] items, String... messageArgs);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param group グループ
	 * @param messageId メッセージID
	 */
	public abstract void addConversationMessageId(int group, String messageId);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addConversationMessageId(int group, String messageId, String... messageArgs);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 */
	public abstract void addConversationMessageId(int group, String messageId, Item... items);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addConversationMessageId(int group, String messageId, Item[] items,
			String... messageArgs);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 */
	public abstract void addConversationMessageId(int group, String messageId, int rowNo);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void addConversationMessageId(int group, String messageId, int rowNo,
			String... messageArgs);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 */
	public abstract void addConversationMessageId(int group, String messageId, int rowNo,
			Item... items);

	/**
	 * {@link Message}を生成しConversationMessagesに追加する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 */
	public abstract void addConversationMessageId(int group, String messageId, int rowNo, Item[] items,
			String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param messageId メッセージID
	 */
	public abstract void removeConversationMessageId(String messageId);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param messageId メッセージID
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void removeConversationMessageId(String messageId,
			String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 */
	public abstract void removeConversationMessageId(String messageId, Item... items);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 */
	public abstract void removeConversationMessageId(String messageId, Item[] items,
			String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 */
	public abstract void removeConversationMessageId(String messageId, int rowNo);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void removeConversationMessageId(String messageId, int rowNo,
			String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 */
	public abstract void removeConversationMessageId(String messageId, int rowNo,
			Item... items);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 */
	public abstract void removeConversationMessageId(String messageId, int rowNo, Item[] items,
			String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 * @param messageId メッセージID
	 */
	public abstract void removeConversationMessageId(int group, String messageId);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void removeConversationMessageId(int group, String messageId,
			String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 */
	public abstract void removeConversationMessageId(int group, String messageId, Item... items);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 */
	public abstract void removeConversationMessageId(int group, String messageId,
			Item[] items, String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 */
	public abstract void removeConversationMessageId(int group, String messageId, int rowNo);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param messageArgs Messageの置換に利用される文字
	 * @see Message#getMessageArgs()
	 */
	public abstract void removeConversationMessageId(int group, String messageId, int rowNo,
			String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 */
	public abstract void removeConversationMessageId(int group, String messageId, int rowNo,
			Item... items);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 * @param messageId メッセージID
	 * @param rowNo 行番号
	 * @param items {@link Item}
	 * @param messageArgs Messageの置換に利用される文字
	 */
	public abstract void removeConversationMessageId(int group, String messageId, int rowNo, Item[] items,
			String... messageArgs);

	/**
	 * ConversationMessagesからデータを削除する。
	 * @param group グループ
	 */
	public abstract void removeConversationMessage(int group);

	/**
	 * request分のメッセージ（会話のメッセージをもNotifyではなくそのまま画面表示させる場合）
	 * @return メッセージ
	 */
	public abstract List<Message> getMessages();

	/**
	 * 会話処理したメッセージ
	 * @return 会話用メッセージ
	 */
	public abstract List<Message> getConversationMessages();

	/**
	 * すべてのメッセージを削除する。
	 */
	public abstract void clear();

	/**
	 *
	 * 保持したメッセージをリストア。
	 */
	public abstract void restore();

}
