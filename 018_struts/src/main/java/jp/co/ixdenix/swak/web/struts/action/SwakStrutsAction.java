/*
 * Runs one request's event handler on an injected action instance, invoking annotated setup,
 * exception, terminate and finalize hooks around it, and returns the forward config named by the
 * handler's String result. The handler and its action class come from the injected provider, and
 * the outcome is recorded twice: in the request log properties as a result code and forward name,
 * and as begin and end access-log entries. Before the handler runs, the context's UI bean is
 * backed up. On success the backup is dropped; when a BizLogicException escapes, the bean's
 * properties and DataSource lists are copied back from the backup by reflection.
 */
package jp.co.ixdenix.swak.web.struts.action;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.servlet.RequestScoped;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.persistence.OptimisticLockException;

import jp.co.ixdenix.swak.auth.AuthorizationException;
import jp.co.ixdenix.swak.bizinfr.exception.BizAppException;
import jp.co.ixdenix.swak.bizinfr.exception.BizLogicException;
import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.accesslog.LogContents;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.exception.InvalidMethodException;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.util.ExceptionUtil;
import jp.co.ixdenix.swak.db.exception.DuplicatedKeyException;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.annotation.BizAppExceptionTerminate;
import jp.co.ixdenix.swak.web.annotation.BizAppFinalize;
import jp.co.ixdenix.swak.web.annotation.BizAppSetup;
import jp.co.ixdenix.swak.web.annotation.BizAppTerminate;
import jp.co.ixdenix.swak.web.aop.UiBeanLogger;
import jp.co.ixdenix.swak.web.aop.UiBeanLoggingHandler;
import jp.co.ixdenix.swak.web.config.annotations.UIBean;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationMulitPostException;
import jp.co.ixdenix.swak.web.filter.RequestLogFilter;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.struts.config.SwakActionForward;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;

/**
 * Strutsの{@link org.apache.struts.action.Action}の代替クラス。<br>
 * これが各リクエストのエントリーポイントとなる。
 */
@RequestScoped
public class SwakStrutsAction {

    /**
     * Static and shared by the static helpers below, which use it for trace and warn output.
     */
    @Inject
    private static Logger logger;

    /**
     * Supplies the action class, the handler Method and the event name; the access-log callbacks
     * read it again when they build their text.
     */
    @Inject
    private ActionProvider actionPrivider;

    /**
     * Resolves the handler's returned forward name into a SwakActionForward at the end of execute.
     */
    @Inject
    private SwakActionConfig actionConfig;

