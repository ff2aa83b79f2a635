/*
 * Sends mails to a GreenMail SMTP server that is started before each test and stopped after it,
 * then checks what the server received. The mail helper takes a Mail from SWAKInjector and fills
 * in sender, recipient, subject and two body lines. send is checked for subject, charset and body.
 * send4SMTPAuth is checked both when the server accepts the login and when it refuses it.
 */
package jp.co.ixdenix.swak.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.mail.exception.MailSendException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** M1/M2: mails to an in-JVM SMTP server on 127.0.0.1:3025 (swak-mail-config.xml), plain and with SMTP AUTH. */
public class MailTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/db/mail");
    }

    private GreenMail server;

    @Before
    public void start() {
        // A new server for each test, so messages received in one test are never counted in
        // another.
        server = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Mail mail() {
        Mail mail = SWAKInjector.getInstance(Mail.class);
        mail.setFrom("from@example.com", "送信者");
        mail.addTo("to@example.com");
        mail.setTitle("件名テスト");
        // The two lines arrive joined by CRLF, as the plain-mail test expects "本文1行目\r\n2行目".
        mail.addMessages("本文1行目", "2行目");
        return mail;
    }

    @Test
    public void sendsPlainMail() throws Exception {
        mail().send();
        MimeMessage received = server.getReceivedMessages()[0];
        assertEquals("件名テスト", received.getSubject());
        assertTrue(received.getContentType(), received.getContentType().startsWith("text/plain; charset=UTF-8"));
        assertEquals("本文1行目\r\n2行目", received.getContent());
    }

    @Test
    public void sendsWithSmtpAuthAndFailsOnRefusedLogin() throws Exception {
        // With password "secret" the authenticated send succeeds, which means the configured
        // credentials match that user.
        server.setUser("swak@example.com", "swak", "secret");
        mail().send4SMTPAuth();
        assertEquals(1, server.getReceivedMessages().length);

        // The first server is stopped so that port 3025 is free before a new server with password
        // "other" binds to it. The same configured login is then refused.
        server.stop();
        server = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.setUser("swak@example.com", "swak", "other");
        server.start();
        try {
            mail().send4SMTPAuth();
            fail();
        } catch (MailSendException e) {
            assertEquals("ESDT001", e.getMessageId());
            assertEquals("Failed to send the mail.", e.getMessage());
        }
        // The refused send must deliver nothing.
        assertEquals(0, server.getReceivedMessages().length);
    }
}
