/*
 * Session-scoped store for the URI an unauthenticated user last asked for; AuthenticationFilter
 * calls capture before redirecting to login, and LoginManager reads it once after a successful
 * login to redirect back.
 */
package jp.co.ixdenix.swak.web.auth;

import com.google.inject.servlet.SessionScoped;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.WebUtil;

/**
 * 未ログイン時にアクセスされたページを記録し、ログイン後の遷移先として提供します。
 * 
 */
@SessionScoped
public class PageCapturer implements Serializable {
    
    /** serialVersionUID */
    private static final long serialVersionUID = 8737523277329122736L;
    
    private String page = null;
    
    /**
     * このリクエストがページのキャプチャ対象かどうかを判定し、その場合はページのキャプチャを行います。
     */
    public void capture() {
        HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
        
        // Popup requests are skipped and leave any earlier capture in place.
        if (WebUtil.getServletPath(request).startsWith("/_modal_popup_")) {
            return;
        }

        // getRequestURI includes the context path but no query string, so query parameters are not
        // restored by the later redirect.
        page = request.getRequestURI();
    }
    
    /**
     * キャプチャしたページを取得し、保持しているページをクリアします。
     * 
     * @return キャプチャしたページ。無い場合は null
     */
    public String getPage() {
        String currentPage = this.page;
        this.page = null;
        return currentPage;
    }
}
