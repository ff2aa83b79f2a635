/*
 * When the form is valid, gets the SwakStrutsAction from the injector, executes it with the action
 * context and stores the returned forward configuration on the context. Every path returns false,
 * so the chain continues.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.struts.action.SwakStrutsAction;

/**
 * SWAK提供のAction実行コマンド.
 *
 * <p>
 * 設定されたActionを実行し、遷移先をコンテキストに設定する.
 * </p>
 */
public class ExecuteAction extends SwakActionCommand {

    @Override
    protected boolean execute(final SwakServletActionContext actionContext) throws Exception {

        if (!actionContext.isFormValid()) {
            // Validation error
            return false;
        }

        final SwakStrutsAction action = SWAKInjector.getInstance(SwakStrutsAction.class);
        if (action == null) {
            return false;
        }

        actionContext.setForwardConfig(action.execute(actionContext));

        return false;

    }
}
