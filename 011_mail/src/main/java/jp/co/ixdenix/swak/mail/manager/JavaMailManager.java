/*
 * Builds a MIME message from a Mail and the shared MailConfig, then hands it to the JavaMail
 * Transport, either plainly or with the configured SMTP AUTH user and password. Both send paths go
 * through createMessage, so each send sets up a new session from the host and port in the config.
 * Failures while building surface as unchecked MailException (ESDT005), and failures while sending
 * surface as MailSendException (ESDT001).
 */
package jp.co.ixdenix.swak.mail.manager;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import jp.co.ixdenix.swak.mail.Mail;
import jp.co.ixdenix.swak.mail.MailConfig;
import jp.co.ixdenix.swak.mail.exception.MailException;
import jp.co.ixdenix.swak.mail.exception.MailSendException;

@Singleton
public class JavaMailManager extends AbstractMailManager {
    @Inject
    public JavaMailManager(MailConfig config) {
        super(config);
    }

    @Override
    public void send(Mail pMail) throws MailSendException {
        MimeMessage mimeMessage = this.createMessage(pMail);

        try {
            // Static send opens a connection from the message's session, delivers to the message's
            // recipients and closes it.
            Transport.send(mimeMessage);
        } catch (MessagingException e) {
            throw new MailSendException(e, "ESDT001");
        }
    }

    @Override
    public void send4SMTPAuth(Mail pMail) throws MailSendException {
        MimeMessage mimeMessage = this.createMessage(pMail);

        try {
            // Logs in with the configured SMTP AUTH user and password before sending.
            Transport.send(mimeMessage, this.config.getSmtpAuthUser(), this.config.getSmtpAuthPass());
        } catch (MessagingException e) {
            throw new MailSendException(e, "ESDT001");
        }
    }

    /**
     * Applies the Mail's parts in this order: From, Reply-To, To, Cc, Bcc, the current time as
     * sent date, the subject as base64 encoded-words in the configured charset, the CRLF-joined
     * body, and then the two explicit headers.
     */
    private MimeMessage createMessage(Mail pMail) {
        // セッションプロパティの設定
        Properties properites = new Properties();
        // Properties is a Hashtable, so a null host or port from the config makes put throw
        // NullPointerException before any message is built.
        properites.put("mail.smtp.host", this.config.getMailServerAddress());
        properites.put("mail.smtp.port", this.config.getPortNo());

        // メール送信セッションの作成
        Session session = Session.getInstance(properites, null);
        // Boolean.getBoolean reads the system property named mail.debug and returns false when it
        // is unset or is not "true".
        session.setDebug(Boolean.getBoolean("mail.debug"));

        // MimeMessageの作成
        MimeMessage mimeMessage = new MimeMessage(session);

        try {
            // Read the charset
            String charset = this.config.getCharset();

            // Making mail
            // Set the address where mail is leaving from.
            mimeMessage.setFrom(convert(pMail.getFrom()));

            // Set the reply address
            if(!pMail.getReplyTo().isEmpty()) {
                // Each address list is applied only when it is non-empty; an empty list leaves
                // that header unset.
                mimeMessage.setReplyTo(convert(pMail.getReplyTo()));
            }

            // Set the receiver address
            if(!pMail.getTo().isEmpty()) {
                mimeMessage.setRecipients(Message.RecipientType.TO, convert(pMail.getTo()));
            }

            // Set CC address
            if(!pMail.getCc().isEmpty()) {
                mimeMessage.setRecipients(Message.RecipientType.CC, convert(pMail.getCc()));
            }

            // Set BCC address
            if(!pMail.getBcc().isEmpty()) {
                mimeMessage.setRecipients(Message.RecipientType.BCC, convert(pMail.getBcc()));
            }

            // Set send dates
            mimeMessage.setSentDate(new Date());

            // Set title of mail
            mimeMessage.setSubject(MimeUtility.encodeText(pMail.getTitle(), charset, "B"));

            // Set the text of mail
            mimeMessage.setText(pMail.getMessage(), charset);

            // Setting HEADER
            mimeMessage.setHeader("Content-Type", this.config.editSendType_CharSet(pMail.getSendType()));
            // Together with the line above, this runs after setText, so both headers replace what
            // setText chose; for example, TEXT_HTML with a configured charset of UTF-8 gives
            // "text/html; charset=UTF-8".
            mimeMessage.setHeader("Content-Transfer-Encoding", this.config.getTransEncode());

            return mimeMessage;
        } catch (UnsupportedEncodingException e) {
            // A bad charset and a bad address both end as the same unchecked MailException with ID
            // ESDT005, so callers cannot tell them apart by type.
            throw new MailException(e, "ESDT005");
        } catch (MessagingException e) {
            throw new MailException(e, "ESDT005");
        }
    }
}
