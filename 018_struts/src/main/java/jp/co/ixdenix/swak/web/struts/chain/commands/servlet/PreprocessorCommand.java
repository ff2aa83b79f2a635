/*
 * Chain command that runs the injected Preprocessor and then lets the chain continue.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.processor.Preprocessor;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

/**
 * Preprocessorを実行するコマンド。
 */
public class PreprocessorCommand extends SwakActionCommand {
	@Override
	protected boolean execute(SwakServletActionContext actionContext) throws Exception {
		Preprocessor p = SWAKInjector.getInstance(Preprocessor.class);
		p.execute();
		// Returning false tells commons-chain to go on to the next command.
		return false;
	}
}
