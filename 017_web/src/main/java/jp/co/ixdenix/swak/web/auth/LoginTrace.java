/*
 * Marks with a cookie that this browser has logged in, so AuthenticationFilter can tell a lapsed
 * login from a first visit; leaveTrace and clearTrace write the cookie and hasTrace reads the
 * request's cookies.
 */
package jp.co.ixdenix.swak.web.auth;

import javax.inject.Singleton;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * ログイン経路の保持・判定・削除担当。
 * 
 */
@Singleton
public class LoginTrace {
    
    /** Cookieキーとして格納されるトレースキー. */
    private static final String TRACE = "LoggedIn";
    
    /**
     * 新しい Cookie セットします。
     */
    public void leaveTrace() {
        resTraceCookie(false);
    }
    
    /**
     * 証拠の Cookie が保持されているかどうかを判定します。
     * 
     * @return 証拠の Cookie が保持されている場合はtrue、それ以外は false.
     */
    public boolean hasTrace() {
        
        Cookie[] cks = SWAKInjector.getInstance(HttpServletRequest.class).getCookies();
        // getCookies returns null when the request has no cookies, and that case counts as no
        // trace.
        if (cks == null || cks.length == 0) {
            
            return false;
        }
        
        for (Cookie ck : cks) {
            
            if (LoginTrace.TRACE.equals(ck.getName())) {
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 証拠の Cookie をクリアします。
     */
    public void clearTrace() {
        resTraceCookie(true);
    }
    
    /**
     * ログイン情報 Cookie への操作担当.
     * 
     * @param removing クリア操作の場合は true
     */
    private static void resTraceCookie(boolean removing) {
        
        Cookie loginTraceCookie = new Cookie(TRACE, TRACE);
        // Using the context path for both setting and clearing makes the removal cookie match the
        // one set at login; max age 0 deletes it, while the default leaves it until the browser
        // closes.
        loginTraceCookie.setPath(SWAKInjector.getInstance(HttpServletRequest.class).getContextPath());
        
        if (removing) {
            loginTraceCookie.setMaxAge(0);
        }
        
        SWAKInjector.getInstance(HttpServletResponse.class).addCookie(loginTraceCookie);
    }
    
}
