/*
 * Finishes request handling by sending the result to the client, either as a JSON body for Ajax
 * requests or by forwarding, redirecting or including to a view path. For non-Ajax requests,
 * execute picks the forward (swapping in an error page for popup input errors), checks the view's
 * roles, runs the view's BEFORE actions, and applies the page number and submit-part output. It
 * then adds a conversation id to context-relative redirects, dispatches through perform, and
 * finally runs the AFTER actions. Request, response, event and message objects all come from
 * SWAKInjector, not from parameters.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.exception.BizAppException;
import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.auth.permission.PermissionManager;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.message.CombinedMessages;
import jp.co.ixdenix.swak.web.message.ExceptionMessages;
import jp.co.ixdenix.swak.web.message.MessageResolver;
import jp.co.ixdenix.swak.web.pages.ActionConfig;
import jp.co.ixdenix.swak.web.pages.PageConfig;
import jp.co.ixdenix.swak.web.pages.Pages;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.struts.config.SwakActionForward;
import jp.co.ixdenix.swak.web.struts.config.SwakRedirectActionForward;
import jp.co.ixdenix.swak.web.struts.configuration.SWAKStrutsConfig;
import jp.co.ixdenix.swak.web.ui.Event;
import jp.co.ixdenix.swak.web.ui.ajax.Response;
import jp.co.ixdenix.swak.web.ui.ajax.ResultBean;
import jp.co.ixdenix.swak.web.upload.MultipartRequestHandler;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.slf4j.Logger;

public class PerformForward extends SwakActionCommand {

    /**
     * Resolved once when the class loads; getIconPath uses it for every message icon.
     */
    private static final MessageResolver MESSAGE_RESOLVER = SWAKInjector.getInstance(MessageResolver.class);

    private static final Logger log = LoggerFactory.getLogger(PerformForward.class);

    /*
     * (非 Javadoc)
     * @see
     * jp.co.ixdenix.swak.web.struts.chain.commands.servlet.SwakActionCommand
     * #execute(jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext)
     */
    @Override
    public boolean execute(final SwakServletActionContext actionContext) throws Exception {

        // The event describes the current submission; its type and submit part decide the popup
        // error page and the submit-part output below.
        final Event event = SWAKInjector.getInstance(Event.class);

        // Ajax requests get a JSON body written directly, so no forward, role check or page action
        // runs for them.
        if (actionContext.isAjax()) {
            renderAjaxResponse(actionContext);
            return false;
        }

        SwakActionForward forwardConfig;
        // An input error in a popup window never returns to the popup's normal view. A
        // BizAppException is built with the configured popup error code, its message is queued in
        // ExceptionMessages, and the exception's mapped page becomes the target.
        if (actionContext.isInputError() && event.getType().equals(Event.EventType.WINDOW_POPUP)) {

            final BizAppException ex =
                    new BizAppException(SWAKStrutsConfig.instance.getPopupParameterErrorCd(), new String[0]);

            final ExceptionMessages exceptionMessages = SWAKInjector.getInstance(ExceptionMessages.class);
            exceptionMessages.add(new Message(0, ex.getMessage(), null, -1, null, null));

            forwardConfig =
                    new SwakActionForward(Pages.findPageConfig(Pages.findExceptionConfig(ex).getViewId()).getFullPath());
        }
        else {
            forwardConfig = actionContext.getForwardConfig();
        }

        // With no forward to follow there is nothing to dispatch, so the command ends without
        // running any action.
        if (forwardConfig == null) {
            return false;
        }

        String viewId = Pages.extractViewId(forwardConfig.getPath());
        ActionConfig[] actions = null;

        if (viewId != null) {
            PageConfig pageConfig = Pages.findPageConfig(viewId);
            if (pageConfig != null) {

                // The role check runs before any BEFORE action, so an action is never executed for
                // a view the user may not open.
                String[] roles = Pages.findRoles(viewId);
                if (roles != null) {
                    PermissionManager.instance().inspect(roles);
                }
                actions = Pages.findActionConfigs(viewId);
            }
        }

        // actions stays null when the path maps to no view or page, and then both the BEFORE and
        // AFTER steps are skipped.
        if (actions != null && actions.length != 0) {

            preForward(actions);
        }

        // アクションコマンドからページNoの指定があれば適用する。
        if ((forwardConfig.getPage() != -1) && (actionContext.getUIBean() != null)) {
            actionContext.getUIBean().setPageNo(forwardConfig.getPage());
        }

        // サブミット部品があれば出力情報を処理する。
        if ((event.getSubmitPart() != null) && (actionContext.getUIBean() != null)) {
            event.getSubmitPart().getOutput(actionContext.getUIBean().getPageNo());
        }

        // This must come after the page-action steps and before perform, so the conversation id is
        // in the URL that is actually sent.
        forwardConfig = procescsForward(forwardConfig);

        perform(forwardConfig);

        // AFTER actions run only once the dispatch has returned, so they see the response as it
        // was forwarded or included.
        if (actions != null && actions.length != 0) {

            postForward(actions);
        }

        // Every path through execute returns false.
        return false;

    }

    /**
     * <p>
     * フォワード/リダイレクトします。
     * </p>
     *
     * @param forwardConfig {@link SwakActionForward}
     * @throws Exception 実行エラー時
     */
    protected void perform(final SwakActionForward forwardConfig) throws Exception {

        String uri = forwardConfig.getPath();
        if (uri == null) {
            throw new IllegalArgumentException("The path of an SwakActionForward cannot be null");
        }

        final ServletContext servletContext = SWAKInjector.getInstance(ServletContext.class);
        final HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
        final HttpServletResponse response = SWAKInjector.getInstance(HttpServletResponse.class);

        // コミット済み かつ 非リダイレクト
        if (response.isCommitted() && !forwardConfig.isRedirect()) {

            handleAsInclude(uri, servletContext, request, response);
        }
        else if (forwardConfig.isRedirect()) {

            handleAsRedirect(uri, request, response);
        }
        else {

            handleAsForward(uri, servletContext, request, response);
        }

        // Runs after each of the three dispatch kinds; it does not run if the dispatch throws.
        rollbackMultipartRequestHandler();
    }

    /**
     * フォワードします。
     *
     * @param uri フォワード先uri
     * @param servletContext サーブレットコンテキスト
     * @param request サーブレットリクエスト
     * @param response サーブレットレスポンス
     * @throws ServletException 実行エラー時
     * @throws IOException 実行エラー時
     */
    private void handleAsForward(final String uri, final ServletContext servletContext,
            final HttpServletRequest request, final HttpServletResponse response) throws ServletException,
            IOException {
        log.trace("▽ PerformForward#handleAsForward({})", uri);
        // The nesting level is raised before the dispatch and lowered in finally, so trace
        // indentation stays balanced even when the target throws.
        TraceInterceptor.incrementNestingLevel();
        try {

            final RequestDispatcher rd = servletContext.getRequestDispatcher(uri);
            rd.forward(request, response);

        }
        finally {
            TraceInterceptor.decrementNestingLevel();
            log.trace("△ PerformForward#handleAsForward");
        }
    }

    /**
     * リダイレクトします。
     *
     * @param pUri リダイレクトuri
     * @param request サーブレットリクエスト
     * @param response サーブレットレスポンス
     * @throws IOException 実行エラー時
     */
    private void handleAsRedirect(final String pUri, final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {
        log.trace("▽ PerformForward#handleAsRedirect({})", pUri);
        TraceInterceptor.incrementNestingLevel();
        try {

            // Only paths starting with "/" get the context path, for example "/menu.do" under
            // context "/app" becomes "/app/menu.do". Any other URI is sent as given, after
            // encodeRedirectURL.
            final String uri = (pUri.startsWith("/") ? request.getContextPath() + pUri : pUri);
            response.sendRedirect(response.encodeRedirectURL(uri));

        }
        finally {
            TraceInterceptor.decrementNestingLevel();
            log.trace("△ PerformForward#handleAsRedirect");
        }
    }

    /**
     * 指定したURIに対してリクエストディスパッチャ<code>include</code> メソッドを呼び出します。
     *
     * @param uri ディスパッチ先URI
     * @param servletContext Servlet Context
     * @param request HTTP request
     * @param response HTTP response
     * @throws ServletException when thrown by the servlet being called.
     * @throws IOException when thrown by the servlet being called.
     */
    private void handleAsInclude(final String uri, final ServletContext servletContext, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, ServletException {
        log.trace("▽ PerformForward#handleAsInclude({})", uri);
        TraceInterceptor.incrementNestingLevel();
        try {

            RequestDispatcher rd = servletContext.getRequestDispatcher(uri);
            // With no dispatcher for the URI, the client gets a 500 error naming the URI, and
            // nothing is thrown.
            if (rd == null) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error getting RequestDispatcher for "
                        + uri);
                return;
            }
            rd.include(request, response);
        }
        finally {
            TraceInterceptor.decrementNestingLevel();
            log.trace("△ PerformForward#handleAsInclude");
        }
    }

    /**
     * PreForwardの処理を行います。
     *
     * @param actions アクションConfig
     * @throws Exception 実行エラー時
     */
    protected void preForward(final ActionConfig[] actions) throws Exception {

        // Actions run in array order, and only those with BEFORE timing; postForward applies the
        // same loop to AFTER timing.
        for (ActionConfig action : actions) {

            if (action.getTiming() == ActionConfig.Timing.BEFORE) {
                performAction(action);
            }

        }

    }

    /**
     * PostForwardの処理を実行します。
     *
     * @param actions アクションConfig
     * @throws Exception 実行エラー時
     */
    protected void postForward(final ActionConfig[] actions) throws Exception {

        for (ActionConfig action : actions) {

            if (action.getTiming() == ActionConfig.Timing.AFTER) {
                performAction(action);
            }

        }

    }

    /**
     * アクションの処理を実行します。
     *
     * @param action アクションConfig
     * @throws Exception 実行エラー時
     */
    protected void performAction(final ActionConfig action) throws Exception {

        final Method m = action.getMethod();
        // Static action methods are invoked with no receiver; any other method is called on an
        // instance of the action's class from SWAKInjector. The method takes no arguments, and
        // Method.invoke wraps any exception it throws in InvocationTargetException.
        final Object instance = (Modifier.isStatic(m.getModifiers()) ? null : SWAKInjector.getInstance(action
                .getClazz()));
        m.invoke(instance);

    }

    /**
     * {@link ConversationContext}の状態に応じてリダイレクトの処理を実行します。
     *
     * @param forwardConfig {@link SwakActionForward}
     */
    private SwakActionForward procescsForward(final SwakActionForward forwardConfig) {
        // Only context-relative redirects get the conversation id. A plain forward, or a
        // SwakRedirectActionForward that is not marked propagated, is returned unchanged, and so
        // is any forward when no long-running conversation id exists.
        if (forwardConfig.isRedirect() && forwardConfig.getPath().startsWith("/")) {
            if (!(forwardConfig instanceof SwakRedirectActionForward)
                    || ((SwakRedirectActionForward) forwardConfig).isPropagated()) {
                if (ConversationContext.isActive()) {
                    final String cid = ConversationContext.getLongRunningConversationId();
                    if (cid != null) {
                        final String uri = forwardConfig.getPath();
                        StringBuilder newUri = new StringBuilder();
                        newUri.append(uri);
                        // The path already contains a query here, so the id is appended with "&".
                        // For example "/list.do?x=1" becomes "/list.do?x=1&" + letter + "=" + cid,
                        // while "/list.do" gets "?" instead. The new forward is always a redirect.
                        if (uri.indexOf("?") > 0) {
                            newUri.append("&");
                        }
                        else {
                            newUri.append("?");
                        }
                        newUri.append(ConversationContext.getConversationIdLetter());
                        newUri.append("=").append(cid);
                        return new SwakActionForward(newUri.toString(), true);
                    }
                }
            }
        }
        return forwardConfig;
    }

    /**
     * ROLLBACK MultipartRequestHandler
     */
    private void rollbackMultipartRequestHandler() {

        final MultipartRequestHandler multipartRequestHandler = SWAKInjector
                .getInstance(MultipartRequestHandler.class);

        if (multipartRequestHandler != null) {
            multipartRequestHandler.rollback();
        }

    }

    private void renderAjaxResponse(final SwakServletActionContext ac) throws JSONException, IOException {

        final Response resp = new Response();

        final CombinedMessages messages = SWAKInjector.getInstance(CombinedMessages.class);
        // Each queued message becomes a text-and-icon pair; the icon path includes the context
        // path.
        if (messages != null && !messages.isEmpty()) { // エラーメッセージ
            final List<Response.Message> msgList = new ArrayList<Response.Message>(messages.size());
            final String cp = ac.getRequest().getContextPath();
            for (Message sam : messages) {
                msgList.add(new Response.Message(sam.toString(), getIconPath(cp, sam)));
            }
            resp.setMessages(msgList.toArray(new Response.Message[msgList.size()]));
        }

        final boolean inputError = ac.isInputError();

        // Code "0" means no exception and no input error; the ResultBean that the action stored as
        // a request attribute, if any, becomes the result.
        if (ac.getException() == null && !inputError) {

            resp.setCode("0");
            final ResultBean resultBean = (ResultBean) ac.getRequest().getAttribute(ResultBean.ATTR_KEY);
            if (resultBean != null) {
                resp.setResult(resultBean);
            }
        }
        else {
            resp.setCode("1");
            if (inputError) {

                // The error item ids of each message's items, keyed by the message's row number,
                // are gathered into a HashSet. Duplicates collapse and their order is not kept.
                final Set<String> errorItems =
                        Sets.newHashSet(Iterables.concat(Iterables.transform(messages,
                                new Function<Message, Iterable<String>>() {

                                    @Override
                                    public Iterable<String> apply(final Message message) {
                                        return Iterables.transform(Arrays.asList(message.getItems()),
                                                new Function<Item, String>() {
                                                    @Override
                                                    public String apply(final Item item) {
                                                        return item.getErrorItemId(message.getRowNo());
                                                    }
                                                });
                                    }
                                })));

                if (errorItems != null && !errorItems.isEmpty()) {
                    resp.setErrorItems(errorItems.toArray(new String[errorItems.size()]));
                }
            }
            else {
                Response.Message[] ms = resp.getMessages();
                // A failure caused by an exception always returns at least one message; the fixed
                // fallback text is used when no message was queued.
                if (ms == null || ms.length == 0) {
                    ms = new Response.Message[] { new Response.Message("予期しないエラー。", null) };
                    resp.setMessages(ms);
                }
            }
        }

        final HttpServletResponse httpResp = ac.getResponse();
        // The JSON-encoded Response is printed as the whole body with a text/json, UTF-8 content
        // type.
        httpResp.setContentType("text/json; charset=UTF-8");
        httpResp.getWriter().println(JSON.encode(resp));
    }

    private String getIconPath(final String cp, final Message message) {
        String messageId = message.getMessageId();
        StringBuilder results = new StringBuilder();
        results.append(cp);
        // A message without an id is treated as a validation message and gets the general
        // validation icon; any other message gets the icon resolved from its id.
        if (messageId == null) {
            results.append(MESSAGE_RESOLVER.getValidationIconResource());
        }
        else {
            results.append(MESSAGE_RESOLVER.getIconResource(messageId));
        }
        return results.toString();
    }

}
