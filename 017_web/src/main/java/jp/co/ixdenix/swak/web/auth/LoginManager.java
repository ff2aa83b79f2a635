/*
 * Drives login and logout for the current request. Login ends any existing login, reissues the
 * session ID on a first login, fills Credentials with the user name and the policy-encrypted
 * password, and asks a freshly fetched Identity to log in. On success it sets the login-trace
 * cookie, registers the user's session and may redirect to a page captured before login; on
 * failure it logs, waits and throws. Both logout paths run the logout check before Identity.logout
 * and the removal of the trace cookie.
 */
package jp.co.ixdenix.swak.web.auth;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.auth.Credentials;
import jp.co.ixdenix.swak.auth.Identity;
import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.util.security.SecurityPolicy;
import jp.co.ixdenix.swak.web.auth.logout.LogoutChecker;
import jp.co.ixdenix.swak.web.auth.logout.LogoutException;
import jp.co.ixdenix.swak.web.config.SwakWebConfig;

/**
 * ログイン担当。
 * 
 */
public class LoginManager {
    
    /** セッションタイムアウトを示すクエリパラメータキー。 */
    static final String TIMEOUT_KEY = "timeout";
    
    /** ログイントレース。 */
    @Inject
    private LoginTrace loginTrace;
    
    /** ユーザセッション管理。 */
    @Inject
    private UserSessionManager userSessionManager;
    
    /** セキュリティポリシー。 */
    @Inject
    private SecurityPolicy securityPolicy;
    
    /** ログイン状態。ログイン時に改めて取得し直す。 */
    @Inject
    private Identity identity;
    
    /**
     * ログインします。
     * 
     * @param userId ユーザID
     * @param password パスワード(暗号化されていない状態)
     * @return ログイン成功時は true、ログイン成功後に直前ページへリダイレクトした場合は false を返します。
     * @throws LoginFailedException ログインに失敗した場合
     */
    public boolean login(String userId, String password) {
        
        // 既存ユーザーログイン状態の場合はログアウトする
        boolean firstLogin = true; // 既存セッション無し
        // An existing login is ended without invalidating the session; a LogoutException here
        // becomes LoggedInException, which the exception handler maps to the logged-in error code.
        if (identity.isLoggedIn()) {
            firstLogin = false; // 既存セッション有り
            
            try {
                logout(false); // sessionは無効化しない!
            } catch (LogoutException e) {
                throw new LoggedInException();
            }
        }
        
        // Only a first login gets a new session ID; a re-login keeps the current one.
        if (firstLogin) {
            // ログイン前のセッションを引き継がないよう、セッションIDを再発行する
            SWAKInjector.getInstance(WebSession.class).reissue();
        }
        
        Credentials credentials = SWAKInjector.getInstance(Credentials.class);
        credentials.setUsername(userId);
        credentials.setPassword(securityPolicy.encryptPassword(userId, password));
        
        // The field is replaced, so a later logout on this instance acts on the Identity that
        // performed this login.
        this.identity = SWAKInjector.getInstance(Identity.class);
        boolean loggedIn = identity.login();
        
        if (loggedIn) {
            // The trace cookie lets AuthenticationFilter add timeout=true when this browser later
            // arrives unauthenticated, and register may mark this user's other sessions as
            // discarded.
            loginTrace.leaveTrace();
            userSessionManager.register();
            
            AccessLog.Login.log();
            
            // 直前ページ取得＆自動遷移.
            String redirectPage = SWAKInjector.getInstance(PageCapturer.class).getPage();
            // getPage also clears the stored page, so each capture causes one redirect at most;
            // false tells the caller that a redirect has already been sent.
            if (redirectPage != null) {
                redirect(redirectPage);
                return false;
            }
            
            return loggedIn;
        } else {
            
            // ログイン失敗はログ記録してから一定時間待機して例外スロー
            AccessLog.LoginFailure.log(userId);
            
            try {
                // An interrupt only ends the wait early; the failure is still thrown.
                Thread.sleep(SwakWebConfig.instance.getLoginFailureWaitTime());
            } catch (InterruptedException e) {
            }
            
            throw new LoginFailedException();
        }
    }
    
    /**
     * ログアウトします。
     */
    public void logout() {
        logout(true);
        AccessLog.Logout.log();// 手動ログアウトイベント
    }
    
    /**
     * ログアウトします(エラー時にすでにログアウトされている場合などの自動ログアウト用)
     */
    public void logoutAuto() {
        boolean success = true;
        try {
            // A failed logout check is absorbed here, so the automatic-logout event is logged only
            // when the logout really happened.
            logout(false);
        } catch (LogoutException e) {
            success = false;
        }
        
        if (success) {
            AccessLog.LogoutAuto.log();// 自動ログアウトイベント
        }
    }
    
    /**
     * ユーザログアウト処理.<br>
     * ログアウトチェックを行い、問題なければログアウトしてログイントレースを削除する。<br>
     * <code>invalidateSession = true</code>を指定した場合は、ログアウトチェックに失敗した時に現在のユーザセッションを無効化してから例外を再送出する。
     * 
     * @param invalidateSession trueでチェック失敗時にユーザセッションを無効化
     */
    private void logout(boolean invalidateSession) {
        LogoutChecker logoutChecker = SWAKInjector.getInstance(LogoutChecker.class);
        // Only the manual logout passes true and discards the user session on a failed check;
        // login and logoutAuto handle the exception themselves.
        if (invalidateSession) {
            try {
                logoutChecker.checkLogout();
            } catch (LogoutException e) {
                //失敗の場合にケツをふく.
                SWAKInjector.getInstance(UserSessionManager.class).discard();
                throw e;
            }
        } else {
            
            logoutChecker.checkLogout();
        }
        
        identity.logout();
        
        loginTrace.clearTrace();
    }
    
    /**
     * セッションタイムアウトチェックを行います。
     * 
     * @return リクエストにセッションタイムアウトを示すパラメータが指定されている場合はtrue、 それ以外はfalse
     */
    public boolean isSessionTimeout() {
        String value = SWAKInjector.getInstance(HttpServletRequest.class).getParameter(TIMEOUT_KEY);
        // Only presence counts, so both "?timeout=true" and "?timeout=" report a timeout.
        return value != null;
    }
    
    /**
     * 指定したパスにリダイレクトます。
     * 
     * @param path リダイレクト先のパス
     */
    private static void redirect(String path) {
        HttpServletResponse response = SWAKInjector.getInstance(HttpServletResponse.class);
        
        try {
            response.sendRedirect(response.encodeRedirectURL(path));
        } catch (Exception e) {
            // sendRedirect can throw IOException, so wrapping it lets login keep an unchecked
            // signature.
            throw new RuntimeException(e);
        }
    }
}
