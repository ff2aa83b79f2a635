/*
 * Base for date components that decides which text to show, which date format applies and how many
 * characters input accepts. initComponent installs a lazy holder for the date, so it must run
 * before getDateValue, and termComponent discards the holder. On re-display, text comes in order
 * from a conversion-error value, a raw request parameter, or the formatted date. Subclasses supply
 * the default format for each SeirekiWarekiKbn value and can switch on a separate era selector,
 * which changes the element ids and the length count.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;

import jp.co.ixdenix.swak.bean.WarekiDatePair;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.core.util.Lazy;
import jp.co.ixdenix.swak.date.AbstractBizDate;
import jp.co.ixdenix.swak.date.BizDateConfig;
import jp.co.ixdenix.swak.date.BizDateFormat;
import jp.co.ixdenix.swak.date.SeirekiWarekiKbn;

/**
 * 日付コンポーネント<br/>
 * 
 * <br/>
 */
public abstract class AbstractDateComponent<D extends AbstractBizDate<D>> extends AbstractTextComponent {

    /**
     * Null when the item has a conversion error or the raw request value is re-shown, because
     * those cases display the value as entered.
     */
    private Lazy<D> dateValue;

    public D getDateValue() {
        return dateValue.get();
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.ixdenix.swak.web.taglib.component.AbstractInputComponent#initComponent()
     */
    @Override
    public void initComponent() {
        dateValue = new Lazy<D>(new Supplier<D>() {
            @SuppressWarnings("unchecked")
            @Override
            public D get() {
                // The cast is unchecked, so getValue must hold a D or null whenever neither
                // condition applies.
                return (D) ((isErrorItem() && getErrorInfo().isConversionError()) || isRenderRequestPramValue() ? null : getValue());
            }
        });
    }

    @Override
    public void termComponent() {
        dateValue = null;
    }

    /**
     * Set by a subclass that writes its own era selector. The text box then gets a ":date" suffix
     * on id and name, and G letters drop out of the length count.
     */
    private boolean gengouSelectorExists = false;

    protected void setGengouSelectorExists(boolean exists) {
        gengouSelectorExists = exists;
    }

    protected SeirekiWarekiKbn getSeirekiWarekiKbn() {
        return BizDateConfig.instance.getSeirekiWarekiKbn();
    }

    /**
     * 日付書式を取得する。
     * 
     * @return 日付書式
     */
    protected String getDateFormat() {
        String format;
        // Input mode always uses the default for the current kbn. Output mode tries the field
        // definition, then the data dictionary, then that default, skipping null or empty values
        // at each step.
        if (isInputMode()) {
            format = getDateFormat(getSeirekiWarekiKbn());
        } else {
            // フィールド個別指定（nullも後続へ流す）
            format = getFieldDef().getFormat();

            if (Strings.isNullOrEmpty(format)) {
                // データ辞書
                format = getDataDic().getFormat();
            }
            if (Strings.isNullOrEmpty(format)) {
                // デフォルトの設定値
                format = getDateFormat(getSeirekiWarekiKbn());
            }
        }
        return format;
    }

    protected abstract String getDateFormat(SeirekiWarekiKbn kbn);

    /**
     * 最大の入力可能桁数を算出する
     * 
     * @return 最大の入力可能桁数
     */
    protected int getMaxLength() {
        // Counts only the year, month and day letters, plus G when there is no era selector; e.g.
        // "yyyy/MM/dd" gives 8.
        return getDateFormat().replaceAll(gengouSelectorExists ? "[^yMd]" : "[^GyMd]", "").length();
    }

    protected void renderDateTextBox() {
        renderDateTextBox(0);
    }

    protected void renderDateTextBox(int substring) {
        String value;
        // The component type name picks the input method. dateYM and dateYMD are refined with the
        // kbn suffix, e.g. "dateYMD_" plus the kbn name, so that combined constant must exist in
        // InputMethods. The resulting name also becomes a CSS class.
        TFieldDef.InputMethods inputMethod = TFieldDef.InputMethods.valueOf(getComponentType());
        switch (inputMethod) {
        case dateYM:
        case dateYMD:
            inputMethod = TFieldDef.InputMethods.valueOf(inputMethod + "_" + getSeirekiWarekiKbn());
            break;
        default:
            break;
        }
        // A conversion error re-shows what was entered and a request parameter re-shows the raw
        // input. Otherwise the date is formatted with the default format minus slashes, and the
        // first substring characters are cut off.
        if (isErrorItem() && getErrorInfo().isConversionError()) {
            // 変換エラー
            if (getErrorValue() instanceof WarekiDatePair) {
                value = ((WarekiDatePair) getValue()).getDate();
            } else {
                value = getErrorValue().toString();
            }
        } else if (isRenderRequestPramValue()) {
            // リクエストパラメータ
            value = getValue().toString();
        } else if (getDateValue() != null) {
            // 自動処理
            value = new BizDateFormat(getDateFormat(getSeirekiWarekiKbn()).replaceAll("/", "")).format(getDateValue()).substring(substring);
        } else {
            value = null;
        }

        // The width class and maxlength both come from getMaxLength, so the box follows the letter
        // count of the active format.
        write("<input%s%s%s%s%s%s />" //
                , getTagAttribute("type", "text")//
                , getTagAttribute("id", getId() + (gengouSelectorExists ? ":date" : ""))//
                , getTagAttribute("name", getName() + (gengouSelectorExists ? ":date" : ""))//
                , getStyleClass(inputMethod.toString(), getFieldDef().getInnerStyle(), //
                        "imemode-off", isErrorItem() ? "errorItem" : null, getWidthClass(getMaxLength()))//
                , getTagAttribute("maxlength", getMaxLength())//
                , getTagAttribute("value", filter(value)) //
        );
    }

    protected void renderDateSpan() {
        write("<span%s%s>%s</span>", //
                getTagAttribute("id", getId()), //
                getDefaultComponentStyle(), //
                filter(getOutputValue()));
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.ixdenix.swak.web.taglib.component.AbstractInputComponent#renderOutputContent()
     */
    @Override
    protected void renderOutputContent() {
        renderDateSpan();
    }

    @Override
    public String getOutputValue() {
        String value;
        if (isErrorItem() && getErrorInfo().isConversionError()) {
            // 変換エラー
            if (getErrorValue() instanceof WarekiDatePair) {
                value = ((WarekiDatePair) getValue()).getDate();
            } else {
                value = getErrorValue().toString();
            }
        } else if (getDateValue() != null) {
            // 自動処理
            value = new BizDateFormat(getDateFormat()).format(getDateValue());
        } else {
            value = null;
        }
        return value;
    }
}
