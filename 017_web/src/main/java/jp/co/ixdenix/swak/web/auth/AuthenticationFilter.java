package jp.co.ixdenix.swak.web.auth;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.auth.Identity;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.WebUtil;

/**
 * ログインチェックの要・不要を判定し、 要の場合はログイン画面へリダイレクトします。
 * 
 *
 */
@Singleton
public class AuthenticationFilter implements Filter {
    
    /** ログイン画面のパス。 */
    private String loginPage = null;
    
    /** セッションタイムアウト画面のパス。 */
    private String timeoutPage = null;
    
    /** 認証チェック判定クラス。 */
    @Inject
    private AuthCheckTarget authCheckTarget;
    
    /** ログイントレース。 */
    @Inject
    private LoginTrace loginTrace;
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The bound path is relative to the context. Prefixing the context path (e.g. "/app" +
        // "/login" = "/app/login") makes it comparable with the request path and usable as a
        // redirect target.
        loginPage = SWAKInjector.getInstance(String.class, WebAuthModule.LOGIN_PAGE_BIND_KEY);
        loginPage = filterConfig.getServletContext().getContextPath() + loginPage;
        
        timeoutPage = SWAKInjector.getInstance(String.class, WebAuthModule.TIMEOUT_PAGE_BIND_KEY);
        timeoutPage = filterConfig.getServletContext().getContextPath() + timeoutPage;
    }
    
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        
        Identity identity = SWAKInjector.getInstance(Identity.class);
        
        // A redirect happens only when the user is not logged in and the path needs a check.
        // Requests for the login page itself never redirect, so there is no redirect loop.
        if (!identity.isLoggedIn() && needAuthCheck((HttpServletRequest)request)) {
            // The requested page is captured before redirecting, so login can send the user back
            // to it. The return stops the chain.
            SWAKInjector.getInstance(PageCapturer.class).capture();
            redirect((HttpServletRequest)request, (HttpServletResponse)response);
            return;
        }
        
        chain.doFilter(request, response);
    }
    
    @Override
    public void destroy() {
        loginPage = null;
        timeoutPage = null;
        authCheckTarget = null;
    }
    
    /**
     * 対象HTTPリクエストのログインチェック要否を判定します。
     * 
     * @param request 対象HTTPリクエスト
     * @return ログインチェックが必要な場合は true、不要な場合は false を返します。
     */
    private boolean needAuthCheck(HttpServletRequest request) {
        // loginPage includes the context path, so it is compared with the decoded, normalised
        // path built from the context path, servlet path and path info.
        // AuthCheckTarget receives the servlet path, which excludes the context path.
        final String servletPath = WebUtil.getServletPath(request);
        return !(request.getContextPath() + servletPath).equals(loginPage)
                && authCheckTarget.isTarget(servletPath);
    }
    
    /**
     * ログイン画面へリダイレクトします。
     * 
     * @param request 対象HTTPリクエスト
     * @param response HTTPレスポンス
     * @throws IOException IO例外発生時
     */
    private void redirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Modal popup requests go to the timeout page instead of the login page. PageCapturer also
        // skips these paths, so a popup is never captured.
        if (WebUtil.getServletPath(request).startsWith("/_modal_popup_")) {
            response.sendRedirect(response.encodeRedirectURL(timeoutPage));
        } else if (loginTrace.hasTrace()) {
            // A login trace cookie means this browser was logged in before. The login page then
            // gets "?timeout=true", which LoginManager.isSessionTimeout() detects.
            response.sendRedirect(response.encodeRedirectURL(loginPage + "?" + LoginManager.TIMEOUT_KEY
                    + "=true"));
        } else {
            response.sendRedirect(response.encodeRedirectURL(loginPage));
        }
    }
}
