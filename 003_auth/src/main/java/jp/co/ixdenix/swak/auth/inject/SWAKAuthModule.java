/*
 * Abstract Guice module whose subclasses name the Authenticator and Session implementations.
 * Identity looks up both through SWAKInjector, for its post-login hook and for logout.
 */
package jp.co.ixdenix.swak.auth.inject;

import jp.co.ixdenix.swak.auth.Authenticator;
import jp.co.ixdenix.swak.auth.Session;
import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.ServiceInitializer;

public abstract class SWAKAuthModule extends AbstractSWAKModule implements ServiceInitializer {

    @Override
    protected void configure() {
        bind(Authenticator.class).to(getAuthenticatorImplClass());
        bind(Session.class).to(getSessionImplClass());
    }

    /**
     * No start-up work is needed.
     */
    @Override
    public void initialize() {
    }

    protected abstract Class<? extends Authenticator> getAuthenticatorImplClass();

    protected abstract Class<? extends Session> getSessionImplClass();
}
