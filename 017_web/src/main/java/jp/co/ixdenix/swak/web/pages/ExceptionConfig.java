/*
 * Holds how one exception type is handled: whether and at which logback level to log, whether to
 * end the conversation, whether to redirect, the target viewId or path, and the actions to run.
 * Setters are package-private, so only code in this package fills it, while getters are public.
 */
package jp.co.ixdenix.swak.web.pages;

import ch.qos.logback.classic.Level;

import java.io.Serializable;
import java.util.List;

/**
 * 例外処理定義
 *
 */
public class ExceptionConfig implements Serializable {

	private static final long serialVersionUID = 20120823L;

	private Class<? extends Throwable> type = null;
	/**
	 * Defaults: logging on at ERROR, redirect on, conversation kept.
	 */
	private boolean log = true;
	private Level logLevel = Level.ERROR;

	private boolean endConversation = false;
	private boolean redirect = true;

	private String viewId = null;
	private String path = null;

	/**
	 * Stays null unless set, so callers get null rather than an empty list when no actions are
	 * configured.
	 */
	private List<ActionConfig> actionConfigs = null;

	public Class<? extends Throwable> getType() {
		return type;
	}

	void setType(Class<? extends Throwable> type) {
		this.type = type;
	}

	public boolean isLog() {
		return log;
	}

	void setLog(boolean log) {
		this.log = log;
	}

	public Level getLogLevel() {
		return logLevel;
	}

	void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}

	public boolean isEndConversation() {
		return endConversation;
	}

	void setEndConversation(boolean endConversation) {
		this.endConversation = endConversation;
	}

	public boolean isRedirect() {
		return redirect;
	}

	void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public String getViewId() {
		return viewId;
	}

	void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}

	void setActionConfigs(List<ActionConfig> acs) {
		this.actionConfigs = acs;
	}

	public List<ActionConfig> getActionConfigs() {
		return actionConfigs;
	}
}
