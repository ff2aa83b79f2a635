/*
 * Chain command that raises the input-error flag when form validation failed; it never clears the
 * flag.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

/**
 * 入力エラー時に入力エラーフラグを設定する。
 */
public class PrePerformForward extends SwakActionCommand {
	@Override
	protected boolean execute(SwakServletActionContext actionContext) throws Exception {
		if (!actionContext.isFormValid()) {
			actionContext.setInputError(true);
		}
		return false;
	}
}
