/*
 * Loads a Commons Chain configuration named by the servlet init parameter chainConfig, then runs
 * the servlet-standard command of the swak-web catalog on each call to process. init must run
 * before process, because process executes the command field that init fills. process wraps each
 * run in the logout checker counter and the conversation context lifecycle. Any exception is then
 * answered from its ExceptionConfig: optional logging, optional end of the conversation, the
 * configured exception actions, then a forward or redirect.
 */
package jp.co.ixdenix.swak.web.struts.chain;

import com.google.common.base.Strings;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.List;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.auth.logout.LogoutChecker;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.pages.ActionConfig;
import jp.co.ixdenix.swak.web.pages.ConfigurationException;
import jp.co.ixdenix.swak.web.pages.ExceptionConfig;
import jp.co.ixdenix.swak.web.pages.PageConfig;
import jp.co.ixdenix.swak.web.pages.Pages;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

import org.apache.commons.chain.CatalogFactory;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.config.ConfigParser;
import org.slf4j.Logger;

/**
 * Struts Chainを使用するためのRequestProcessor拡張クラス.
 */
@Singleton
public class SwakRequestProcessor {

    /**
     * Chain のカタログ名 swak-web.
     */
    protected static final String catalogName = "swak-web";
    /**
     * Chain のコマンド名 servlet-standard.
     */
    protected static final String commandName = "servlet-standard";

    /**
     * ロガー.
     */
    private static final Logger logger = LoggerFactory.getLogger(SwakRequestProcessor.class);
    /**
     * サーブレットのchainコマンドインスタンス.
     */
    private Command command;

