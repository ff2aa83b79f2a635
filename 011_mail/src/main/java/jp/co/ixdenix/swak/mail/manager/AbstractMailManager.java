/*
 * Holds the MailConfig shared with subclasses and turns the "address,name" strings that Mail
 * stores into JavaMail addresses. Both send methods here do nothing, so a subclass must override
 * them before anything is delivered.
 */
package jp.co.ixdenix.swak.mail.manager;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import jp.co.ixdenix.swak.mail.Mail;
import jp.co.ixdenix.swak.mail.MailConfig;
import jp.co.ixdenix.swak.mail.exception.MailException;
import jp.co.ixdenix.swak.mail.exception.MailSendException;

public abstract class AbstractMailManager implements MailManager {
    protected final MailConfig config;

    protected AbstractMailManager(MailConfig pConfig) {
        this.config = pConfig;
    }

    @Override
    public void send(Mail pMail) throws MailSendException {
        // NOP
    }

    @Override
    public void send4SMTPAuth(Mail pMail) throws MailSendException {
        // NOP
    }

    /**
     * Splits on commas: Mail.addTo("x") stores "x,", and split drops trailing empty strings, so
     * the result has one element and the display name becomes "". With "x,Name" it yields address
     * x and display name Name, and anything after a second comma is ignored.
     */
    protected static Address convert(String pStringAddress) {
        String[] addresses = pStringAddress.split(",");

        try {
            InternetAddress address;
            if(addresses.length == 1) {
                address = new InternetAddress(addresses[0], "");
            } else {
                address = new InternetAddress(addresses[0], addresses[1]);
            }

            return address;
        } catch (UnsupportedEncodingException e) {
            // The name-taking InternetAddress constructor declares this encoding exception, and it
            // is rethrown unchecked under ESDT005.
            throw new MailException(e, "ESDT005");
        }
    }

    /**
     * Applies the same per-string rule as the single-address convert, and toArray forces the lazy
     * transform into an Address array in list order; an empty list gives an empty array.
     */
    protected static Address[] convert(List<String> pStringAddresses) {
        return Iterables.toArray(Iterables.transform(pStringAddresses, new Function<String, InternetAddress>() {
            @Override
            public InternetAddress apply(String pStringAddress) {
                String[] addresses = pStringAddress.split(",");

                try {
                    InternetAddress address;
                    if(addresses.length == 1) {
                        address = new InternetAddress(addresses[0], "");
                    } else {
                        address = new InternetAddress(addresses[0], addresses[1]);
                    }

                    return address;
                } catch (UnsupportedEncodingException e) {
                    throw new MailException(e, "ESDT005");
                }
            }
        }), Address.class);
    }
}
