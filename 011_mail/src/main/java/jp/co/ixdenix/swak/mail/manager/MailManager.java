/*
 * Contract that Mail delegates to: send plainly, or send after SMTP authentication.
 */
package jp.co.ixdenix.swak.mail.manager;

import jp.co.ixdenix.swak.mail.Mail;
import jp.co.ixdenix.swak.mail.exception.MailSendException;

public interface MailManager {

    void send(Mail pMail) throws MailSendException;

    void send4SMTPAuth(Mail pMail) throws MailSendException;

}
