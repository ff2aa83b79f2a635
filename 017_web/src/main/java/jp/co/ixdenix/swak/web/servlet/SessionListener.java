/*
 * Reacts to session destruction: it drops the session's conversation context, clears its entry in
 * the user session manager by session id, and may log a timeout. Session creation is ignored.
 */
package jp.co.ixdenix.swak.web.servlet;

import com.google.inject.Key;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import jp.co.ixdenix.swak.auth.Credentials;
import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.accesslog.AccessLogProp;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.auth.UserSessionManager;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;

/**
 * セッションリスナ
 *
 */
public class SessionListener implements HttpSessionListener {

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpSessionListener#sessionCreated(javax.servlet.http.HttpSessionEvent)
	 */
	@Override
	public void sessionCreated(HttpSessionEvent se) {
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpSessionListener#sessionDestroyed(javax.servlet.http.HttpSessionEvent)
	 */
	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		ConversationContext.cleanup(se.getSession());
		SWAKInjector.getInstance(UserSessionManager.class).clear(se.getSession().getId());
		log(se.getSession());
	}

	/**
	 * A timeout is logged only when no request is in scope, that is, when looking up the current
	 * HttpServletRequest throws; a session destroyed while a request is running is not logged.
	 */
	private static void log(final HttpSession session) {
		try {
			// リクエスト中であればタイムアウトではないので記録しない
			SWAKInjector.getInstance(HttpServletRequest.class);
		} catch (Exception e) {
			// Credentials are read from the session attribute named by the Guice key string for
			// Credentials; a missing entry or a null username logs nothing.
			Credentials credentials =
					(Credentials) session.getAttribute(Key.get(Credentials.class)
							.toString());
			if (credentials != null && credentials.getUsername() != null) {
				// The session id is set before the timeout entry is written, so the entry carries
				// it.
				AccessLogProp.SessionId.set(session.getId());
				AccessLog.Timeout.log(credentials.getUsername());
			}
		}
	}

}
