/*
 * Puts a UI bean on the action context. It is an injector-built instance of the class named by
 * SwakActionConfig, or the shared EmptyUIBean when no class is set. The bean is then logged, and
 * false lets the chain continue.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.aop.UiBeanLogger;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

import org.slf4j.Logger;

/**
 * <pre>
 * UIBeanをDIで取得し現在のアクションコンテキストに設定するコマンド.
 *
 * </pre>
 */
public class CreateUiBean extends SwakActionCommand {

    /**
     * ロガー.
     */
    private static final Logger log = LoggerFactory.getLogger(CreateUiBean.class);

    @Override
    protected boolean execute(final SwakServletActionContext actionContext) throws Exception {
        // SwakActionConfig からUIBean生成Classの設定を取得する
        SwakActionConfig actionConfig = SWAKInjector.getInstance(SwakActionConfig.class);
        AbstractUiBean uiBean = null;

        // UIBeanクラスの設定あり
        Class<? extends AbstractUiBean> uiBeanClass = actionConfig.getUIBeanClass();
        if (uiBeanClass != null) {
            // SWAK標準Injectorからインスタンスを生成する
            uiBean = SWAKInjector.getInstance(uiBeanClass);
            // UIBeanクラスの設定なし
        } else {
            // Every action without a UI bean class shares this single instance, so the context
            // never receives null.
            uiBean = EmptyUIBean.INSTANCE;
        }

        // アクションコンテキストにUIBeanを設定
        actionContext.setUIBean(uiBean);

        final String cid = ConversationContext.getLongRunningConversationId();
        // At trace level the whole bean is dumped through UiBeanLogger; at debug level only its
        // class name and hex identity hash are logged. A conversation id such as 3 adds " (cid=3)"
        // to either message.
        if (log.isTraceEnabled()) {
            UiBeanLogger.logUiBean(log, uiBeanClass, uiBean, "CreateUiBean#execute()時" + (cid == null ? ""
                    : " (cid=" + cid + ")"));
        } else if (log.isDebugEnabled()) {
            log.debug("◇ CreateUiBean#execute()時" + (cid == null ? "" : " (cid=" + cid + ")") + " UiBean : {}@{}", uiBean.getClass().getName(),
                    Integer.toHexString(System.identityHashCode(uiBean)));
        }

        // 処理を続ける
        return false;
    }
}
