/*
 * Turns the exception stored on the action context into a forward configuration, guided by the
 * ExceptionConfig that Pages finds for it. It optionally logs the exception and ends the
 * conversation, marks the exception handled, and runs the configured exception actions. A String
 * returned by an action selects a named forward and wins over the configured path or view id.
 * Otherwise a path or view id gives a plain or redirect forward, and with neither the chain ends.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.pages.ActionConfig;
import jp.co.ixdenix.swak.web.pages.ConfigurationException;
import jp.co.ixdenix.swak.web.pages.ExceptionConfig;
import jp.co.ixdenix.swak.web.pages.PageConfig;
import jp.co.ixdenix.swak.web.pages.Pages;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.struts.config.SwakActionForward;
import jp.co.ixdenix.swak.web.struts.config.SwakRedirectActionForward;

import org.slf4j.Logger;

/**
 * 例外処理を実行するコマンド.
 */
public class ExceptionHandler extends SwakActionCommand {

    /**
     * ロガー.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExceptionHandler.class);

    @Override
    protected boolean execute(final SwakServletActionContext actionCtx) throws Exception {
        Throwable exception = actionCtx.getException();
        // One level of InvocationTargetException is unwrapped, so the configuration is matched
        // against the cause and not the wrapper.
        if (exception instanceof InvocationTargetException) {
            exception = ((InvocationTargetException) exception).getTargetException();
        }

        // 定義を取得する
        final ExceptionConfig ec = Pages.findExceptionConfig(exception);
        if (ec == null) {
            // With no configuration, the exception is rethrown wrapped in a plain Exception.
            throw new Exception(exception);
        }

        // ロギングする
        if (ec.isLog()) {
            final String message = "ExceptionHandler - " + exception.toString();
            // Integer.MIN_VALUE and 40000 log at error with the throwable, and 30000 at warn with
            // it. 20000, 10000 and 5000 log at info, debug and trace without it, and any other
            // value logs nothing.
            switch (ec.getLogLevel().toInt()) {
                case Integer.MIN_VALUE:
                    logger.error(message, exception);
                    break;
                case 5000:
                    logger.trace(message);
                    break;
                case 10000:
                    logger.debug(message);
                    break;
                case 20000:
                    logger.info(message);
                    break;
                case 30000:
                    logger.warn(message, exception);
                    break;
                case 40000:
                    logger.error(message, exception);
                    break;
                default:
                    break;
            }
        }

        // 会話コンテキストを無効にする
        if (ec.isEndConversation()) {
            ConversationContext.endConversation();
        }

        // Marking the exception handled makes SwakRequestProcessor skip its own logging if the
        // exception reaches it later.
        actionCtx.setExceptionHandled(true);
        String forwardName = null;

        // 例外処理アクションを実行し、文字列が返れば遷移名とする
        final List<ActionConfig> actions = ec.getActionConfigs();
        if (actions != null && !actions.isEmpty()) {
            for (final ActionConfig action : actions) {
                final Object rtn = performAction(action, exception);
                // Each String result overwrites the previous one, while null and non-String
                // results leave it as it is. The results "retry", null give "retry".
                if (rtn != null && rtn instanceof String) {
                    forwardName = (String) rtn;
                }
            }
        }

        if (forwardName != null) {
            final SwakActionConfig actionConfig = SWAKInjector.getInstance(SwakActionConfig.class);
            // The reserved name _INPUT_ forwards back to the action's input; any other name is
            // looked up among the action's forwards.
            if ("_INPUT_".equals(forwardName)) {
                actionCtx.setForwardConfig(new SwakActionForward(actionConfig.getInput()));
            } else {
                actionCtx.setForwardConfig(actionConfig.findForwardConfig(forwardName));
            }
            return false;
        }

        String uri = ec.getPath();
        if (uri == null) {
            // 画面IDの指定があったら画面定義からpathに変換する
            final String viewId = ec.getViewId();
            if (viewId != null) {
                final PageConfig pageConfig = Pages.findPageConfig(viewId);
                if (pageConfig == null) {
                    throw new ConfigurationException("no existed view-id " + viewId);
                }
                uri = pageConfig.getFullPath();
            }
        }

        // The same uri becomes a redirect forward when ec.isRedirect is set, and a plain forward
        // otherwise.
        if (uri != null) {
            actionCtx.setForwardConfig((ec.isRedirect()) ? new SwakRedirectActionForward(uri) : new SwakActionForward(uri));
            return false;
        }

        // 遷移先が決まらない場合はチェーンを終了する
        return true;
    }

    /**
     * <pre>
     * Invoke the Method specified by the supplied
     * {@link ActionConfig} instance.
     * </pre>
     *
     * @param action Current action configuration
     * @param t      The Throwable being handled.
     */
    private static Object performAction(final ActionConfig action, final Throwable t) {
        // Invoke the specified method
        final Method m = action.getMethod();
        // static でなければインスタンスはinjectorで解決される
        final Object instance = Modifier.isStatic(m.getModifiers()) ? null : SWAKInjector.getInstance(action.getClazz());

        final Class<?>[] argsClasses = m.getParameterTypes();
        if (argsClasses.length > 1 || argsClasses.length == 1 && !Throwable.class.isAssignableFrom(argsClasses[0])) {
            // Accepts only no parameters or one parameter of type Throwable or a subtype; the
            // handled exception is attached as the cause.
            throw new RuntimeException("illegal exception-action.", t);
        }
        final Object[] args = new Object[argsClasses.length];
        if (argsClasses.length == 1) {
            args[0] = t;
        }

        try {
            // The method's result is returned, and execute uses it as a forward name when it is a
            // String. A static method is invoked with a null target.
            return m.invoke(instance, args);
        } catch (final IllegalAccessException | IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (final InvocationTargetException e) {
            // The action's own exception is unwrapped and rethrown inside a RuntimeException.
            throw new RuntimeException(e.getTargetException());
        }
    }

}
