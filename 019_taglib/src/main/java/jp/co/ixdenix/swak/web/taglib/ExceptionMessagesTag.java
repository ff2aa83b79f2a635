/*
 * Renders the injected ExceptionMessages as a table of icon and escaped text rows inside a div,
 * and renders nothing when there are none. startTag writes the opening tags and every row and then
 * skips the body; endTag closes the table and div; termTag drops the messages reference.
 */
package jp.co.ixdenix.swak.web.taglib;

import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.message.ExceptionMessages;
import jp.co.ixdenix.swak.web.message.MessageResolver;

/**
 * メッセージタグ.
 *
 */
public class ExceptionMessagesTag extends AbstractSwakTag {

	private static final long serialVersionUID = -3576325317297964616L;

	/**
	 * Resolved once when the class loads and shared by all instances.
	 */
	private static final MessageResolver messageResolver =
			SWAKInjector.getInstance(MessageResolver.class);

	/** メッセージ */
	private ExceptionMessages messages;

	@Override
	protected boolean isPresent() {
		// Relies on initTag having set messages; with an empty collection neither the opening nor
		// the closing markup is written, since the base class checks this at both ends.
		return !messages.isEmpty();
	}

	// **********************************************
	// Implements template methods.
	// **********************************************

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initTag() {
		messages = getInstance(ExceptionMessages.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected StartTagResult startTag() {

		write("<div%s>", getStyleClass("messagesDiv"));
		write("<table%s%s>",
				getTagAttribute("id", "messages"),
				getStyleClass("messagesItems"));
		
		if (log.isTraceEnabled()) {
			log.trace("\u25BD messages");
			TraceInterceptor.incrementNestingLevel();
		}
		try {
			for (final Message message : messages) {
				log.trace("{} : {}",
						message.getMessageId(),
						message);
				
				// A message without an id gets the validation icon and others the icon for their
				// id; the path goes through encodeURL, so an internal path gets the context path
				// prefixed.
				write("<tr><td%s><img%s /></td><td%s><span%s>%s</span></td></tr>",
						getStyleClass("messagesIcon"),
						getTagAttribute(
								"src",
								encodeURL(
										message.getMessageId() == null ?
												messageResolver.getValidationIconResource() :
												messageResolver.getIconResource(
														message.getMessageId())
								)),
						getStyleClass("messagesItem"),
						getStyleClass("error_message"),
						filterNoLineBreak(message.toString()));
			}
		}
		finally {
			// The finally keeps trace nesting balanced even when writing a row throws.
			if (log.isTraceEnabled()) {
				TraceInterceptor.decrementNestingLevel();
				log.trace("\u25B3");
			}
		}

		return StartTagResult.SKIP_BODY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EndTagResult endTag() {
		write("</table>");
		write("</div>");
		return EndTagResult.EVAL_PAGE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void termTag() {
		messages = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getProperties() {
		return String.format(
				"messages=%s",
				messages
		);
	}
}
