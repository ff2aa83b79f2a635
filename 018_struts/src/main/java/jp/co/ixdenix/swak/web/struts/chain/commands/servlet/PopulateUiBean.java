/*
 * Copies request parameters into the action's UI bean and records which DataSource row the event
 * selected. It first clears the selected index of each DataSource the bean exposes, then finds the
 * DataSource named by the event's group and sets its index. It then applies the pageNo parameter
 * and backs up the bean. Finally it populates the bean through PopulateUtils, filtered by a judge
 * chosen from the event type. Conversion failures mark the form invalid instead of throwing.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import com.google.common.base.CaseFormat;
import com.google.common.base.Strings;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.ui.DataSource;
import jp.co.ixdenix.swak.web.ui.Event;
import jp.co.ixdenix.swak.web.ui.UiBeanPopuateState;

import org.slf4j.Logger;

public class PopulateUiBean extends ProcessUiBean {

    private static final String DATASOURCE_SUFFIX = "DataSource";

    private static final String PAGE_NO = "pageNo";

    /**
     * 全ての項目を対象にする。
     */
    private static final PopulateUtils.PopulateJudge ALL = new PopulateUtils.PopulateJudge() {
        @Override
        public boolean accept(final String paramKey) {
            return true;
        }
    };

    /**
     * 何れの項目も対象にしない。
     */
    private static final PopulateUtils.PopulateJudge NONE = new PopulateUtils.PopulateJudge() {
        @Override
        public boolean accept(final String paramKey) {
            return false;
        }
    };

    /*
     * (非 Javadoc)
     * @see
     * jp.co.ixdenix.swak.web.struts.chain.commands.servlet.ProcessUiBean
     * #process(jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext)
     */
    @Override
    protected boolean process(final SwakServletActionContext actionContext) throws Exception {
        final Event event = SWAKInjector.getInstance(Event.class);

        // プロパティの値を収集する前にdslectedIndexをクリアする。
        clearDataSourceSelectedIndex(actionContext.getUIBean());

        // データソースのの選択のチェック
        if (event.getIndex() >= 0 && event.getGroup() != null) {

            String group = event.getGroup();
            // 先頭を大文字へ変換する（一応クラス名は大文字から始まること）
            group = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, group);

            String methodName = "get" + group;
            if (!group.endsWith(DATASOURCE_SUFFIX)) {
                methodName += DATASOURCE_SUFFIX;
            }

            // グループのgetterで{@link DataSource}を取得
            DataSource<?> ds = null;
            try {
                final Method m = getDataSourceGetter(actionContext.getUIBean().getClass(), methodName);
                ds = (DataSource<?>) m.invoke(actionContext.getUIBean());
            }
            catch (NoSuchMethodException e) {
                // アクションによっては部品からDSを参照している場合があり「部品ID_アイテムID」で呼び出される
                // 部品の場合「部品ID加工」部分を _ 区切りに調整し
                // 部品IDのメソッドを取得
                String[] pSpl = methodName.split("_");
                Method mBuhinn = actionContext.getUIBean().getClass().getMethod(pSpl[0]);
                // This rejects a part getter that resolves to a method declared on Object, such as
                // getClass.
                if (mBuhinn.getDeclaringClass() == Object.class) {
                    throw new NoSuchMethodException(pSpl[0]);
                }
                Object buhinnObj = mBuhinn.invoke(actionContext.getUIBean());

                // アイテムのメソッドをキャメルに変換
                String partsMethod = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, pSpl[1]);
                partsMethod = "get" + partsMethod;

                Method m = getDataSourceGetter(buhinnObj.getClass(), partsMethod);
                ds = (DataSource<?>) m.invoke(buhinnObj);

            }

            // DS=nullじゃないかつグループ名がDataSourceで終わらない場合はインデックスを設定
            if (ds != null && !group.endsWith(DATASOURCE_SUFFIX)) {
                ds.setSelectedIndex(event.getIndex());
            }
        }

        final String pageNo = actionContext.getRequest().getParameter(PAGE_NO);

        // An empty or missing pageNo leaves the bean's page unchanged. Integer.parseInt throws
        // NumberFormatException for a non-numeric value, and that exception is not caught here.
        if (!Strings.isNullOrEmpty(pageNo)) {
            actionContext.getUIBean().setPageNo(Integer.parseInt(pageNo));
        }

        actionContext.setUIBeanBackUp(actionContext.getUIBean());
        // FormTag restores the bean from this request attribute once a page with errors is rendered.
        actionContext.getRequest().setAttribute("uiBeanBackUp", actionContext.getUIBeanBackUp());

        // populateを行なうかチェックする。
        if (event.getType() == Event.EventType.NO_VALIDATION) {
            return false;
        }

        // イベントタイプに応じてバリデーション対象区画を決める。
        final PopulateUtils.PopulateJudge populateJudge;
        switch (event.getType()) {
            case SUBMIT:
            case WINDOW_POPUP:
                populateJudge = ALL;
                break;
            case PART_SUBMIT:
            case PAGER:
                // Partial submits and pager events populate only the parameters of the submit
                // part's input fields, as built by processSubmitPart.
                populateJudge = new PartPopulateJudge(processSubmitPart());
                break;
            case NO_VALIDATION:
            case IGNORED_SUBMIT:
                populateJudge = NONE;
                break;
            default:
                throw new ExIllegalArgumentException("EventType", event.getType().toString());
        }

        final HttpServletRequest request = actionContext.getRequest();
        final String contentType = request.getContentType();
        final String method = request.getMethod();

        try {

            // Only a POST with a multipart/form-data content type goes through the multipart path;
            // any other request uses normal request parameters.
            if (contentType != null && contentType.startsWith("multipart/form-data") && method.equalsIgnoreCase("POST")) {

                PopulateUtils.populateMultipart(actionContext.getUIBean(), populateJudge);
            }
            else {

                PopulateUtils.populate(actionContext.getUIBean(), populateJudge);
            }

        }
        catch (BeanAccessException e) {
            // A conversion error is stored on UiBeanPopuateState and logged as an action failure,
            // and the command still returns false.
            actionContext.setFormValid(false);
            final UiBeanPopuateState state = SWAKInjector.getInstance(UiBeanPopuateState.class);
            state.setConversionError(e);

            AccessLog.ActionFailure.log(new String[] { "コンバージョンエラー" });
        }

        return false;
    }

    /**
     * <p>
     * uiBeanに設定しているデータソースのselectedIndexをnullに設定する。
     * </p>
     *
     * @param uiBean インスタンス
     */
    private static void clearDataSourceSelectedIndex(final Object uiBean) {

        // getMethods also returns inherited public methods, and each one that returns a DataSource
        // is invoked without arguments. Any failure is rethrown as a RuntimeException.
        final Method[] ms = uiBean.getClass().getMethods();
        for (Method m : ms) {
            if (DataSource.class.isAssignableFrom(m.getReturnType())) {
                try {
                    @SuppressWarnings("rawtypes")
                    DataSource ds = (DataSource) m.invoke(uiBean);
                    if (ds != null) {
                        ds.setSelectedIndex(null);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("error while clearing datasource-index.", e);
                }
            }
        }
    }

    private static Method getDataSourceGetter(final Class<?> type, final String name) throws NoSuchMethodException {
        final Method m = type.getMethod(name);
        // A method with the right name but a non-DataSource return type is reported as missing,
        // which sends process to the part-item fallback.
        if (!DataSource.class.isAssignableFrom(m.getReturnType())) {
            throw new NoSuchMethodException(name);
        }
        return m;
    }

    private static Set<String> processSubmitPart() {
        final Event event = SWAKInjector.getInstance(Event.class);
        return getActualParamKeys(event.getKinouDef(), event.getSubmitPart().getInput());
    }

    /**
     * <p>
     * 項目定義から実際のパラメータ名のセットを取得します。
     * </p>
     *
     * @param kinouDef 項目定義
     * @param items 対象項目
     * @return パラメータ名セット
     */
    private static Set<String> getActualParamKeys(final KinouDef kinouDef, final Iterable<TFieldDef> items) {

        // A LinkedHashSet drops duplicate keys and keeps the order of the submit part's fields.
        final Set<String> set = new LinkedHashSet<String>();

        for (TFieldDef item : items) {
            set.add(getActualParamKey(kinouDef, item));
        }
        return set;
    }

    /**
     * <p>
     * 項目定義から実際のパラメータ名を取得します。
     * </p>
     *
     * @param kinouDef 項目定義
     * @param item 対象項目
     * @return パラメータ名
     */
    private static String getActualParamKey(final KinouDef kinouDef, final TFieldDef item) {
        final Event event = SWAKInjector.getInstance(Event.class);

        final TFieldDef group = kinouDef.getTFieldDef(item.getGroupId(), item.getPageNo());

        if (group != null) { // ブロック型グループもここへ

            // Items in a list-type group get a wildcard row, for example "rows[*].name", which
            // PartPopulateJudge matches against every row index.
            if (TFieldDef.GroupTypes.list.equals(group.getGroupType())) {
                return item.getGroupId() + "[*]." + item.getItemId();
            }
            else if (event.getIndex() >= 0 && TFieldDef.GroupTypes.list.equals(group.getGroupType())) {
                return item.getGroupId() + "[" + event.getIndex() + "]." + item.getItemId();
            }
        }

        // An item bound to a DataSource is addressed through it, as "ds.item"; any other item uses
        // its bare item id.
        if (!Strings.isNullOrEmpty(item.getDataSource())) {

            return item.getDataSource() + "." + item.getItemId();
        }

        return item.getItemId();

    }

    private static class PartPopulateJudge implements PopulateUtils.PopulateJudge {

        private static final Logger log = LoggerFactory.getLogger(PartPopulateJudge.class);

        private final Set<String> paramKeySet;

        PartPopulateJudge(final Set<String> paramKeySet) {
            this.paramKeySet = paramKeySet;
            log.trace("▽ accept paramKeys");
            for (String key : paramKeySet) {
                log.trace("│{}", key);
            }
            log.trace("△");
        }

        @Override
        public boolean accept(final String paramKey) {

            // An exact key match is checked first. After that, for each pattern containing "*",
            // the key must start with the text before the first "*" and end with the text after
            // it. For example "rows[*].name" accepts "rows[3].name" but not "rows[3].code".
            if (paramKeySet.contains(paramKey)) {
                return true;
            }

            for (String pattern : paramKeySet) {

                // ワイルドカードの前後それぞれで一致を判定する。
                int widlCard = pattern.indexOf("*");
                if (widlCard >= 0) {
                    if (paramKey.startsWith(pattern.substring(0, widlCard))
                            && paramKey.endsWith(pattern.substring(widlCard + 1))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
