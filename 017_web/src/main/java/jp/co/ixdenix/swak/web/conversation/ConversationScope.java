/*
 * Guice scope that keeps one instance per binding key in the current conversation. The instance is
 * created through the unscoped provider on first request, and the stored one is returned on every
 * later request. The single shared CONVERSATION is the only instance, since the constructor is
 * private.
 */
package jp.co.ixdenix.swak.web.conversation;

import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

/**
 * conv属性スコープ.
 */
public class ConversationScope implements Scope {

    public static final Scope CONVERSATION = new ConversationScope();

    private ConversationScope() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> Provider<T> scope(final Key<T> key, final Provider<T> creator) {

        // The key's string form serves as the attribute name inside the conversation.
        final String name = key.toString();

        return new Provider<T>() {
            /**
             * {@inheritDoc}
             */
            @Override
            public T get() {

                // Outside an active conversation, get returns null instead of creating an object.
                if (!ConversationContext.isActive()) {
                    return null;
                }

                final Conversation conversation = ConversationContext.getCurrentConversation();
                // Locking on the conversation makes the check and the create one step, so
                // concurrent callers receive the same instance rather than two.
                synchronized (conversation) {
                    if (conversation.containsKey(name)) {
                        return conversation.getAttribute(name);
                    }

                    final T t = creator.get();
                    conversation.setAttribute(name, t);
                    return t;
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String toString() {
                return String.format("%s[%s]", creator, CONVERSATION);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "ConversationScope.CONVERSATION";
    }
}
