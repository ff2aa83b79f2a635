/*
 * Only logs, at debug level, the Event that the injector resolves, then returns false so the chain
 * continues. It leaves the context unchanged.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.ui.Event;

import org.slf4j.Logger;

public class InitEventCommand extends SwakActionCommand {

    private static final Logger log = LoggerFactory.getLogger(InitEventCommand.class);

    @Override
    protected boolean execute(final SwakServletActionContext actionContext) throws Exception {

        log.debug("◇ event = {}", SWAKInjector.getInstance(Event.class));

        return false;
    }
}
