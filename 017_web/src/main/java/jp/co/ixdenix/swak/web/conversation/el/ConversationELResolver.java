package jp.co.ixdenix.swak.web.conversation.el;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;

import jp.co.ixdenix.swak.web.conversation.Conversation;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;

/**
 * Resolves a top-level name to the attribute of that name in the current conversation. Outside an
 * active conversation, or for a name the conversation does not hold, the lookup falls through to
 * later resolvers. Read-only.
 */
public class ConversationELResolver extends ELResolver {

	@Override
	public Object getValue(final ELContext context, final Object base, final Object property) {
		final Conversation conversation = lookup(base, property);
		if (conversation == null) {
			return null;
		}
		context.setPropertyResolved(true);
		synchronized (conversation) {
			return conversation.getAttribute((String) property);
		}
	}

	@Override
	public Class<?> getType(final ELContext context, final Object base, final Object property) {
		final Object value = getValue(context, base, property);
		return value != null ? value.getClass() : null;
	}

	@Override
	public void setValue(final ELContext context, final Object base, final Object property, final Object value) {
		if (lookup(base, property) != null) {
			throw new PropertyNotWritableException("ConversationELResolver is not supported writable property.");
		}
	}

	@Override
	public boolean isReadOnly(final ELContext context, final Object base, final Object property) {
		if (lookup(base, property) != null) {
			context.setPropertyResolved(true);
			return true;
		}
		return false;
	}

	@Override
	public Iterator<FeatureDescriptor> getFeatureDescriptors(final ELContext context, final Object base) {
		return null;
	}

	@Override
	public Class<?> getCommonPropertyType(final ELContext context, final Object base) {
		return base == null ? String.class : null;
	}

	/**
	 * @return the current conversation when it holds the top-level name, otherwise null
	 */
	private static Conversation lookup(final Object base, final Object property) {
		if (base != null || !(property instanceof String) || !ConversationContext.isActive()) {
			return null;
		}
		final Conversation conversation = ConversationContext.getCurrentConversation();
		synchronized (conversation) {
			return conversation.containsKey((String) property) ? conversation : null;
		}
	}
}
