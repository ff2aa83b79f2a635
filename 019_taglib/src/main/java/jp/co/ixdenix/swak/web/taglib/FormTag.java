/*
 * Renders an HTML form, hands out numbered name prefixes to form elements, and on a form error
 * restores the UI bean from a backup stored in the request. initTag resets both render flags,
 * creates a fresh indexer, and builds a sorted list of request parameter names plus a map from
 * item ID to parameter name. startTag opens the form and writes the page number as a hidden field.
 * endTag writes the conversation fields and any requested dialogs, closes the form, then restores
 * the bean. The flags set by renderDialog and renderAjaxError are only read in endTag, so they
 * have effect only if set before it runs.
 */
package jp.co.ixdenix.swak.web.taglib;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.bizinfr.exception.BizAppException;
import jp.co.ixdenix.swak.util.comparator.StringComparator;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.message.ExceptionMessages;
import jp.co.ixdenix.swak.web.ui.AbstractUiBean;
import jp.co.ixdenix.swak.web.ui.DataSource;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * formタグ
 * 
 */
public class FormTag extends AbstractSwakTag implements UIManager {

    private static final long serialVersionUID = 2099833056267726467L;

    /** アクション指定 */
    private String action;

    /** method指定 */
    private String method;

    /** enctype指定 */
    private String enctype;

    /** エレメントのインデックス */
    private ElementIndexer indexer;

    /** ダイアログレンダリング指示 */
    private boolean renderDialog;

    /** ajaxエラーダイアログレンダリング指示 */
    private boolean renderAjaxError;

    /** リクエストパラメータ名のリスト */
    private Iterable<String> parameterNames;

    /** 項目IDとリクエストパラメータ名の対応 */
    private Map<String, String> itemIdParamNameMap;

    /** 部分サブミットフィールド定義 */
    private Collection<TFieldDef> partSubmitOutParams;

    /** 項目ID抽出パターン */
    static final Pattern idExtractPattern = Pattern.compile("^ui:[0-9A-Za-z]{2}0(.+)$");

    /**
     * The form is rendered in every case; presence does not depend on any state.
     */
    @Override
    protected boolean isPresent() {
        return true;
    }

    @Override
    protected void initTag() {
        setRenderDialog(false);
        setRenderAjaxError(false);
        // A new indexer per tag use restarts numbering at -1, so the first generateUiPrefix call
        // in each form yields "ui:000".
        indexer = new ElementIndexer();

        //リクエストパラメータを取得
        final Iterator<String> names = Iterators.forEnumeration(getRequest().getParameterNames());

        //リクエストパラメータ名一覧
        parameterNames = StringComparator.instance.sortedCopy( //
                ImmutableList.<String> builder().addAll(names).build());

        //パラメータから対象IDを抜き出す
        itemIdParamNameMap = new HashMap<String, String>();
        // parameterNames is already sorted, so when two names reduce to the same item ID, the one
        // that comes first in that order is kept.
        for (final String paramName : parameterNames) {
            // Strips the "ui:" prefix, two base-62 digits and the trailing 0, as in
            // "ui:0A0userName" becoming "userName"; names that do not match, including ones from
            // generateHiPrefix that end in 1, are kept whole as their own key.
            final String itemId = idExtractPattern.matcher(paramName).replaceFirst("$1");
            if (!itemIdParamNameMap.containsKey(itemId)) {
                itemIdParamNameMap.put(itemId, paramName);
            }
        }

        // Clears the cached partial-submit outputs so getPartSubmitOutParams computes them again
        // for this tag use.
        partSubmitOutParams = null;
    }

    @Override
    protected void termTag() {
        // All per-use state is dropped here, so getParamName, getParameterNames and getIndexer are
        // only meaningful between initTag and termTag.
        indexer = null;
        parameterNames = null;
        itemIdParamNameMap = null;
        partSubmitOutParams = null;
    }

    @Override
    protected StartTagResult startTag() {
        // The method defaults to "post" when none is given; only the action passes through
        // encodeURL.
        write("<form%s%s%s>", //
                getTagAttribute("method", this.method == null ? "post" : this.method), //
                getTagAttribute("action", encodeURL(this.action)), //
                getTagAttribute("enctype", this.enctype));
        // The page number goes in right after the opening tag, so it is submitted with every post
        // of this form.
        writeHidden("pageNo", getUiBean().getPageNo());

        return StartTagResult.EVAL_BODY_INCLUDE;
    }

