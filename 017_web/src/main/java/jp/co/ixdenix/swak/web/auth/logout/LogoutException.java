/*
 * Unchecked exception that LogoutChecker.checkLogout throws when its count exceeds one.
 */
package jp.co.ixdenix.swak.web.auth.logout;

/**
 * アプリケーションlogout.
 */
public class LogoutException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
