/*
 * Describes one page entry: its view id, required role, actions and an optional base prefix.
 * createPageConfig chooses between an exact-match literal subtype and a trailing-'*' wildcard
 * subtype that matches by regex.
 */
package jp.co.ixdenix.swak.web.pages;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Pageの設定情報を保持するクラス
 *
 */
public abstract class PageConfig implements Serializable {

	private static final long serialVersionUID = 20120823L;

	public enum Type {
		LITERAL, WILDCARD;
	}

	private String base = null;
	private String viewId = null;
	private String role = null;
	private List<ActionConfig> actionConfigs = null;

	protected PageConfig(String viewId) {
		this.viewId = viewId;
	}

	public String getViewId() {
		return viewId;
	}

	public abstract Type getType();

	public boolean matches(String pViewId) {
		return viewId.equals(pViewId);
	}

	public String getRole() {
		return role;
	}

	void setRole(String role) {
		this.role = role;
	}

	void setBase(String base) {
		this.base = base;
	}

	public void setActionConfigs(List<ActionConfig> acs) {
		this.actionConfigs = acs;
	}

	public List<ActionConfig> getActionConfigs() {
		return actionConfigs;
	}

	/**
	 * With base "/admin" and viewId "/list.xhtml", this gives "/admin/list.xhtml".
	 */
	public String getFullPath() {
		return (base == null) ? viewId : base + viewId;
	}

	public static PageConfig createPageConfig(String viewId) {
		if (WildcardPageConfig.isWildcardExpression(viewId)) {
			return new WildcardPageConfig(viewId);
		} else if (viewId.indexOf('*') < 0) {
			return new LiteralPageConfig(viewId);
		} else {
			throw new ConfigurationException("illegal viewId: " + viewId);
		}
	}

	private static class LiteralPageConfig extends PageConfig {

		private static final long serialVersionUID = 20120823L;

		LiteralPageConfig(String viewId) {
			super(viewId);
		}

		@Override
		public Type getType() {
			return Type.LITERAL;
		}

	}

	private static class WildcardPageConfig extends PageConfig {

		private static final long serialVersionUID = 20120823L;

		private Pattern pattern = null;

		WildcardPageConfig(String viewId) {
			super(viewId);
			String regex = viewId.replace("*", ".*");
			pattern = Pattern.compile(regex);
		}

		@Override
		public Type getType() {
			return Type.WILDCARD;
		}

		@Override
		public boolean matches(String viewId) {
			return pattern.matcher(viewId).matches();
		}

		@Override
		public String getFullPath() {
			// A wildcard stands for many pages, so it has no single full path.
			throw new UnsupportedOperationException();
		}

		static boolean isWildcardExpression(String viewId) {
			return viewId.indexOf('*') == viewId.length() - 1;
		}
	}

}
