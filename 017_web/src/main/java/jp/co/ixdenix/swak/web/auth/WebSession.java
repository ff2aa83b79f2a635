/*
 * Web form of the session: invalidation goes to the current HttpSession, and reissue swaps the
 * current HttpSession for one with a fresh ID while carrying over every attribute, then records
 * the new ID in the access log properties. LoginManager calls reissue on a first login.
 */
package jp.co.ixdenix.swak.web.auth;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.auth.Session;
import jp.co.ixdenix.swak.core.accesslog.AccessLogProp;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * WEB版セッション管理。
 * 
 *
 */
@Singleton
public class WebSession extends Session {
    
    /** ロガー */
    private static final Logger logger = LoggerFactory.getLogger(WebSession.class);

    @Override
    protected void invalidate() {
        SWAKInjector.getInstance(HttpSession.class).invalidate();
    }
    
    /**
     * 既存のセッションを破棄し、その属性を引き継いだ新しいセッションIDのセッションを発行します。<br>
     * セッションが存在しない場合は何もしません。
     */
    public void reissue() {
        
        HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
        
        HttpSession oldSession = request.getSession(false);
        if (oldSession == null) {
            // With no session there is no ID to log, so the entry is removed.
            AccessLogProp.SessionId.remove();
            logger.debug("セッションは既存ではありませんから、洗い替えする必要がありません。");
            return;
        }
        
        // 取り出す
        Map<String, Object> attrs = new HashMap<String, Object>();
        // Attributes are copied out before invalidation, because an invalidated session's
        // attributes can no longer be read.
        for (@SuppressWarnings("unchecked")
        Enumeration<Object> attrNames = (Enumeration<Object>) oldSession.getAttributeNames(); attrNames.hasMoreElements();) {
            String name = (String) attrNames.nextElement();
            attrs.put(name, oldSession.getAttribute(name));
        }
        
        // 無効化
        logger.debug("既存のセッション[sessionId={}]を廃止します。", oldSession.getId());
        // Invalidation must come first; otherwise getSession would return the same session with
        // its old ID.
        oldSession.invalidate();
        
        // 新規に取得すると、新しいIDが振られる
        HttpSession newSession = request.getSession();
        logger.debug("新しいセッション[sessionId={}]を発行します。", newSession.getId());
        
        if (attrs.isEmpty()) {
            logger.debug("既存のセッションが空ですから、洗い替えする必要がありません。");
        } else {
            
            logger.debug("セッションの中身を洗い替えします。");
            
            // 復元
            for (Map.Entry<String, Object> ent : attrs.entrySet()) {
                // The same attribute objects are attached to the new session; they are not copied.
                newSession.setAttribute(ent.getKey(), ent.getValue());
            }
        }
        
        // Later access log entries for this request then carry the new session ID.
        AccessLogProp.SessionId.set(newSession.getId());
    }
}