    /**
     * アクションを実行します。<br>
     * 本処理は、StrutsのActionMappingで設定されたActionの代替となります。
     * @param context {@link SwakServletActionContext}
     * @return {@link SwakActionForward}
     * @throws Exception
     */
    public SwakActionForward execute(SwakServletActionContext context) throws Exception {
        Class<?> actionClass = actionPrivider.getActionClass();
        Method handlerMethod = actionPrivider.getEventHandlerMethod();
        // The handler Method is invoked on this injector-built instance, and the lifecycle hooks
        // are looked up on actionClass, not on the instance's runtime class.
        Object action = SWAKInjector.getInstance(actionClass);
        String forwardName = null;
        RequestLogFilter.RequestLogProps props = SWAKInjector.getInstance(RequestLogFilter.RequestLogProps.class);

        // The nesting increment here and the decrement in the outer finally are both guarded by
        // the debug check, so they only happen as a pair when debug stays enabled for the whole
        // call.
        if (logger.isDebugEnabled()) {
            logger.debug("▽ {}#{} 実行",
                    new Object[] { actionClass.getSimpleName(), actionPrivider.getEventName() });
            TraceInterceptor.incrementNestingLevel();
        }
        Exception exception = null;
        // The backup is taken before any hook runs, so a BizLogicException can restore the bean to
        // its state from before setup and handler changed it.
        context.setUIBeanBackUpForBiglogic(context.getUIBean());
        try {

            // exception is still null here, so the begin entry logs the event name and a UI bean
            // snapshot.
            accessLog(AccessLog.ActionBegin, actionPrivider, exception);
            // Stays true on success and on BizLogicException, so @BizAppTerminate runs in those
            // cases and is skipped for any other failure.
            boolean callTerminate = true;
            try {
                // Setup runs first; a throw from it skips the handler, and because
                // callMethodIfExists unwraps InvocationTargetException, it reaches the outer
                // catches directly.
                try {
                    // @BizAppSetup
                    callMethodIfExists(actionClass, BizAppSetup.class, action, null);
                    // The handler's return value is cast to String and used as the forward name; a
                    // null return makes execute return null.
                    try {
                        // イベントハンドラ実行
                        forwardName = (String) handlerMethod.invoke(action);
                        props.setResultCode(RequestLogFilter.RequestResultCode.Normal);
                        props.setForwardName("ForwardName:" + forwardName);
                        // 正常終了時はBizLogic用のUiBeanバックアップを破棄する
                        context.removeUIBeanBackUpForBiglogic();
                    } catch (InvocationTargetException e) {
                        // 例外処理
                        try {
                            // Rethrowing the cause lets the catch below classify the handler's own
                            // exception instead of the reflective wrapper.
                            throw e.getCause();
                        } catch (Throwable ex) {
                            try {
                                // BizLogicException以外
                                if (!(ex.getClass().equals(BizLogicException.class))) {
                                    props.setResultCode(RequestLogFilter.RequestResultCode.AppException);
                                    props.setForwardName("Exception:BizAppException");
                                    // The first match in the order authorization, optimistic lock,
                                    // duplicated key, multi-post wins; for example, a cause that
                                    // contains both an AuthorizationException and a
                                    // DuplicatedKeyException is recorded as
                                    // AuthorizationException.
                                    if (ExceptionUtil.contains(ex, AuthorizationException.class)) {
                                        props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
                                        props.setForwardName("Exception:AuthorizationException");
                                    } else {
                                        if(ExceptionUtil.contains(ex, OptimisticLockException.class)){
                                            props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
                                            props.setForwardName("Exception:OptimisticLockException");
                                        } else {
                                            if(ExceptionUtil.contains(ex, DuplicatedKeyException.class)){
                                                props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
                                                props.setForwardName("Exception:DuplicatedKeyException");
                                            } else {
                                                if(ExceptionUtil.contains(ex, ConversationMulitPostException.class)){
                                                    props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
                                                    props.setForwardName("Exception:ConversationMulitPostException");
                                                }
                                            }                                            
                                        }
                                    }
                                    // The hook receives the unwrapped exception, so an annotated
                                    // method here must take one parameter that accepts it;
                                    // Method.invoke rejects a zero-parameter method.
                                    callMethodIfExists(actionClass, BizAppExceptionTerminate.class, action, ex);
                                }
                            } catch (Throwable t) {
                                // A failure inside the exception hook is only logged; the
                                // handler's exception is still rethrown below.
                                props.setResultCode(RequestLogFilter.RequestResultCode.SystemError);
                                logger.error("例外時終了処理内でエラーが発生しました", t);
                            }
                            throw ex;
                        }
                    }

                } catch (BizLogicException e) {
                    // The restore runs only while a backup exists and removes it afterwards, so it
                    // happens once per request.
                    props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
                    props.setForwardName("Exception:BizLogicException");
                    try {
                        if (context.getUIBeanBackUpForBiglogic() != null) {
                            PropertyUtils.copyProperties(context.getUIBean(), context.getUIBeanBackUpForBiglogic());
                            copyUiBeanDataSource(context.getUIBean(), context.getUIBeanBackUpForBiglogic());
                            context.removeUIBeanBackUpForBiglogic();
                        }
                    } catch (Exception ex) {
                        throw new BizAppException(ex, "UiBeanの復元に失敗しました。(BizLogic用UiBean)", new String[] {});
                    }
                    // exception is set after the restore, so the end access entry sees it; if the
                    // restore itself fails, the BizAppException thrown from this catch goes
                    // straight to the finally blocks and exception stays unset.
                    exception = e;
                    throw e;
                } catch (Exception e) {
                    // Checked and runtime exceptions other than BizLogicException are rethrown
                    // unchanged, keeping any result code set in the handler branch above.
                    exception = e;
                    callTerminate = false;
                    throw e;
                } catch (Throwable t) {
                    // Errors and other non-Exception throwables are wrapped, because execute
                    // declares only Exception.
                    props.setResultCode(RequestLogFilter.RequestResultCode.SystemError);
                    callTerminate = false;
                    exception = new Exception(t);
                    throw exception;
                } finally {
                    // An exception thrown by the terminate hook replaces whatever exception was
                    // already propagating.
                    if (callTerminate) {
                        try {
                            // @BizAppTerminate
                            callMethodIfExists(actionClass, BizAppTerminate.class, action, null);
                        } catch (Throwable e) {
                            // 終了処理内で発生した例外はExceptionとして送出
                            throw new Exception(e);
                        }
                    }
                }
            } finally {
                // Finalize runs after terminate on every path, including when setup failed, and a
                // throw from it also replaces any pending exception.
                try {
                    // @BizAppFinalize
                    callMethodIfExists(actionClass, BizAppFinalize.class, action, null);
                } catch (Throwable e) {
                    // 終了処理内で発生した例外はExceptionとして送出
                    throw new Exception(e);
                }
            }

            // 共通処理の終了

        } finally {
            // Runs even when a hook failed; the captured exception decides whether the end entry
            // shows the event name or the exception text.
            accessLog(AccessLog.ActionEnd, actionPrivider, exception);
            if (logger.isDebugEnabled()) {
                TraceInterceptor.decrementNestingLevel();
                logger.debug("△ {}#{} 終了 (forwardName={})",
                        new Object[] { actionClass.getSimpleName(), actionPrivider.getEventName(), forwardName });
            }
        }

        // Checked before the lookup so that findForwardConfig is never called with null.
        if (forwardName == null) {
            return null;
        }

        // Only reached when every hook and the handler finished without throwing.
        return actionConfig.findForwardConfig(forwardName);
    }

