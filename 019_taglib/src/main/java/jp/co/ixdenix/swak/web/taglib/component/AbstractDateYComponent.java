/*
 * Date component whose SeirekiWarekiKbn is fixed per instance, either read from global
 * configuration at construction or passed in. For WAREKI_SYMBOL and WAREKI_KANJI it writes an era
 * drop-down, then a text box without the first formatted character. For SEIREKI and WAREKI_INPUT
 * it writes only the text box, and any other value raises an error. The drop-down preselects an
 * era from the erroneous input, the request parameter, the current date, a birthday default or the
 * last known era, in that order.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.bean.WarekiDatePair;
import jp.co.ixdenix.swak.bizinfr.configuration.BizInfrConfig;
import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.date.AbstractBizDateY;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateConfig;
import jp.co.ixdenix.swak.date.GengouInfo;
import jp.co.ixdenix.swak.date.SeirekiWarekiKbn;
import jp.co.ixdenix.swak.util.string.StringUtil;

/**
 * 日付コンポーネント(西暦和暦選択フラグが付与されている場合の基準クラス)<br/>
 * 
 * <br/>
 */
public abstract class AbstractDateYComponent<D extends AbstractBizDateY<D>> extends AbstractDateComponent<D> {

    /**
     * Fixed per instance; the no-argument constructor reads the configured value once, so later
     * configuration changes do not reach this instance.
     */
    private final SeirekiWarekiKbn swKbn;

    public AbstractDateYComponent() {
        swKbn = BizDateConfig.instance.getSeirekiWarekiKbn();
    }

    public AbstractDateYComponent(SeirekiWarekiKbn swKbn) {
        this.swKbn = swKbn;
    }

    @Override
    protected SeirekiWarekiKbn getSeirekiWarekiKbn() {
        return swKbn;
    }

    protected void renderGengouSelector() {
        GengouInfo selectedGengou = null;

        // Must happen before renderDateTextBox so the text box gets the ":date" suffix and the
        // shorter length count; renderInputContent keeps that order.
        setGengouSelectorExists(true);
        if (isErrorItem() && getErrorInfo().isConversionError()) {
            // 変換エラー
            if (getErrorValue() instanceof WarekiDatePair) {
                selectedGengou = BizDate.getGengouInfo(((WarekiDatePair) getErrorInfo().getOriginalValue()).getGengou());
            } else if (getErrorValue() instanceof String) {
                String gengouSymbol = (String) getErrorValue();
                if (0 < gengouSymbol.length()) {
                    for (GengouInfo g : BizDate.getAllGengouInfos()) {
                        if (g.getGengouSymbol().equalsIgnoreCase(gengouSymbol.substring(0, 1))) {
                            selectedGengou = g;
                            setErrorValue(gengouSymbol.substring(1));
                            break;
                        }
                    }
                }
            } else {
                // Any other error value type is logged with its class name and rejected with an
                // exception.
                String illegalValue = String.format("%s(%s)", getErrorInfo().getOriginalValue(), getErrorInfo().getOriginalValue().getClass().getSimpleName());
                log.warn("errorInfo.originalValue = {}", illegalValue);
                throw new ExIllegalArgumentException(getId(), illegalValue);
            }
        } else if (isRenderRequestPramValue()) {
            // リクエストパラメータ
            String gengouSymbol = getParamValue(getParamName().replaceFirst(":date$", ":gengou")).toString();
            // The symbol comes from the parameter whose name has its trailing ":date" swapped for
            // ":gengou" and is matched ignoring case; no match falls through to the defaults
            // below.
            for (GengouInfo g : BizDate.getAllGengouInfos()) {
                if (g.getGengouSymbol().equalsIgnoreCase(gengouSymbol)) {
                    selectedGengou = g;
                    break;
                }
            }
        }

        // Defaults, in order: the era of the current date value; for a field whose param is
        // "birthday", the era of today minus the configured birthday years; otherwise the last
        // entry of getAllGengouInfos.
        if (selectedGengou == null) { // + 次の条件の場合も含まれる
            if (getDateValue() != null) {
                // 再表示など
                selectedGengou = getDateValue().getGengouInfo();
            } else if (!Strings.isNullOrEmpty(getFieldDef().getParam()) && getFieldDef().getParam().equalsIgnoreCase("birthday")) {
                // 生年月日
                selectedGengou = BizDate.getSysDate().addYears(-BizInfrConfig.instance.getBirthdayYears()).getRekijyou().getGengouInfo();
            } else {
                // 最新の元号
                selectedGengou = BizDate.getAllGengouInfos()[BizDate.getAllGengouInfos().length - 1];
            }
        }

        // The selector's id and name add ":gengou" to the component's own, the same suffix read
        // back from the request above.
        write("<select%s%s%s>" //
                , getTagAttribute("id", super.getId() + ":gengou")//
                , getTagAttribute("name", super.getName() + ":gengou")//
                , getDefaultComponentStyle());

        for (GengouInfo gengou : BizDate.getAllGengouInfos()) {
            String gengouStr = null;
            // Labels show the era symbol or kanji depending on kbn, while values are always the
            // symbol. Other kbn values would leave the label null, but renderInputContent calls
            // this only for the two era settings.
            switch (getSeirekiWarekiKbn()) {
            case WAREKI_SYMBOL:
                gengouStr = gengou.getGengouSymbol();
                break;
            case WAREKI_KANJI:
                gengouStr = gengou.getGengouKanji();
                break;
            default:
                break;
            }
            write("<option%s%s>%s</option>" //
                    , getTagAttribute("value", gengou.getGengouSymbol())//
                    , getSelectedAttribute(gengou.equals(selectedGengou)) //
                    , filter(gengouStr));
        }
        write("</select>");
    }

    @Override
    protected void renderInputContent() {
        switch (getSeirekiWarekiKbn()) {
        // Both era settings pass 1, dropping the first character of the formatted date while the
        // era is picked in the selector.
        case WAREKI_SYMBOL:
            renderGengouSelector();
            renderDateTextBox(1);
            break;
        case WAREKI_KANJI:
            renderGengouSelector();
            renderDateTextBox(1);
            break;
        case SEIREKI:
            renderDateTextBox();
            break;
        case WAREKI_INPUT:
            renderDateTextBox();
            break;
        default:
            // Any other kbn counts as a configuration error, and the message quotes the globally
            // configured value.
            throw new UnsupportedOperationException(String.format("conf / bizdate-config.xml / bizDateConfig / seirekiWarekiKbn (%s) is invalid.",
                    StringUtil.quote(BizDateConfig.instance.getSeirekiWarekiKbn()))); // 設定値問題
        }
    }
}
