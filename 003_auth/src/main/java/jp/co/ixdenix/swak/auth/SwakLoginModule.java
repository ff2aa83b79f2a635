/*
 * JAAS login module. initialize stores the Subject and handler. login reads the username through a
 * NameCallback and asks the Authenticator from SWAKInjector to authenticate. commit adds a
 * UserPrincipal to the Subject, and abort or logout removes it again. The username set by a
 * successful login and the principal set by commit carry state between these calls, so commit and
 * abort act only after login has succeeded on the same instance.
 */
package jp.co.ixdenix.swak.auth;

import java.io.IOException;
import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * アプリケーションの {@link Authenticator} で認証する JAAS ログインモジュール
 */
public class SwakLoginModule implements LoginModule {

    /** ユーザを表す Principal */
    static class UserPrincipal implements Principal, Serializable {

        /** serialVersionUID */
        private static final long serialVersionUID = 20121107L;

        /** ユーザ名 */
        private final String name;

        UserPrincipal(final String pName) {
            name = pName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private Subject subject;

    private CallbackHandler callbackHandler;

    /** login で認証できたユーザ名 */
    private String username;

    /** commit で Subject に追加した Principal */
    private Principal userPrincipal;

    /**
     * sharedState and options are not used by this module.
     */
    @Override
    public void initialize(final Subject pSubject, final CallbackHandler pCallbackHandler,
            final Map<String, ?> sharedState, final Map<String, ?> options) {
        subject = pSubject;
        callbackHandler = pCallbackHandler;
    }

    @Override
    public boolean login() throws LoginException {
        // Only the name is requested; authenticate takes no arguments, so the check itself depends
        // entirely on the Authenticator.
        NameCallback nameCallback = new NameCallback("username");
        try {
            callbackHandler.handle(new Callback[] { nameCallback });
        } catch (IOException | UnsupportedCallbackException e) {
            // Only the exception's text is kept; the original is not attached as the cause.
            throw new LoginException(e.toString());
        }

        if (!SWAKInjector.getInstance(Authenticator.class).authenticate()) {
            throw new FailedLoginException("Authentication failed for: " + nameCallback.getName());
        }
        // Assigned only after success, so a failed login throws before it and leaves username
        // unchanged (null on a fresh instance).
        username = nameCallback.getName();
        return true;
    }

    @Override
    public boolean commit() throws LoginException {
        // Returning false tells the login context to ignore this module for this attempt.
        if (username == null) {
            return false;
        }
        userPrincipal = new UserPrincipal(username);
        subject.getPrincipals().add(userPrincipal);
        return true;
    }

    @Override
    public boolean abort() throws LoginException {
        if (username == null) {
            return false;
        }
        // logout removes the principal if commit already added it and resets both fields.
        logout();
        return true;
    }

    @Override
    public boolean logout() throws LoginException {
        if (userPrincipal != null) {
            // UserPrincipal does not override equals, so removal works by identity with the exact
            // instance commit added.
            subject.getPrincipals().remove(userPrincipal);
        }
        userPrincipal = null;
        username = null;
        return true;
    }
}