    /**
     * 処理を開始・修了する指定のアノテーションが付加されたメソッドが存在する場合、メソッドを呼び出す。
     * @param pClass 呼び出し対象のクラス
     * @param annotation 呼び出し対象のメソッドに付加されたアノテーション
     * @param pInstance 呼び出しインスタンス
     * @param ex 呼び出し先メソッドに渡す例外。渡さない場合はnull
     * @throws Throwable メソッド呼び出し先例外
     */
    private static void callMethodIfExists(Class<?> pClass,
        Class<? extends Annotation> annotation, Object pInstance, Throwable ex) throws Throwable {
        boolean methodNotFound = true;
        // Only methods declared directly on pClass are scanned, not inherited ones; each annotated
        // method found is invoked, in the order getDeclaredMethods returns them.
        for (Method method : pClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                // Signature checks run before any invocation, so a badly declared hook fails with
                // InvalidMethodException instead of being called.
                if (!method.getReturnType().equals(void.class)) {
                    throw new InvalidMethodException(method, "@" + annotation.getSimpleName()
                            + " annotated method return type must be 'void'.");
                }
                // The parameter count is checked only when no exception is passed; when ex is
                // given, a mismatched signature is rejected by Method.invoke itself.
                if (null == ex && method.getParameterTypes().length > 0) {
                    throw new InvalidMethodException(method, "@" + annotation.getSimpleName()
                            + " annotated method should have no parameters.");
                }

                // The original flag is kept so the finally block can restore it after invoking a
                // private or protected hook.
                boolean accessible = method.isAccessible();
                try {
                    methodNotFound = false;
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }

                    if (null != ex) {
                        // Each matching method receives the same exception object.
                        method.invoke(pInstance, ex);
                    } else {
                        method.invoke(pInstance);
                    }

                } catch (InvocationTargetException e) {
                    // The cause is rethrown so callers see the hook's own exception rather than
                    // the reflective wrapper.
                    throw e.getCause();
                } finally {
                    if (method.isAccessible() != accessible) {
                        method.setAccessible(accessible);
                    }
                }
            }
        }
        // A missing hook is not an error; it only writes a trace line.
        if (methodNotFound) {
            logger.trace("@{} annotated method is not found. Invocation skipped.", annotation
                    .getSimpleName());
        }
    }

    /**
     * ログ出力を行う。<br>
     *
     * @param log ログ出力対象のログ種別を指定します。
     * @param actionProvider アクション情報を指定します。
     * @param exception 例外情報を指定します。例外発生時以外はnullを指定します。
     */
    private static void accessLog(AccessLog<?> log, final ActionProvider actionProvider, final Exception exception) {
        // The anonymous LogContents captures actionProvider and exception, so its text is built
        // from the values passed in at this call.
        log.log(new LogContents() {
            public String toLog() {
                String logContent;
                if (exception == null) {
                    logContent = actionProvider.getEventName();
                } else {
                    // An InvocationTargetException is reported by its cause; for example, an
                    // IllegalStateException with message "bad" yields "IllegalStateException:
                    // bad", and an empty or null message yields just the class name.
                    Throwable t = exception instanceof InvocationTargetException ? exception.getCause() : exception;
                    logContent =
                            t.getClass().getSimpleName()
                                    + (Strings.isNullOrEmpty(t.getMessage()) ? "" : ": " + t.getMessage());
                }
                return logContent;
            }

            public List<String> toDetails() {
                List<String> details;
                if (exception == null) {
                    details = snapshotUiBean(actionProvider.getActionClass());
                } else {
                    Throwable t = exception instanceof InvocationTargetException ? exception.getCause() : exception;
                    // Checked with instanceof, so BizLogicException and its subclasses log no
                    // details, while other exceptions log a stack trace.
                    if (t instanceof BizLogicException) {
                        details = null;
                    } else {
                        details = AccessLog.stackTrace(t);
                    }

                }
                return details;
            }
        });
    }

    /**
     * UIBeanのスナップショットを取得する。<br>
     * 
     * @param actionClass アクション実装クラス
     * @return UIBeanのスナップショット文字列。UIBeanが存在しない場合はnullを返す。
     */
    static List<String> snapshotUiBean(Class<?> actionClass) {
        // Actions without @UIBean have no snapshot, and the access entry then carries null
        // details.
        if (!actionClass.isAnnotationPresent(UIBean.class)) {
            return null;
        }

        // The bean instance comes from the injector by the class named in the annotation, not from
        // the request context.
        Class<?> uiBeanClass = actionClass.getAnnotation(UIBean.class).beanClass();
        Object uiBean = SWAKInjector.getInstance(uiBeanClass);
        try {
            if (uiBean == null) {
                return null;
            } else {
                return snapshotUiBean(uiBean);
            }
        } catch (Exception e) {
            // Snapshot failures are logged and swallowed, so a bad bean getter cannot fail the
            // access log or the request.
            logger.warn("error while gettting the snapshot of uibean.", e);
            return null;
        }

    }

    private static List<String> snapshotUiBean(Object uiBean) throws IllegalAccessException,
            InvocationTargetException {
        // A linked list keeps the lines in the order UiBeanLogger emits them.
        final List<String> snapshot = Lists.newLinkedList();
        UiBeanLogger.logUiBean(uiBean, new UiBeanLoggingHandler() {

            /** {}を検索するための正規表現パターン */
            private final Pattern placeHolderPattern = Pattern.compile("\\{\\}");

            public void preprocess(Iterable<PropertyDescriptor> props) {
                // nothing to do
            }

            // Each "{}" is replaced in order by the next value; for example, format "{} = {}" with
            // values "name" and null gives "name = (null)". The values array needs at least as
            // many entries as placeholders.
            public void log(String format, Object... values) {
                int index = 0;
                StringBuffer sb = new StringBuffer();
                Matcher mat = placeHolderPattern.matcher(format);
                while (mat.find()) {
                    Object value = values[index];
                    // quoteReplacement makes "$" and "\" in a value print literally instead of
                    // being read as group references.
                    mat.appendReplacement(sb,
                            (value == null) ? "(null)" : Matcher.quoteReplacement(value.toString()));
                    index++;
                }
                mat.appendTail(sb);
                snapshot.add(sb.toString());
            }

            public String getPropName(PropertyDescriptor prop) {
                // Returning null for names that AccessLog.isExclude matches keeps those properties
                // out of the snapshot.
                if (AccessLog.isExclude(prop.getName())) {
                    return null;
                } else {
                    return prop.getName();
                }
            }

            public int getLimitOfDataSourceList() {
                return -1;
            }
        });
        return snapshot;
    }
    
    /**
     * Copies each DataSource's items and page number from orig back into dest; reflection failures
     * become a BizAppException.
     */
    private void copyUiBeanDataSource(Object dest, Object orig) {
        try {
            //　子クラス
            Field[] fields =  orig.getClass().getDeclaredFields();
            for(Field field : fields){
                String type = field.getType().getName();
                // The field type is matched by exact class name, so fields declared with a
                // subclass or an interface of DataSource are not copied.
                if ("jp.co.ixdenix.swak.web.ui.DataSource".equals(type)) {
                    // DataSourceListのバックアップ
                    List<Serializable> listDs = getDataSourceList(field, orig);
                    if(null != listDs){
                        // The setter name keeps the field name's first letter, uppercased, and the
                        // rest of the name with "DataSource" removed; for example, field
                        // "userListDataSource" gives "userList", then "serList", then
                        // "setUserList".
                        String methodName = "set" + field.getName().substring(0, 1).toUpperCase()
                                + field.getName().replace("DataSource", "").substring(1);
                        // The setter must be declared on dest's own class with a single List
                        // parameter; getDeclaredMethod does not search superclasses.
                        Method method = dest.getClass().getDeclaredMethod(methodName, List.class);
                        method.invoke(dest, listDs);
                        
                        // pageNo is read through its toString form, so it must print as a plain
                        // integer.
                        Field pageNoField = field.get(orig).getClass().getDeclaredField("pageNo");
                        pageNoField.setAccessible(true);
                        Integer methodPage = Integer.valueOf(pageNoField.get(field.get(orig)).toString());
                        
                        Field destField = dest.getClass().getDeclaredField(field.getName());
                        destField.setAccessible(true);
                        // The page number is applied after the list setter, to the DataSource
                        // object that dest's field holds at that moment.
                        Method methodPageDect = destField.get(dest).getClass().getMethod("setPageNo", int.class);
                        methodPageDect.invoke(destField.get(dest), methodPage);
                    }
                }
            }
            //　親クラス
            fields =  orig.getClass().getSuperclass().getDeclaredFields();
            // Only the direct superclass is scanned, so DataSource fields declared two or more
            // levels up are not restored.
            for(Field field : fields){
                String type = field.getType().getName();
                if ("jp.co.ixdenix.swak.web.ui.DataSource".equals(type)) {
                    // DataSourceListのバックアップ
                    List<Serializable> listDs = getDataSourceList(field, orig);
                    if(null != listDs){
                        String methodName = "set" + field.getName().substring(0, 1).toUpperCase()
                                + field.getName().replace("DataSource", "").substring(1);
                        Method method = dest.getClass().getSuperclass().getDeclaredMethod(methodName, List.class);
                        method.invoke(dest, listDs);
                        
                        Field pageNoField = field.get(orig).getClass().getDeclaredField("pageNo");
                        pageNoField.setAccessible(true);
                        Integer methodPage = Integer.valueOf(pageNoField.get(field.get(orig)).toString());
                        
                        Field destField = dest.getClass().getSuperclass().getDeclaredField(field.getName());
                        destField.setAccessible(true);
                        Method methodPageDect = destField.get(dest).getClass().getMethod("setPageNo", int.class);
                        methodPageDect.invoke(destField.get(dest), methodPage);
                    }
                }
            }
        } catch (SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException| NoSuchFieldException e) {
            throw new BizAppException(e, "DataSourceList BackUp Error!", new String[] {});
        }
    }

    /**
     * Merges the DataSource's head, body and tail lists, in that order, into one new list; for
     * example, head [a], body null and tail [b, c] give [a, b, c].
     */
    private List<Serializable> getDataSourceList(Field field, Object orig) {
        List<Serializable> listDs = new ArrayList<>();
        try {
            // The field is left accessible afterwards, so later reads of it need no further
            // setAccessible call.
            field.setAccessible(true);
            Object dataSource = field.get(orig);
            // A null DataSource returns null, and the caller then skips that field entirely, page
            // number included.
            if (dataSource == null)
                return null;
            Field fileHead = dataSource.getClass().getDeclaredField("head");
            fileHead.setAccessible(true);
            Object head = fileHead.get(dataSource);
            
            Field fileBody = dataSource.getClass().getDeclaredField("body");
            fileBody.setAccessible(true);
            Object body = fileBody.get(dataSource);
            
            Field fileTail = dataSource.getClass().getDeclaredField("tail");
            fileTail.setAccessible(true);
            Object tail = fileTail.get(dataSource);
            
            // Null parts are skipped, so a DataSource whose three parts are all null still yields
            // an empty list rather than null.
            if (head != null) {
                listDs.addAll((List<Serializable>)head);
            }
            if (body != null) {
                listDs.addAll((List<Serializable>) body);
            }
            if (tail != null) {
                listDs.addAll((List<Serializable>) tail);
            }
            return listDs;
        } catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e){
            throw new BizAppException(e, "DataSourceList BackUp Error!", new String[] {});
        }
    }
}
