/*
 * Request-scoped MessageManager that puts request messages into the injected RequestMessages and
 * conversation messages into a ConversationMessages reached through a Lazy wrapper. The wrapper's
 * supplier looks the container up from SWAKInjector and snapshots it into backupedMessages.
 * restore then clears both containers and refills the conversation container from that snapshot.
 * The many add and remove overloads differ only in which Message constructor arguments they fill.
 * Omitted arguments default to group 0, row -1 and null items or message arguments.
 */
package jp.co.ixdenix.swak.web.message;

import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.inject.servlet.RequestScoped;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.bizinfr.message.Messages;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.util.Lazy;

/**
 * デフォルトのMessageManager実装。
 * {@link RequestMessages}及び{@link ConversationMessages}を利用した
 * 標準的なアプリケーションできることはこの実装をそのまま利用できる。
 *
 */
@RequestScoped
public class DefaultMessageManager implements MessageManager {

	/**
	 * {@link RequestMessages}
	 */
	private final RequestMessages requestMessages;

	/**
	 * {@link ConversationMessages}
	 */
	private final Lazy<ConversationMessages> conversationMessages;

	/**
	 * バックアップされたメッセージ。
	 * 一度保持した情報はrestoreの実行まで保持
	 * され続けるため、復帰後Pageでも参照できる。
	 */
	private Messages backupedMessages;

	/**
	 * コンストラクタ。
	 * @param messages {@link RequestMessages} to set
	 * @param cMessages {@link ConversationMessages} to set
	 */
	@Inject
	DefaultMessageManager(final RequestMessages messages,
			final ConversationMessages cMessages) {
		// Request messages go straight to this container with no lazy lookup.
		requestMessages = messages;
		// Wrapping the lookup in Lazy defers touching the conversation-scoped container until a
		// conversation method or clear/restore actually needs it.
		conversationMessages = new Lazy<ConversationMessages>(
				new Supplier<ConversationMessages>() {

					@Override
					public ConversationMessages get() {
						// The instance comes from SWAKInjector at the moment of access, not from
						// the constructor argument.
						ConversationMessages msgs =
								SWAKInjector.getInstance(ConversationMessages.class);
						// The snapshot is an anonymous Messages subclass built from the container;
						// restore adds its elements back after a clear, and the subclass carries
						// its own serialVersionUID because it is serializable.
						backupedMessages = new Messages(msgs) {

							/**
							 * Generated serialVersionUID.
							 */
							private static final long serialVersionUID =
									5901643831904348678L;
						};
						// The container itself, not the snapshot, is what callers add to and
						// remove from.
						return msgs;
					}
				});
	}

