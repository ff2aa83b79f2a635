/*
 * Binds the MailConfig loaded from the XML config file as one shared instance, then maps
 * MailManager to JavaMailManager; subclasses can override configureMailManager to pick another
 * implementation.
 */
package jp.co.ixdenix.swak.mail.inject;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.mail.MailConfig;
import jp.co.ixdenix.swak.mail.manager.JavaMailManager;
import jp.co.ixdenix.swak.mail.manager.MailManager;

public class MailModule extends AbstractSWAKModule {
    @Override
    protected void configure() {
        bindInstance(MailConfig.instance);
        this.configureMailManager();
    }

    protected void configureMailManager() {
        this.bind(MailManager.class).to(JavaMailManager.class);
    }
}
