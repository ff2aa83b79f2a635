/*
 * Singleton LogoutChecker whose increment, decrement and checkLogout all do nothing, so wherever
 * it stands in for the session-scoped checker the inherited counter stays at zero and checkLogout
 * never throws.
 */
package jp.co.ixdenix.swak.web.auth.logout;

import javax.inject.Singleton;

/**
 * logoutチェック用チェッカー.
 */
@Singleton
public class NoopLogoutChecker extends LogoutChecker {

    private static final long serialVersionUID = -3084789875262642995L;

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void increment() {
        // nop
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void decrement() {
        // nop
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void checkLogout() throws LogoutException {
        // nop
    }
}
