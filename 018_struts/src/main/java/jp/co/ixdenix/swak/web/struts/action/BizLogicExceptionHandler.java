/*
 * Handles a BizLogicException by marking the current request's action context as having an input
 * error, restoring the message manager and adding the exception's messages to the injected error
 * messages. It returns the exception's own forward when the exception implements Forwardable, and
 * otherwise returns the parent handler's result.
 */
package jp.co.ixdenix.swak.web.struts.action;

import javax.inject.Inject;

import jp.co.ixdenix.swak.bizinfr.exception.BizLogicException;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.exception.Forwardable;
import jp.co.ixdenix.swak.web.message.ExceptionMessages;
import jp.co.ixdenix.swak.web.message.MessageManager;
import jp.co.ixdenix.swak.web.pages.ValidationExceptionHandler;

/**
 * ビジネスロジック層で発生した例外のハンドラです。
 *
 */
public class BizLogicExceptionHandler extends ValidationExceptionHandler<BizLogicException> {

	@Inject
	private MessageManager messageManager;

	@Inject
	private ExceptionMessages errorMessages;

	/**
	 * @see jp.co.ixdenix.swak.web.pages.ValidationExceptionHandler#handle(jp.co.ixdenix.swak.web.exception.ValidationException)
	 */
	@Override
	public String handle(final BizLogicException e) {

		// The context is request scoped, so the flag set here applies only to the request being
		// handled.
		SwakServletActionContext ctx = SWAKInjector.getInstance(SwakServletActionContext.class);

		ctx.setInputError(true);

		this.messageManager.restore();
		errorMessages.addAll(e.getMessages());

		if (e instanceof Forwardable) {
			return ((Forwardable) e).getForward();
		}
		return super.handle(e);
	}

}
