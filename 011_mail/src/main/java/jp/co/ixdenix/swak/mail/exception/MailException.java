/*
 * Wraps a failure while building mail addresses or messages, together with a message ID; it is
 * unchecked, since JavaMailManager throws it without declaring it.
 */
package jp.co.ixdenix.swak.mail.exception;

import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.exception.ExRuntimeException;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;

public class MailException extends ExRuntimeException {
    private static final long serialVersionUID = -6564221465815690846L;

    public MailException(Throwable pCause, String pMessageID) {
        super(pCause, pMessageID);
    }

    /**
     * Supplies the resource bundle tied to this exception class, in which the message ID can be
     * looked up.
     */
    @Override
    protected ResourceBundle getMessageResource() {
        return ResourceUtil.getMessageResource(MailException.class);
    }
}
