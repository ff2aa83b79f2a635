/*
 * Adapts commons-chain Command to SWAK's typed context: the generic execute casts the context and
 * calls the protected overload that subclasses implement.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * SWAKのアクション処理チェーンで実行するコマンドの基底クラス。
 */
public abstract class SwakActionCommand implements Command {

	@Override
	public boolean execute(Context actionContext) throws Exception {
		// Any context that is not a SwakServletActionContext fails with ClassCastException; per
		// commons-chain, true ends the chain and false continues it.
		return execute((SwakServletActionContext) actionContext);
    }

	/**
	 * @see org.apache.commons.chain.Command#execute(org.apache.commons.chain.Context)
	 */
	protected abstract boolean execute(SwakServletActionContext actionContext) throws Exception;
}
