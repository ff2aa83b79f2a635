/*
 * Wraps a failure while handing a built message to the transport; JavaMailManager's two send
 * methods raise it with message ID ESDT001.
 */
package jp.co.ixdenix.swak.mail.exception;

import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.exception.ExIOException;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;

public class MailSendException extends ExIOException {
    private static final long serialVersionUID = -6522794390698306178L;

    public MailSendException(Throwable pCause, String pMessageID) {
        super(pCause, pMessageID);
    }

    /**
     * Supplies the resource bundle tied to this class, in which the message ID can be looked up.
     */
    @Override
    protected ResourceBundle getMessageResource() {
        return ResourceUtil.getMessageResource(MailSendException.class);
    }
}
