/*
 * Checks the form validation result on the action context; the invalid and the valid path both
 * return false, so the chain continues either way.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

/**
 * SWAK提供のAction作成コマンド.
 *
 * <p>
 * Formの入力チェック結果を確認する.
 * </p>
 */
public class CreateAction extends SwakActionCommand {

    @Override
    protected boolean execute(final SwakServletActionContext actionContext)
            throws Exception {

        if (!actionContext.isFormValid()) {
            // Validation error
            return false;
        }

        // チェックが上手くいったらExecuteActionに処理を移す

        return false;
    }
}
