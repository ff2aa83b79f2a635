/*
 * Chain command that marks the request as Ajax when the configured action class carries @Ajax;
 * when no action config is bound it does nothing.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.ui.ajax.Ajax;

/**
 * アクションクラスに@Ajaxが付与されている場合、Ajaxリクエストとして設定する。
 */
public class SelectAction extends SwakActionCommand {
	@Override
	public boolean execute(SwakServletActionContext actionCtx) throws Exception {
		SwakActionConfig actionConfig = SWAKInjector.getInstance(SwakActionConfig.class);
		if (actionConfig != null) {
			Class<?> actionClass = actionConfig.getActionClass();
			if (actionClass.isAnnotationPresent(Ajax.class)) {
				actionCtx.setAjax(true);
			}
		}
		// Returns false in every case, so the chain always continues.
		return false;
	}
}
