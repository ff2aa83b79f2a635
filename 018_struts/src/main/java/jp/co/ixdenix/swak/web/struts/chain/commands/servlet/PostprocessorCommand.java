/*
 * Chain command that runs the injected Postprocessor and then lets the chain continue.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.processor.Postprocessor;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

/**
 * Postprocessorを実行するコマンド。
 */
public class PostprocessorCommand extends SwakActionCommand {
	@Override
	protected boolean execute(SwakServletActionContext actionContext) throws Exception {
		Postprocessor p = SWAKInjector.getInstance(Postprocessor.class);
		p.execute();
		// Returning false tells commons-chain to go on to the next command.
		return false;
	}
}