    @Override
    public EndTagResult endTag() {
        // Conversation fields are written only while a conversation is active, and each one only
        // when its value is non-null; the field names come from ConversationContext.
        if (ConversationContext.isActive()) {
            if (ConversationContext.getLongRunningConversationId() != null) {
                writeHidden(ConversationContext.getConversationIdLetter(),
                        ConversationContext.getLongRunningConversationId());
            }
            if (ConversationContext.getConversationToken() != null) {
                writeHidden(ConversationContext.getTokenLetter(), ConversationContext.getConversationToken());
            }
        }

        // ダイアログ(iframe)レンダリング
        if (isRenderDialog()) {
            // The dialog container and its iframe are written inside the form, just before the
            // closing tag, with fixed ids "_dialog" and "_dialogFrame".
            write("<div%s%s><iframe%s%s></iframe></div>", //
                    getTagAttribute("id", "_dialog"), getStyleClass("_dialog"), //
                    getTagAttribute("id", "_dialogFrame"), getStyleClass("_dialogFrame"));
        }
        // ajaxエラーダイアログレンダリング
        if (isRenderAjaxError()) {
            write("<div%s></div>", //
                    getTagAttribute("id", "ajaxErrorDialog"));
        }

        write("</form>");
        // Restoration runs after the form markup is complete, and only when ExceptionMessages
        // holds entries.
        if (isFormErrorOccurred()) {
            try {
                AbstractUiBean uibean = getUiBean();
                // The backup is read from the request attribute "uiBeanBackUp"; when it is absent,
                // nothing is restored.
                AbstractUiBean backup =(AbstractUiBean) this.pageContext.getRequest( ).getAttribute("uiBeanBackUp");
                if(backup!=null){
                    //UiBeanオブジェクト内の各プロパティを退避値で更新
                    PropertyUtils.copyProperties(uibean, backup);
                    // After the accessor-based copy, each DataSource is rebuilt from the backup's
                    // lists and page numbers through reflection.
                    copyUiBeanDataSource(uibean, backup);
                }
            } catch (Exception e) {
                // Any failure during the copy, whether from PropertyUtils or from reflection,
                // surfaces as a BizAppException.
                throw new BizAppException(e, "UiBean の復元に失敗しました。");
            }
        }
        return EndTagResult.EVAL_PAGE;
    }

    /**
     * Formエラーが発生したか。
     * 
     * @return Formエラーの有無
     */
    public boolean isFormErrorOccurred() {
        // An error counts as occurred whenever the ExceptionMessages instance is not empty.
        return !getInstance(ExceptionMessages.class).isEmpty();
    }

    /**
     * hidden値を出力します。
     * 
     * @param name フィールド名
     * @param value フィールド値
     */
    private void writeHidden(String name, int value) {
        // The int is turned into its decimal text, so 3 becomes "3".
        writeHidden(name, String.valueOf(value));
    }

    /**
     * hidden値を出力します。
     * 
     * @param name フィールド名
     * @param value フィールド値
     */
    private void writeHidden(String name, String value) {
        // Only the value passes through filter; the name is written as given.
        write("<input%s%s%s />", //
                getTagAttribute("type", "hidden"), //
                getTagAttribute("name", name), //
                getTagAttribute("value", filter(value)));
    }

    @Override
    public String generateUiPrefix() {
        // Advances the index and then formats it, so successive calls give "ui:000", "ui:010",
        // "ui:020" and so on; the trailing 0 is what idExtractPattern expects.
        return String.format("ui:%s0", getIndexer().next());
    }

    @Override
    public String generateHiPrefix() {
        // Reuses the current index without advancing it and ends in 1, so after "ui:010" it yields
        // "ui:011". Before any generateUiPrefix call the index is -1, and format throws.
        return String.format("ui:%s1", getIndexer().get());
    }

    @Override
    public void renderDialog() {
        // Only sets a flag; endTag writes the dialog markup.
        setRenderDialog(true);
    }

    @Override
    public void renderAjaxError() {
        setRenderAjaxError(true);
    }

