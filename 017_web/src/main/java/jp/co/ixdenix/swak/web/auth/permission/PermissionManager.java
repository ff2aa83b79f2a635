/*
 * Singleton that hands single-role and multi-role checks to the current Identity; instance()
 * fetches it from SWAKInjector, which is how PermissionInterceptor reaches it.
 */
package jp.co.ixdenix.swak.web.auth.permission;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.auth.Identity;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * 権限チェック用クラス.
 */
@Singleton
public class PermissionManager {

    /**
     * インジェクター.
     *
     * @return PermissionManager
     */
    public static PermissionManager instance() {
        return SWAKInjector.getInstance(PermissionManager.class);
    }

    /**
     * 権限チェック.
     *
     * @param role 要求権限
     */
    public void inspect(final String role) {
        Identity.instance().checkRole(role);
    }

    /**
     * 権限チェック.
     *
     * @param roles 要求権限
     */
    public void inspect(final String[] roles) {
        // The outcome for a missing role is whatever Identity.checkRoles does.
        Identity.instance().checkRoles(roles);
    }
}