	/**
	 * {@inheritDoc}
	 */
	@Deprecated
	@Override
	public void addMessage(String message) {
		// The plain text becomes the direct message with no message id, group 0, row -1 and no
		// items or arguments.
		requestMessages.add(
				new Message(0, message, null, -1, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessage(Message message) {
		// The caller's Message is stored as given, keeping whatever group and row it already has.
		requestMessages.add(message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessageId(String messageId, String... arguments) {
		// Group is always 0 for request messages; only the id and replacement arguments are set,
		// and the row stays -1.
		requestMessages.add(
				new Message(0, null, messageId, -1, null, arguments));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessageId(String messageId) {
		requestMessages.add(
				new Message(0, null, messageId, -1, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessageId(String messageId, Item... items) {
		// Items mark which fields the message refers to; CombinedMessages matches them against an
		// item id when answering isErrorItem and similar checks.
		requestMessages.add(
				new Message(0, null, messageId, -1, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessageId(String messageId, Item[] items, String... messageArgs) {
		requestMessages.add(
				new Message(0, null, messageId, -1, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessageId(String messageId, int rowNo) {
		// A row number ties the message to one line of a list; -1 in the other overloads means no
		// row.
		requestMessages.add(
				new Message(0, null, messageId, rowNo, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessageId(String messageId, int rowNo, String... messageArgs) {
		requestMessages.add(
				new Message(0, null, messageId, rowNo, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessageId(String messageId, int rowNo, Item... items) {
		requestMessages.add(
				new Message(0, null, messageId, rowNo, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addMessageId(String messageId, int rowNo, Item[] items,
			String... messageArgs) {
		// The fullest request form: the id, row, items and arguments all go straight into the
		// Message.
		requestMessages.add(
				new Message(0, null, messageId, rowNo, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessage(Message message) {
		// Any snapshot the supplier takes during this get happens before the message is added, so
		// it does not contain this message.
		conversationMessages.get().add(message);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(String messageId) {
		// Conversation messages use the same argument mapping as the request overloads but go into
		// the conversation container.
		conversationMessages.get().add(
				new Message(0, null, messageId, -1, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(String messageId, String... messageArgs) {
		conversationMessages.get().add(
				new Message(0, null, messageId, -1, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(String messageId, Item... items) {
		conversationMessages.get().add(
				new Message(0, null, messageId, -1, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(String messageId, Item[] items,
			String... messageArgs) {
		conversationMessages.get().add(
				new Message(0, null, messageId, -1, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(String messageId, int rowNo) {
		conversationMessages.get().add(
				new Message(0, null, messageId, rowNo, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(String messageId, int rowNo,
			String... messageArgs) {
		// Row and arguments are set; group stays 0 and items stay null.
		conversationMessages.get().add(
				new Message(0, null, messageId, rowNo, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(String messageId, int rowNo, Item... items) {
		conversationMessages.get().add(
				new Message(0, null, messageId, rowNo, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(String messageId, int rowNo, Item[] items,
			String... messageArgs) {
		conversationMessages.get().add(
				new Message(0, null, messageId, rowNo, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(int group, String messageId) {
		// Overloads taking a group pass it through, which matters both for DefaultMessageOrder,
		// which sorts by group, and for removeConversationMessage(int).
		conversationMessages.get().add(
				new Message(group, null, messageId, -1, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(int group, String messageId,
			String... messageArgs) {
		conversationMessages.get().add(
				new Message(group, null, messageId, -1, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(int group, String messageId, Item... items) {
		conversationMessages.get().add(
				new Message(group, null, messageId, -1, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(int group, String messageId,
			Item[] items, String... messageArgs) {
		conversationMessages.get().add(
				new Message(group, null, messageId, -1, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(int group, String messageId, int rowNo) {
		conversationMessages.get().add(
				new Message(group, null, messageId, rowNo, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(int group, String messageId, int rowNo,
			String... messageArgs) {
		conversationMessages.get().add(
				new Message(group, null, messageId, rowNo, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(int group, String messageId, int rowNo,
			Item... items) {
		conversationMessages.get().add(
				new Message(group, null, messageId, rowNo, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConversationMessageId(int group, String messageId, int rowNo,
			Item[] items, String... messageArgs) {
		// The fullest conversation form: group, id, row, items and arguments are all supplied by
		// the caller.
		conversationMessages.get().add(
				new Message(group, null, messageId, rowNo, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(String messageId) {
		// Removal builds a probe Message with the same defaults as the matching add overload, so
		// it targets the message added through that overload with the same arguments.
		conversationMessages.get().remove(
				new Message(0, null, messageId, -1, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(String messageId, String... messageArgs) {
		conversationMessages.get().remove(
				new Message(0, null, messageId, -1, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(String messageId, Item... items) {
		conversationMessages.get().remove(
				new Message(0, null, messageId, -1, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(String messageId, Item[] items,
			String... messageArgs) {
		conversationMessages.get().remove(
				new Message(0, null, messageId, -1, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(String messageId, int rowNo) {
		// A message added with a row number is targeted only by a probe built with that same row.
		conversationMessages.get().remove(
				new Message(0, null, messageId, rowNo, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(String messageId, int rowNo,
			String... messageArgs) {
		conversationMessages.get().remove(
				new Message(0, null, messageId, rowNo, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(String messageId, int rowNo,
			Item... items) {
		conversationMessages.get().remove(
				new Message(0, null, messageId, rowNo, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(String messageId, int rowNo,
			Item[] items, String... messageArgs) {
		conversationMessages.get().remove(
				new Message(0, null, messageId, rowNo, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(int group, String messageId) {
		// The group must match the one given when adding; messages added without a group have
		// group 0.
		conversationMessages.get().remove(
				new Message(group, null, messageId, -1, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(int group, String messageId,
			String... messageArgs) {
		conversationMessages.get().remove(
				new Message(group, null, messageId, -1, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(int group, String messageId, Item... items) {
		conversationMessages.get().remove(
				new Message(group, null, messageId, -1, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(int group, String messageId,
			Item[] items, String... messageArgs) {
		conversationMessages.get().remove(
				new Message(group, null, messageId, -1, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(int group, String messageId, int rowNo) {
		conversationMessages.get().remove(
				new Message(group, null, messageId, rowNo, null, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(int group, String messageId, int rowNo,
			String... messageArgs) {
		conversationMessages.get().remove(
				new Message(group, null, messageId, rowNo, null, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(int group, String messageId, int rowNo,
			Item... items) {
		conversationMessages.get().remove(
				new Message(group, null, messageId, rowNo, items, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessageId(int group, String messageId, int rowNo,
			Item[] items, String... messageArgs) {
		// The probe carries every field, so all of group, id, row, items and arguments take part
		// in finding the entry.
		conversationMessages.get().remove(
				new Message(group, null, messageId, rowNo, items, messageArgs));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeConversationMessage(final int group) {
		// The filter runs over getConversationMessages, which is a copy, so removeAll does not
		// modify the collection being filtered; e.g. with groups 1, 2, 2 and group 2, both group-2
		// messages are removed.
		conversationMessages.get().removeAll(Collections2.filter(getConversationMessages(),
				new Predicate<Message>() {

					@Override
					public boolean apply(Message message) {
						return message.getGroup() == group;
					}
				}));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Message> getMessages() {
		// The result is a copy taken now, so messages added afterwards do not appear in it.
		return Collections.unmodifiableList(
				ImmutableList.copyOf(requestMessages));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Message> getConversationMessages() {
		// Going through get here can also trigger the lazy lookup and its snapshot.
		return Collections.unmodifiableList(
				ImmutableList.copyOf(conversationMessages.get()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		// backupedMessages is left untouched so restore can refill from it after this clear.
		requestMessages.clear();
		conversationMessages.get().clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void restore() {

		// 一度クリアする
		clear();
		// clear has already gone through conversationMessages.get(), so the supplier has had its
		// chance to set backupedMessages before addAll reads it; request messages are not
		// restored.
		conversationMessages.get().addAll(backupedMessages);


	}

}