    /**
     * 入力チェックエラー時にDataSourceオブジェクトを復元します。<br>
     * 退避したUiBeanオブジェクト(およびその親クラス)のDataSourceオブジェクトのリストとページ番号を復元先に設定します。
     *
     * @param <UiBean> UiBeanの型
     * @param dest 復元先UiBean
     * @param orig 退避したUiBean
     */
    private static <UiBean extends AbstractUiBean> void copyUiBeanDataSource(Object dest, UiBean orig) {
        // Visits only fields declared on the backup's own class and on its direct superclass;
        // deeper ancestors are not scanned.
        try {
            Field[] fields = orig.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Type equality is exact, so fields declared as a subtype of DataSource are
                // skipped.
                if (field.getType().equals(DataSource.class)) {
                    List<Serializable> listDs = getDataSourceList(field, orig);
                    // A null DataSource in the backup leaves the destination's field untouched.
                    if(null != listDs) {
                        // The setter name is "set", the field's first letter in upper case, and
                        // the rest of the name with "DataSource" removed; "userDataSource" gives
                        // "setUser", which must be declared on the destination's class and take a
                        // List.
                        String methodName = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().replace("DataSource", "").substring(1);
                        Method method = dest.getClass().getDeclaredMethod(methodName, List.class);
                        method.invoke(dest, listDs);
                        //ページ番号を個別に復元。
                        Field pageNoField = field.get(orig).getClass().getDeclaredField("pageNo");
                        pageNoField.setAccessible(true);
                        // The page number is converted through its text form, so its type only
                        // needs a toString that parses as an int.
                        int methodPage = Integer.valueOf(pageNoField.get(field.get(orig)).toString());
                        Field destField = dest.getClass().getDeclaredField(field.getName());
                        destField.setAccessible(true);
                        // The destination's DataSource field must already hold an object with a
                        // public setPageNo(int).
                        Method methodPageDect = destField.get(dest).getClass().getMethod("setPageNo", int.class);
                        methodPageDect.invoke(destField.get(dest), methodPage);
                    }
                }
            }

            //UiBeanの親クラス
            Field[] superFields = orig.getClass().getSuperclass().getDeclaredFields();
            // Matches by class name rather than by Class object; the steps are the same as for the
            // class's own fields.
            for (Field field : superFields) {
                String type = field.getType().getName();
                if ("jp.co.ixdenix.swak.web.ui.DataSource".equals(type)) {
                    List<Serializable> listDs = getDataSourceList(field, orig);
                    if(null != listDs) {
                        String methodName = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().replace("DataSource", "").substring(1);
                        // The setter is looked up on the destination's superclass but invoked on
                        // the destination itself.
                        Method method = dest.getClass().getSuperclass().getDeclaredMethod(methodName, List.class);
                        method.invoke(dest, listDs);
                        //ページ番号を個別に復元。
                        Field pageNoField = field.get(orig).getClass().getDeclaredField("pageNo");
                        pageNoField.setAccessible(true);
                        int methodPage = Integer.valueOf(pageNoField.get(field.get(orig)).toString());
                        Field destField = dest.getClass().getSuperclass().getDeclaredField(field.getName());
                        destField.setAccessible(true);
                        Method methodPageDect = destField.get(dest).getClass().getMethod("setPageNo", int.class);
                        methodPageDect.invoke(destField.get(dest), methodPage);
                    }
                }
            }
        } catch (SecurityException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchFieldException e) {
            // Any reflective failure, such as a missing setter or a missing pageNo field, is
            // reported with this one message.
            throw new BizAppException(e, "DataSourceList BackUp Error!");
        }

    }

    /**
     * リフレクションでDataSourceオブジェクトのリスト(head, body, tail)を取得
     *
     * @param <UiBean> UiBeanの型
     * @param field DataSourceフィールド
     * @param orig 取得元UiBean
     * @return DataSourceがもつリスト DataSourceがnullの場合はnull
     */
    private static <UiBean extends AbstractUiBean> List<Serializable> getDataSourceList(Field field, UiBean orig) {
        List<Serializable> listDs = new ArrayList<Serializable>();
        try {
            // Setting the field accessible here is also what allows copyUiBeanDataSource to read
            // the same field afterwards.
            field.setAccessible(true);
            Object dataSource = field.get(orig);
            // Null means there is no DataSource at all; when the DataSource exists but all three
            // parts are null, an empty list is returned instead.
            if (dataSource == null) return null;
            // The DataSource's runtime class must itself declare fields named head, body and tail;
            // inherited ones are not found.
            Field fileHead = dataSource.getClass().getDeclaredField("head");
            fileHead.setAccessible(true);
            Object head = fileHead.get(dataSource);

            Field fileBody = dataSource.getClass().getDeclaredField("body");
            fileBody.setAccessible(true);
            Object body = fileBody.get(dataSource);

            Field fileTail = dataSource.getClass().getDeclaredField("tail");
            fileTail.setAccessible(true);
            Object tail = fileTail.get(dataSource);

            // The parts are joined in the order head, body, tail, skipping any that are null; head
            // [h], body [b1, b2] and tail null give [h, b1, b2].
            if (head != null) listDs.addAll((List<Serializable>)head);
            if (body != null) listDs.addAll((List<Serializable>)body);
            if (tail != null) listDs.addAll((List<Serializable>)tail);

            return listDs;
        } catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) {
            throw new BizAppException(e, "DataSourceList BackUp Error!");
        }
    }

    /**
     * エレメントインデクサ
     * 
     */
    private static class ElementIndexer {

        /** 現在のインデックス */
        private int index;

        /**
         * エレメントインデクサを構築します。
         */
        ElementIndexer() {
            // Starting at -1 means the first next() call produces index 0.
            index = -1;
        }

        /**
         * 次ID用のインデクス値を取得して提供します。
         * 
         * @return インデクス値
         */
        String next() {
            index++;
            return format();
        }

        /**
         * 現在ID用のインデクス値を提供します。
         * 
         * @return インデクス値
         */
        String get() {
            return format();
        }

        /**
         * フォーマッティングします。
         * 
         * @return フォーマット値
         */
        private String format() {
            // Two base-62 digits cover indexes 0 to 3843; index 75 gives 1 and 13, which is "1D",
            // and from 3844 on the high digit exceeds 61 and toRadix62 throws.
            return toRadix62(index / 62) + toRadix62(index % 62);
        }

        /**
         * 62進数に変換します。
         * 
         * @param i 元の値
         * @return 変換後の値
         */
        private static String toRadix62(int i) {
            // Digits 0-9 stand for themselves, A-Z cover 10-35 and a-z cover 36-61, so 40 becomes
            // "e".
            if (0 <= i && i <= 9) {
                return String.valueOf(i);
            } else if (10 <= i && i <= 35) {
                return String.valueOf((char) ('A' + (i - 10)));
            } else if (36 <= i && i <= 61) {
                return String.valueOf((char) ('a' + (i - 36)));
            }

            // 62進数の1桁で表せない値
            throw new RuntimeException("invalid number for radix-62.");
        }
    }

    /**
     * プロパティを提供します。
     * 
     * @return プロパティ
     */
    @Override
    protected String getProperties() {
        return String.format("action=%s, method=%s", //
                StringUtil.quote(getAction()), //
                StringUtil.quote(getMethod()));
    }

    /**
     * リクエストパラメータ名リストを提供します。
     * 
     * @return リクエストパラメータ名リスト
     */
    protected Iterable<String> getParameterNames() {
        return this.parameterNames;
    }

    /**
     * 項目IDに対応するパラメータ名を取得します。
     * 
     * @param itemId 要素ID
     * @return パラメータ名
     */
    protected String getParamName(String itemId) {
        // Returns null when no request parameter reduced to this item ID.
        return itemIdParamNameMap.get(itemId);
    }

    /**
     * 部分サブミット用出力フィールド定義リストを取得します。
     * 
     * @return 部分サブミット用出力フィールド定義リスト
     */
    public Collection<TFieldDef> getPartSubmitOutParams() {
        // Computed once per tag use, for the current page number, and only during a partial
        // submit; otherwise it stays null and is checked again on the next call.
        if (partSubmitOutParams == null && isPartSubmit()) {
            partSubmitOutParams = getEvent().getSubmitPart().getOutput(getUiBean().getPageNo());
        }
        return partSubmitOutParams;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the method
     */
    public String getMethod() {
        return method;
    }

    /**
     * @param method the method to set
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return the enctype
     */
    public String getEnctype() {
        return enctype;
    }

    /**
     * @param enctype the enctype to set
     */
    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    /**
     * @return the indexer
     */
    public ElementIndexer getIndexer() {
        return indexer;
    }

    /**
     * @return the renderDialog
     */
    public boolean isRenderDialog() {
        return renderDialog;
    }

    /**
     * @param renderDialog the renderDialog to set
     */
    public void setRenderDialog(boolean renderDialog) {
        this.renderDialog = renderDialog;
    }

    /**
     * @return the renderAjaxError
     */
    public boolean isRenderAjaxError() {
        return renderAjaxError;
    }

    /**
     * @param renderAjaxError the renderAjaxError to set
     */
    public void setRenderAjaxError(boolean renderAjaxError) {
        this.renderAjaxError = renderAjaxError;
    }
}