    /**
     * サーブレットの初期化パラメータ chainConfig から Chain の設定を読み込む.
     *
     * @param servlet サーブレット
     * @throws ServletException
     */
    public void init(final HttpServlet servlet) throws ServletException {
        // Every failure in this block, including the missing-parameter ServletException thrown
        // below, is caught and wrapped again in a ServletException.
        try {
            // Hook up the standard Struts chain catalog
            String initParamName = "chainConfig";
            String chainConfig = servlet.getInitParameter(initParamName);
            if (Strings.isNullOrEmpty(chainConfig)) {
                throw new ServletException(new ConfigurationException(String.format("Servlet init param '%s' is not defined.",
                        initParamName)));
            }
            URL resource = null;
            // A value starting with '/' is first tried as a web application resource. When
            // getResource finds nothing it returns null, and the class-loader lookup below runs as
            // well.
            if (chainConfig.charAt(0) == '/') {
                resource = servlet.getServletContext().getResource(chainConfig);
            }
            if (resource == null) {
                // The thread's context class loader is preferred; when the thread has none, the
                // loader of this class is used.
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    loader = this.getClass().getClassLoader();
                }
                resource = loader.getResource(chainConfig);
            }
            // Parsing registers the catalogs declared in the file with CatalogFactory, so the
            // swak-web lookup below must come after it.
            final ConfigParser parser = new ConfigParser();
            parser.parse(resource);
        } catch (final Exception e) {
            throw new ServletException(e);
        }
        command = CatalogFactory.getInstance().getCatalog(catalogName).getCommand(commandName);
    }

    /**
     * Struts Chain の始めの Action へ forward する.
     *
     * @throws IOException
     * @throws ServletException
     */
    public void process() throws IOException, ServletException {
        // The increment is paired with the decrement in the outer finally, so the counter drops on
        // success, on exception and when processException itself throws.
        final LogoutChecker logoutChecker = SWAKInjector.getInstance(LogoutChecker.class);
        logoutChecker.increment();
        try {
            try {
                // The inner finally shuts the conversation context down before any exception
                // reaches processException.
                ConversationContext.startup();
                final Context context = SWAKInjector.getInstance(SwakServletActionContext.class);
                command.execute(context);
            } finally {
                ConversationContext.shutdown();
            }
        } catch (final Exception e) {
            // Only Exception subclasses are handled here; an Error propagates once the finally
            // blocks have run.
            processException(e);
        } finally {
            logoutChecker.decrement();
        }
    }

    /**
     * Exception 発生時の処理を行う
     *
     * @param t 発生した例外
     * @throws IOException
     * @throws ServletException
     */
    private static void processException(final Throwable t) throws IOException, ServletException {

        final SwakServletActionContext context = SWAKInjector.getInstance(SwakServletActionContext.class);
        final HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
        final HttpServletResponse response = SWAKInjector.getInstance(HttpServletResponse.class);

        // 例外処理定義を取得する
        final ExceptionConfig ec = Pages.findExceptionConfig(t);
        // 例外処理定義がない場合
        if (ec == null) {
            // With no matching ExceptionConfig, the original throwable is rethrown inside a
            // ServletException.
            throw new ServletException(t);
        }

        // ログ出力する場合
        if (ec.isLog() && !context.isExceptionHandled()) {
            // Logging is skipped when the context is already marked handled, as ExceptionHandler
            // marks it, so one exception is not logged twice.
            final String message = "SwakRequestProcessor - " + t.toString();
            // 5000 logs at trace, 10000 at debug and 20000 at info, all without the throwable;
            // 30000 logs at warn with it; any other value logs at error with it.
            switch (ec.getLogLevel().toInt()) {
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
                    logger.warn(message, t);
                    break;
                default:
                    logger.error(message, t);
                    break;
            }
        }

        // 会話コンテキストの破棄
        if (ec.isEndConversation()) {
            // The conversation is ended only if one is still active after the shutdown in process.
            if (ConversationContext.isActive()) {
                ConversationContext.endConversation();
            }
        }

        // 例外処理アクションの呼び出し
        final List<ActionConfig> actions = ec.getActionConfigs();
        // Actions run in list order. Their return values are ignored here, and any failure aborts
        // with a RuntimeException.
        if (actions != null && !actions.isEmpty()) {
            for (final ActionConfig action : actions) {
                performAction(action, t);
            }
        }

        // 遷移先をパスから指定しているか
        String uri = ec.getPath();
        // An explicit path wins; the view id is used only when no path is set, and is resolved to
        // the page's full path.
        if (uri == null) {
            // 遷移先を画面IDから指定しているか
            final String viewId = ec.getViewId();
            if (viewId != null) {
                //画面IDから画面定義を取得
                final PageConfig pageConfig = Pages.findPageConfig(viewId);
                // 画面定義が存在しない場合
                if (pageConfig == null) {
                    throw new ConfigurationException("no existed view-id " + viewId);
                }
                uri = pageConfig.getFullPath();
            }
        }

        // PRGパターンをかけるか
        final boolean redirect = ec.isRedirect();
        // With neither a path nor a view id, the throwable is rethrown as a ServletException after
        // the actions above have already run.
        if (uri == null) {
            throw new ServletException(t);
        }
        render(uri, request, response, redirect);
    }

    /**
     * 例外処理中の処理を行う
     *
     * @param action 例外処理
     * @param t      例外
     */
    private static void performAction(final ActionConfig action, final Throwable t) {
        // Invoke the specified method
        // 実行するメソッドを取得
        final Method m = action.getMethod();
        // 呼び出し先を取得
        final Object instance = Modifier.isStatic(m.getModifiers()) ? null : SWAKInjector.getInstance(action.getClazz());

        // 引数の数がおかしい場合
        final Class<?>[] argsClasses = m.getParameterTypes();
        // The method may take no parameters, or one whose type is Throwable or a subtype. A method
        // taking IOException passes this check, but invoke fails when t is not an IOException, and
        // that failure surfaces as the RuntimeException below.
        if (argsClasses.length > 1 || argsClasses.length == 1 && !Throwable.class.isAssignableFrom(argsClasses[0])) {
            throw new RuntimeException("illegal exception-action.");
        }
        // 引数を生成
        final Object[] args = new Object[argsClasses.length];
        if (argsClasses.length == 1) {
            args[0] = t;
        }

        // 処理を実行
        try {
            m.invoke(instance, args);
        } catch (final Exception e) {
            throw new RuntimeException("illegal action.", e);
        }
    }

    /**
     * 例外発生後の遷移
     *
     * @param pUri
     * @param request
     * @param response
     * @param redirect
     * @throws IOException
     * @throws ServletException
     */
    private static void render(final String pUri, final HttpServletRequest request, final HttpServletResponse response,
            final boolean redirect) throws IOException, ServletException {
        // PRGパターンでリダイレクト(redirect=true)の場合
        if (redirect) {
            // A target starting with '/' gets the context path as prefix, e.g. /app plus
            // /error.jsp gives /app/error.jsp; any other target is sent as given, through
            // encodeRedirectURL.
            response.sendRedirect(response.encodeRedirectURL(pUri.startsWith("/") ? request.getContextPath() + pUri : pUri));
        }
        else {
            // A forward passes the path unchanged to the request dispatcher.
            request.getRequestDispatcher(pUri).forward(request, response);
        }
    }

}
