/*
 * Renders every collected message as a table row holding an icon and the message text. initTag
 * fetches the shared CombinedMessages instance, and isPresent is false when it is empty. startTag
 * writes the container div, the table and every row; endTag closes the table and the div, and
 * termTag drops the reference.
 */
package jp.co.ixdenix.swak.web.taglib;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.message.CombinedMessages;
import jp.co.ixdenix.swak.web.message.MessageResolver;

/**
 * エラーメッセージタグ
 * 
 */
public class MessagesTag extends AbstractSwakTag {

    private static final long serialVersionUID = -3576325317297964616L;

    /**
     * Resolved once when the class loads and shared by all instances of the tag.
     */
    private static final MessageResolver messageResolver = SWAKInjector.getInstance( //
            MessageResolver.class);

    /** メッセージ列 */
    private CombinedMessages messages;

    @Override
    protected boolean isPresent() {
        // Depends on initTag having set messages, because before that the field is null.
        return !messages.isEmpty();
    }

    @Override
    protected void initTag() {
        messages = getInstance(CombinedMessages.class);
    }

    @Override
    protected StartTagResult startTag() {
        write("<div%s>%s", getStyleClass("messagesDiv"), lineSeparator);
        write("<table%s%s>%s", //
                getTagAttribute("id", "messages"), //
                getStyleClass("messagesItems"), lineSeparator);

        // Each trace increment of the nesting level is matched by a decrement in the finally
        // block, so the trace indentation stays balanced even if writing a row throws.
        if (log.isTraceEnabled()) {
            log.trace("▽ messages");
            TraceInterceptor.incrementNestingLevel();
        }
        try {
            for (final Message message : this.messages) {
                if (log.isTraceEnabled()) {
                    if (Strings.isNullOrEmpty(message.getMessageId())) {
                        log.trace("{}", message);
                    } else {
                        log.trace("{} : {}", message.getMessageId(), message);
                    }
                }

                // A message with a null id gets the validation icon and any other message gets the
                // icon for its id, so an empty id still goes to the per-id lookup; either path
                // passes through encodeURL. The text is written as toString returns it.
                write("<tr><td%s><img%s /></td>" + "<td%s><span%s>%s</span></td></tr>%s", //
                        getStyleClass("messagesIcon"), //
                        getTagAttribute(
                                //
                                "src", //
                                encodeURL(//
                                        message.getMessageId() == null //
                                                ? messageResolver.getValidationIconResource() //
                                                : messageResolver.getIconResource( //
                                                        message.getMessageId()))), //
                        getStyleClass("messagesItem"), getStyleClass("error_message"), //
                        message.toString(), lineSeparator);
            }
        } finally {
            if (log.isTraceEnabled()) {
                TraceInterceptor.decrementNestingLevel();
                log.trace("△");
            }
        }
        // Skipping the body means all rows come from the messages, never from tag content.
        return StartTagResult.SKIP_BODY;
    }

    @Override
    protected EndTagResult endTag() {
        write("</table>%s", lineSeparator);
        write("</div>%s", lineSeparator);
        return EndTagResult.EVAL_PAGE;
    }

    @Override
    protected void termTag() {
        messages = null;
    }

    @Override
    protected String getProperties() {
        return String.format("messages=%s", messages);
    }
}
