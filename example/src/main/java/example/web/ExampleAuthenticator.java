/*
 * Checks the submitted Credentials against a fixed two-user table and, on success, grants the
 * mapped role through Identity.
 */
package example.web;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import jp.co.ixdenix.swak.auth.Authenticator;
import jp.co.ixdenix.swak.auth.Credentials;
import jp.co.ixdenix.swak.auth.Identity;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.auth.UserSessionManager;

/**
 * Web の例の利用者: admin (役割 admin) と guest (役割なし)、パスワードはどちらも "password".
 */
public class ExampleAuthenticator implements Authenticator {

    /** 利用者と役割. */
    private static final Map<String, String> ROLES = ImmutableMap.of("admin", "admin", "guest", "");

    @Override
    public boolean authenticate() {
        final Credentials credentials = SWAKInjector.getInstance(Credentials.class);
        // An unknown username yields a null role, so it fails before the password is compared.
        final String role = ROLES.get(credentials.getUsername());
        if (role == null || !"password".equals(credentials.getPassword())) {
            return false;
        }
        // 同じ利用者の別セッションはログインで無効にする
        credentials.setInfo(UserSessionManager.DPCT_LOGIN_INFOKEY, Boolean.FALSE);
        // The role added is whatever ROLES maps the name to, for guest as for admin.
        Identity.instance().addRole(role);
        return true;
    }

    @Override
    public void postAuthenticate() {
    }
}
