/*
 * Chain command that, after failed validation, points the forward at the action config's input;
 * valid forms leave the forward unchanged.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.struts.config.SwakActionForward;

/**
 * 入力エラー時に、フォワード先をアクション定義のInputに設定する。
 */
public class SelectInput extends SwakActionCommand {

	@Override
	protected boolean execute(SwakServletActionContext actionContext) throws Exception {
		// 正常時は処理なし
		if (actionContext.isFormValid()) return false;
		// エラー時はInputとする
		actionContext.setForwardConfig(new SwakActionForward(SWAKInjector.getInstance(SwakActionConfig.class).getInput(), false));
		// Returns false in both cases, so the chain continues with the new forward.
		return false;
	}
}
