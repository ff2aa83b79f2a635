/*
 * Injector-bound session handle; Identity.logout calls invalidate after clearing the login state.
 */
package jp.co.ixdenix.swak.auth;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

public abstract class Session {

    protected abstract void invalidate();

    public static Session getInstance() {
        return SWAKInjector.getInstance(Session.class);
    }
}
