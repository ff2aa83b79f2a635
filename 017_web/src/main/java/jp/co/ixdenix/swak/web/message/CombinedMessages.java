/*
 * Presents the exception, request and conversation message containers as one read-only sorted
 * view. Iteration wraps each message in a CombinedMessage flagged with its source and sorts the
 * result with the injected MessageOrder, building a new sorted list on every call. The item checks
 * run over that iteration. isEmpty and size read the three containers directly and never sort.
 */
package jp.co.ixdenix.swak.web.message;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Iterator;

import javax.inject.Inject;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.bizinfr.message.MessageContainer;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 *
 * 各コンテナからすべてのメッセージを取得するメッセージコンテナ。
 *
 */
public class CombinedMessages extends MessageContainer<CombinedMessage> {

	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = -4576458769721462547L;

	/**
	 * 例外メッセージコンテナ。
	 */
	private final ExceptionMessages exceptionMessages;

	/**
	 * requestごとのメッセージコンテナ。
	 */
	private final RequestMessages requestMessages;

	/**
	 * Conversationごとのメッセージコンテナ。
	 */
	private final ConversationMessages conversationMessages;

	/**
	 * コンストラクタ。各メッセージコンテナは引数で渡される。
	 *
	 * @param exceptionMessages 例外メッセージコンテナ
	 * @param requestMessages requestごとのメッセージコンテナ
	 * @param conversationMessages Conversationごとのメッセージコンテナ
	 */
	@Inject
	protected CombinedMessages(ExceptionMessages exceptionMessages,
			RequestMessages requestMessages, ConversationMessages conversationMessages) {
		// Containers are held by reference, so messages added to them later appear the next time
		// this view is iterated.
		this.exceptionMessages = exceptionMessages;
		this.requestMessages = requestMessages;
		this.conversationMessages = conversationMessages;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Iterator<CombinedMessage> iterator() {
		// The order is fetched from the injector on each call, so the MessageOrder binding decides
		// the sequence; the transformed views are lazy, so wrapping happens while
		// immutableSortedCopy builds its list, and the iterator then ignores later additions.
		return SWAKInjector.getInstance(MessageOrder.class).immutableSortedCopy(
				Iterables.concat(
						Collections2.transform(exceptionMessages,
								new Function<Message, CombinedMessage>() {
									@Override
									public CombinedMessage apply(Message message) {
										// Flags (true, false) mark an exception message; the
										// request wrapper below uses (false, false) and the
										// conversation wrapper (false, true), which is what
										// DefaultMessageOrder sorts on.
										return new CombinedMessage(true, false, message);
									}
								}),
						Collections2.transform(requestMessages,
								new Function<Message, CombinedMessage>() {
									@Override
									public CombinedMessage apply(Message message) {
										return new CombinedMessage(false, false, message);
									}
								}),
						Collections2.transform(conversationMessages,
								new Function<Message, CombinedMessage>() {
									@Override
									public CombinedMessage apply(Message message) {
										return new CombinedMessage(false, true, message);
									}
								}))).iterator();
	}

	/**
	 * Errorが発生したかを判定します。
	 * @param itemId itemId
	 * @return Error場合はtrue
	 */
	public boolean isErrorItem(final String itemId) {

		// True when some error-level message lists an item whose error item id, computed for that
		// message's row number, equals itemId; both any calls stop at the first match.
		return Iterables.any(this, new Predicate<CombinedMessage>() {
			@Override
			public boolean apply(final CombinedMessage message) {
				return Iterables.any(Arrays.asList(message.getItems()), new Predicate<Item>() {
					@Override
					public boolean apply(Item item) {
						return message.isError()
								&& item.getErrorItemId(message.getRowNo())
								.equals(itemId);
					}
				});
			}
		});

	}

	/**
	 * Warningが発生したかを判定します。
	 * @param itemId itemId
	 * @return Warning場合はtrue
	 */
	public boolean isWarnItem(String itemId) {

		// Same two-level walk as isErrorItem, but it matches warning-level messages; the predicate
		// can take Message because every element is a CombinedMessage.
		return Iterables.any(this, new Predicate<Message>() {
			@Override
			public boolean apply(final Message message) {
				return Iterables.any(Arrays.asList(message.getItems()), new Predicate<Item>() {
					@Override
					public boolean apply(Item item) {
						return message.isWarn()
								&& item.getErrorItemId(message.getRowNo())
								.equals(itemId);
					}
				});
			}
		});

	}

	/**
	 * InfomationMessageが発生したか。
	 * @param itemId itemId
	 * @return Infomation場合はtrue
	 */
	public boolean isInfoItem(String itemId) {

		// Same walk again, restricted to info-level messages.
		return Iterables.any(this, new Predicate<Message>() {
			@Override
			public boolean apply(final Message message) {
				return Iterables.any(Arrays.asList(message.getItems()), new Predicate<Item>() {
					@Override
					public boolean apply(Item item) {
						return message.isInfo()
								&& item.getErrorItemId(message.getRowNo())
								.equals(itemId);
					}
				});
			}
		});

	}

	/**
	 * Exceptionメッセージが保持されている場合はtrue。
	 * @return true if exceptionMessage exist.
	 */
	public boolean hasExceptionMessage() {
		// Only the exception container is checked, so request and conversation messages do not
		// count here.
		return !exceptionMessages.isEmpty();
	}

	/**
	 * 空の場合はtrueを返す。
	 */
	public boolean isEmpty() {
		// Checking the containers directly avoids the wrapping and sorting that iterating would
		// trigger.
		return exceptionMessages.isEmpty()
				&& requestMessages.isEmpty()
				&& conversationMessages.isEmpty();
	}

	/**
	 * 全てのメッセージの数を返す。
	 */
	public int size() {
		// Each message is wrapped exactly once during iteration, so this sum equals the number of
		// elements the iterator yields.
		return exceptionMessages.size()
				+ requestMessages.size()
				+ conversationMessages.size();
	}
}
