/*
 * Provides a Guice scope for tests that stores conversation-scoped instances in the current
 * conversation, keyed by the binding key's string form. It creates a conversation on demand
 * through ConversationContext. One shared instance is exposed as CONVERSATION, and the constructor
 * is private.
 */
package jp.co.ixdenix.swak.web.test.inject.scope;

import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

import jp.co.ixdenix.swak.web.conversation.Conversation;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationMulitPostException;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationTimeoutException;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationTokenException;

public class MockConversationScope implements Scope {

	public static final	Scope	CONVERSATION =
							new MockConversationScope();

	private MockConversationScope() {
	}

	@Override
	public <T> Provider<T> scope(Key<T> key, Provider<T> provider) {
		return new Provider<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public	T	get() {
				// When no conversation is active, startup() and then beginConversation() are
				// called in that order. Their checked exceptions are rethrown wrapped in
				// RuntimeException because Provider.get() cannot declare them.
				if (!ConversationContext.isActive()) {
					try {
						ConversationContext.startup();
						ConversationContext.beginConversation();
					} catch (ConversationTimeoutException e) {
						throw new RuntimeException(e);
					} catch (ConversationTokenException e) {
						throw new RuntimeException(e);
					} catch (ConversationMulitPostException e) {
						throw new RuntimeException(e);
					}
				}
				Conversation conversation = ConversationContext.getCurrentConversation();
				// Using containsKey rather than a null check means a stored null is returned as
				// is, and the unscoped provider is not called again.
				if (conversation.containsKey(key.toString())) {
					return (T)conversation.getAttribute(key.toString());
				} else {
					T obj = provider.get();
					conversation.setAttribute(key.toString(), obj);
					return obj;
				}
			}
		};
	}

	@Override
	public String toString() {
		return "ConversationScope.CONVERSATION";
	}

}
