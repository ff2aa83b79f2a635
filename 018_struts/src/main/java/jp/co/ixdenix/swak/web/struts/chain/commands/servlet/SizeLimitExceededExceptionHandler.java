/*
 * Handles an upload size overrun by adding a message built from the configured error code, with
 * the exception's max size as the "maxsize" argument, then leaving the result to the base
 * validation handler.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import jp.co.ixdenix.swak.util.message.MessageBuilder;
import jp.co.ixdenix.swak.web.config.SwakWebConfig;
import jp.co.ixdenix.swak.web.message.MessageManager;
import jp.co.ixdenix.swak.web.pages.ValidationExceptionHandler;

/**
 * アップロードサイズ超過を例外ハンドリングします。
 */
public class SizeLimitExceededExceptionHandler extends ValidationExceptionHandler<SizeLimitExceededException> {
	@Inject
	private MessageManager messageManager;
	@Inject
	private MessageBuilder messageBuilder;
	@Inject
	private SwakWebConfig config;
	@Override
	public String handle(SizeLimitExceededException exception) {
		Map<String, Object> msgArgs = new HashMap<String, Object>();
		msgArgs.put("maxsize",exception.getMaxSize());
		// The code is wrapped in braces so MessageBuilder treats it as a message key, not as
		// literal text.
		messageManager.addMessage(
			messageBuilder.buildMessage("{" + config.getUploadSizeLimitExceededErrorCd() + "}", msgArgs)
		);
		// The message is queued before delegating, so the base handler's result goes with it.
		return super.handle(exception);
	}
}
