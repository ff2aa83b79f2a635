/*
 * Renders one configured form item as a JSP tag by choosing an item component from the field
 * definition's input method and the data dictionary type, then delegating label and content output
 * to that component. initGroupElementTag computes the item id, qualified by the current row when
 * the tag is a column of an iterating data table. It then builds the component, records any
 * matching validation or conversion error in ErrorInfo, and only then initializes the component;
 * termGroupElementTag clears that per-use state. getValue picks the displayed value from the raw
 * request parameter, the value captured for an error, or the uiBean property. getParamName,
 * getParamValue and isRenderRequestPramValue supply the request side of that choice.
 */
package jp.co.ixdenix.swak.web.taglib;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.lang.reflect.Array;

import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.ConversionErrors;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.date.BizDateConfig;
import jp.co.ixdenix.swak.date.SeirekiWarekiKbn;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.web.message.ExceptionMessages;
import jp.co.ixdenix.swak.web.taglib.component.AJaxButtonComponent;
import jp.co.ixdenix.swak.web.taglib.component.AbstractItemComponent;
import jp.co.ixdenix.swak.web.taglib.component.BizCurrencyComponent;
import jp.co.ixdenix.swak.web.taglib.component.BizNumberComponent;
import jp.co.ixdenix.swak.web.taglib.component.BizRateComponent;
import jp.co.ixdenix.swak.web.taglib.component.ButtonComponent;
import jp.co.ixdenix.swak.web.taglib.component.CheckComponent;
import jp.co.ixdenix.swak.web.taglib.component.ChecksComponent;
import jp.co.ixdenix.swak.web.taglib.component.CodeComponent;
import jp.co.ixdenix.swak.web.taglib.component.DateMdComponent;
import jp.co.ixdenix.swak.web.taglib.component.DateYComponent;
import jp.co.ixdenix.swak.web.taglib.component.DateYmComponent;
import jp.co.ixdenix.swak.web.taglib.component.DateYmdComponent;
import jp.co.ixdenix.swak.web.taglib.component.HiddenComponent;
import jp.co.ixdenix.swak.web.taglib.component.KbnTextComponent;
import jp.co.ixdenix.swak.web.taglib.component.LinkComponent;
import jp.co.ixdenix.swak.web.taglib.component.MessageComponent;
import jp.co.ixdenix.swak.web.taglib.component.NumberComponent;
import jp.co.ixdenix.swak.web.taglib.component.PasswordComponent;
import jp.co.ixdenix.swak.web.taglib.component.PopupButtonComponent;
import jp.co.ixdenix.swak.web.taglib.component.PopupLinkComponent;
import jp.co.ixdenix.swak.web.taglib.component.PopupReturnLinkComponent;
import jp.co.ixdenix.swak.web.taglib.component.RadioComponent;
import jp.co.ixdenix.swak.web.taglib.component.SelectComponent;
import jp.co.ixdenix.swak.web.taglib.component.TextComponent;
import jp.co.ixdenix.swak.web.taglib.component.TextareaComponent;
import jp.co.ixdenix.swak.web.taglib.component.UnsupportedComponent;
import jp.co.ixdenix.swak.web.taglib.component.UploadFileComponent;
import jp.co.ixdenix.swak.web.taglib.component.UserChecksComponent;
import jp.co.ixdenix.swak.web.taglib.component.UserRadioComponent;
import jp.co.ixdenix.swak.web.taglib.component.UserSelectComponent;
import jp.co.ixdenix.swak.web.ui.UiBeanPopuateState;
import jp.co.ixdenix.swak.web.upload.MultipartRequestHandler;
import lombok.Data;

/**
 * 項目タグ.
 */
public class ItemTag extends AbstractGroupElementTag {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -8413686873148823111L;

    /**
     * 子コンポーネント.
     */
    private AbstractItemComponent component;

    /**
     * 項目ID
     */
    private String itemId;
    /**
     * パラメータ項目名.
     */
    private String parameterName;

    /**
     * エラー情報.
     */
    private ErrorInfo errorInfo;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initGroupElementTag() {

        // Cleared before the presence check, so an item that is not present keeps a null
        // component; the null check in termGroupElementTag covers that case.
        component = null;

        // An item that is not present skips id calculation, component creation and error lookup
        // entirely.
        if (!isPresent()) {
            return;
        }
        // 項目IDを算出
        itemId = getId();
        // Inside an iterating data table a column's id is qualified by the table's property path,
        // so the error matching and parameter naming below, which both use getItemId, work per
        // row.
        if (this instanceof ColumnTag) {
            ColumnTag columnTag = (ColumnTag) this;
            DataTableTag<?> dataTableTag = columnTag.getDataTableTag();
            if (dataTableTag.isIterating()) {
                // With a pager the first [n] index is rewritten to the row's position within the
                // current page, e.g. row index 23 with 10 rows per page gives [3], and ".columnId"
                // is appended; the first DataSource.allData match is stripped from the path
                // beforehand.
                if (dataTableTag.isPagerExists()) {
                    itemId =
                            String.format(
                                    "%s.%s",
                                    dataTableTag.getPropertyName()
                                            .replaceFirst("\\DataSource.allData", "")
                                            .replaceFirst(
                                                    "\\[\\d+\\]",
                                                    String.format(
                                                            "[%d]",
                                                            dataTableTag.getRowIndex()
                                                                    % dataTableTag
                                                                            .getRowsPerPage())),
                                    columnTag.getId());

                } else {
                    // Without a pager the stripped property path keeps its own index, giving
                    // "<path>.<columnId>".
                    itemId =
                            String.format("%s.%s", dataTableTag.getPropertyName()
                                    .replaceFirst("\\DataSource.allData", ""), columnTag.getId());
                }
            }

        }
        // リクエストパラメータ名をリセット.
        parameterName = null;

        // タグ表示に使用する子コンポーネントを生成
        if (getFieldDef().getInputMethod() == null) {
            // With no input method configured the component follows the data dictionary type
            // alone; a missing or unrecognized type yields UnsupportedComponent.
            if (Strings.isNullOrEmpty(getDataDic().getType())) {
                component = new UnsupportedComponent();
            } else {
                switch (getDataDic().getType()) {
                case "String":
                    component = new TextComponent();
                    break;
                case "BizCurrency":
                    component = new BizCurrencyComponent();
                    break;
                case "BizNumber":
                    component = new BizNumberComponent();
                    break;
                case "BizRate":
                    component = new BizRateComponent();
                    break;
                case "BizDate":
                    component = new DateYmdComponent();
                    break;
                case "BizDateY":
                    component = new DateYComponent();
                    break;
                case "BizDateYM":
                    component = new DateYmComponent();
                    break;
                case "BizDateMD":
                    component = new DateMdComponent();
                    break;
                case "UploadFile":
                    component = new UploadFileComponent();
                    break;
                case "Kbn":
                case "KBN":
                    component = new KbnTextComponent<>();
                    break;
                case "boolean":
                case "Boolean":
                    component = new CheckComponent();
                    break;
                case "byte":
                case "Byte":
                case "short":
                case "Short":
                case "int":
                case "Integer":
                case "long":
                case "Long":
                case "float":
                case "Float":
                case "double":
                case "Double":
                    // All Java numeric types, boxed or primitive, share the number component here,
                    // while the text input method below maps them to a plain text component
                    // instead.
                    component = new NumberComponent();
                    break;
                default:
                    component = new UnsupportedComponent();
                    break;
                }
            }
        } else {
            // An explicit input method takes precedence over the type; only text and number still
            // consult the data dictionary type to pick a specific component.
            switch (getFieldDef().getInputMethod()) {
            case text:
                // Text input with no type defaults to TextComponent, unlike the branch without an
                // input method, which gives UnsupportedComponent for a missing type.
                if (Strings.isNullOrEmpty(getDataDic().getType())) {
                    component = new TextComponent();
                } else {
                    switch (getDataDic().getType()) {
                    case "String":
                        component = new TextComponent();
                        break;
                    case "BizCurrency":
                        component = new BizCurrencyComponent();
                        break;
                    case "BizNumber":
                        component = new BizNumberComponent();
                        break;
                    case "BizRate":
                        component = new BizRateComponent();
                        break;
                    case "BizDate":
                        component = new DateYmdComponent();
                        break;
                    case "BizDateY":
                        component = new DateYComponent();
                        break;
                    case "BizDateYM":
                        component = new DateYmComponent();
                        break;
                    case "BizDateMD":
                        component = new DateMdComponent();
                        break;
                    case "Kbn":
                    case "KBN":
                        component = new KbnTextComponent<>();
                        break;
                    case "byte":
                    case "Byte":
                    case "short":
                    case "Short":
                    case "int":
                    case "Integer":
                    case "long":
                    case "Long":
                    case "float":
                    case "Float":
                    case "double":
                    case "Double":
                        // Numeric types entered through a text input get a plain text box, e.g.
                        // type "int" with input method text gives TextComponent, whereas with no
                        // input method it gives NumberComponent.
                        component = new TextComponent();
                        break;
                    default:
                        component = new UnsupportedComponent();
                        break;
                    }

                }
                break;
            case number:
                // Number input accepts only numeric and String types; date, Kbn, UploadFile and
                // other types fall to UnsupportedComponent.
                if (Strings.isNullOrEmpty(getDataDic().getType())) {
                    component = new NumberComponent();
                } else {
                    switch (getDataDic().getType()) {
                    case "BizCurrency":
                        component = new BizCurrencyComponent();
                        break;
                    case "BizNumber":
                        component = new BizNumberComponent();
                        break;
                    case "BizRate":
                        component = new BizRateComponent();
                        break;
                    case "byte":
                    case "Byte":
                    case "short":
                    case "Short":
                    case "int":
                    case "Integer":
                    case "long":
                    case "Long":
                    case "float":
                    case "Float":
                    case "double":
                    case "Double":
                        component = new NumberComponent();
                        break;
                    case "String":
                        component = new TextComponent();
                        break;
                    default:
                        component = new UnsupportedComponent();
                        break;
                    }
                }
                break;
            case textarea:
                component = new TextareaComponent();
                break;
            case password:
                component = new PasswordComponent();
                break;
            case code:
                component = new CodeComponent();
                break;
            case kbnText:
                component = new KbnTextComponent<>();
                break;
            case hidden:
                component = new HiddenComponent();
                break;
            case uploadFile:
                component = new UploadFileComponent();
                break;
            case message:
                component = new MessageComponent();
                break;
            case radio:
                component = new RadioComponent<>();
                break;
            case userRadio:
                component = new UserRadioComponent();
                break;
            case select:
                component = new SelectComponent<>();
                break;
            case userSelect:
                component = new UserSelectComponent();
                break;
            case check:
                component = new CheckComponent();
                break;
            case checks:
                component = new ChecksComponent<>();
                break;
            case userChecks:
                component = new UserChecksComponent();
                break;
            case button:
            case closeButton:
            case noValidationButton:
            case noSubmitButton:
            case noSubmitCloseButton:
            case ignoredSubmitButton:
            case partSubmitButton:
                // All seven submit-style button variants share one component; the specific variant
                // is not passed to its constructor here.
                component = new ButtonComponent();
                break;
            case popupButton:
                // true is passed only for the modal variant; the link cases below follow the same
                // pattern.
                component = new PopupButtonComponent(false);
                break;
            case modalPopupButton:
                component = new PopupButtonComponent(true);
                break;
            case ajaxButton:
                component = new AJaxButtonComponent();
                break;
            case link:
            case noValidationLink:
            case noSubmitLink:
            case ignoredSubmitLink:
            case partSubmitLink:
                component = new LinkComponent();
                break;
            case popupReturnLink:
                component = new PopupReturnLinkComponent();
                break;
            case popupLink:
                component = new PopupLinkComponent(false);
                break;
            case modalPopupLink:
                component = new PopupLinkComponent(true);
                break;
            case dateY:
                // Plain dateY, dateYM and dateYMD use the no-argument constructor, while the
                // suffixed variants fix the display style by passing a SeirekiWarekiKbn constant.
                component = new DateYComponent();
                break;
            case dateY_SEIREKI:
                component = new DateYComponent(SeirekiWarekiKbn.SEIREKI);
                break;
            case dateY_WAREKI_INPUT:
                component = new DateYComponent(SeirekiWarekiKbn.WAREKI_INPUT);
                break;
            case dateY_WAREKI_SYMBOL:
                component = new DateYComponent(SeirekiWarekiKbn.WAREKI_SYMBOL);
                break;
            case dateY_WAREKI_KANJI:
                component = new DateYComponent(SeirekiWarekiKbn.WAREKI_KANJI);
                break;
            case dateYM:
                component = new DateYmComponent();
                break;
            case dateYM_SEIREKI:
                component = new DateYmComponent(SeirekiWarekiKbn.SEIREKI);
                break;
            case dateYM_WAREKI_INPUT:
                component = new DateYmComponent(SeirekiWarekiKbn.WAREKI_INPUT);
                break;
            case dateYM_WAREKI_SYMBOL:
                component = new DateYmComponent(SeirekiWarekiKbn.WAREKI_SYMBOL);
                break;
            case dateYM_WAREKI_KANJI:
                component = new DateYmComponent(SeirekiWarekiKbn.WAREKI_KANJI);
                break;
            case dateYMD:
                component = new DateYmdComponent();
                break;
            case dateYMD_SEIREKI:
                component = new DateYmdComponent(SeirekiWarekiKbn.SEIREKI);
                break;
            case dateYMD_WAREKI_INPUT:
                component = new DateYmdComponent(SeirekiWarekiKbn.WAREKI_INPUT);
                break;
            case dateYMD_WAREKI_SYMBOL:
                component = new DateYmdComponent(SeirekiWarekiKbn.WAREKI_SYMBOL);
                break;
            case dateYMD_WAREKI_KANJI:
                component = new DateYmdComponent(SeirekiWarekiKbn.WAREKI_KANJI);
                break;
            case dateMD:
                component = new DateMdComponent();
                break;
            default:
                component = new UnsupportedComponent();
                break;
            }
        }
        // Links the component back to this tag before it is initialized at the end of this method.
        component.setParent(this);

        // rowIndex selects which messages apply: -1 outside an iterating data table, otherwise the
        // row's position within the current page.
        int rowIndex;

        // エラー情報を設定
        errorInfo = new ErrorInfo();
        if (getGroupTag() instanceof DataTableTag
                && ((DataTableTag<?>) getGroupTag()).isIterating()) {
            DataTableTag<?> dataTable = (DataTableTag<?>) getGroupTag();
            rowIndex = dataTable.getRowIndex();
            // The modulo is applied only when paging is configured, e.g. row 23 with 10 rows per
            // page yields 3, while rowsPerPage 0 leaves 23.
            if (dataTable.getRowsPerPage() > 0) {
                rowIndex = rowIndex % dataTable.getRowsPerPage();
            }
        } else {
            rowIndex = -1;
        }

        // The first message whose row number equals rowIndex and that has an item whose error id
        // equals this item id marks the item as an error; the outer loop stops once errorInfo
        // reports an error.
        ExceptionMessages messages = getInstance(ExceptionMessages.class);
        for (Message message : messages) {
            for (Item item : message.getItems()) {
                if (message.getRowNo() == rowIndex
                        && item.getErrorItemId(rowIndex).equals(getItemId())) {

                    errorInfo.setError(true);
                    // Captures the uiBean value at this point so getErrorValue can return it for
                    // errors that are not conversion errors.
                    errorInfo.setUiBeanProperty(getUiBeanProperty());

                    // 型変換エラーの情報を設定
                    BeanAccessException conversionError =
                            SWAKInjector.getInstance(UiBeanPopuateState.class).getConversionError();
                    // Only the first conversion error whose property equals the item id is kept;
                    // when no BeanAccessException is recorded the item is still flagged, just
                    // without conversion details.
                    if (conversionError != null) {
                        for (ConversionErrors.ConversionError err : conversionError.getConversionErrors()) {
                            if (err.getProperty().equals(getItemId())) {
                                errorInfo.setConversionError(err);
                                break;
                            }
                        }
                        // This break leaves the item loop only when a BeanAccessException exists;
                        // otherwise the remaining items of the same message are still checked,
                        // though the flag is already set.
                        break;
                    }
                }
            }
            if (errorInfo.isError()) {
                break;
            }
        }

        // Component initialization runs last so itemId, the reset parameterName and errorInfo are
        // already in place when it runs.
        component.initTag();

    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected StartTagResult startTag() {

        // Trace-level diagnostics; calling getParamName here may compute and cache the parameter
        // name early.
        if (log.isTraceEnabled()) {
            log.trace("tagId={}, itemId={}, elPropertyName={}, isRenderRequestPramValue={}, paramName={}",
                getId(),
                getItemId(),
                getPropertyName(),
                isRenderRequestPramValue(),
                getParamName());
        }

        return super.startTag();
    }

    /**
     * 項目IDを取得する.
     * 
     * @return 項目ID.
     */
    public String getItemId() {
        // null after termGroupElementTag until initGroupElementTag sets it for a present item.
        return itemId;
    }

    /**
     * {@inheritDoc }
     */

    @Override
    protected void termGroupElementTag() {
        // The component is null when the item was not present, so termTag is skipped in that case.
        if (component != null) {
            component.termTag();
            component = null;
        }
        // Clearing all per-use state lets the container reuse this tag instance without carrying
        // over the previous item's id, parameter name or errors.
        parameterName = null;
        errorInfo = null;
        itemId = null;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected void renderLabel() {
        // Relies on the component built in initGroupElementTag.
        component.renderLabel();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected void renderContent() {

        // An exception already recorded on this tag replaces all normal output.
        if (throwable != null) {
            // 処理中に例外が発生している場合は例外を出力
            writeException(throwable);
            return;
        }

        // Output order is prefix, header, content, footer, unit, suffix; header and footer are
        // emitted only in input mode.
        if (isPrefixExists()) {
            component.renderPrefix();
        }

        if (isInputMode()) {
            component.renderContentHeader();
        }

        component.renderContent();

        if (isInputMode()) {
            component.renderContentFooter();
        }

        if (isUnitExists()) {
            component.renderUnit();
        }

        if (isSuffixExists()) {
            component.renderSuffix();
        }

        // Trace only: currency values are logged with their unit, and rates get a percent sign
        // when in PERCENT mode.
        if (log.isTraceEnabled()) {
            Object value = component.getValue();
            if (value == null) {
                log.trace("value=null");
            } else if (value instanceof BizCurrency) {
                BizCurrency currency = (BizCurrency) value;
                log.trace("value={}({})", currency.toFormatStringWithUnit(), value.getClass()
                        .getSimpleName());
            } else if (value instanceof BizRate) {
                BizRate rate = (BizRate) value;
                log.trace("value={}{}({})", rate, rate.getMode().equals(BizRate.RateMode.PERCENT) ? "%"
                        : "", value.getClass().getSimpleName());
            } else {
                log.trace("value={}({})", value, value.getClass().getSimpleName());
            }
        }

        // Checked again because the rendering steps above may have recorded an exception after the
        // first check.
        if (throwable != null) {
            // 描画中に例外が発生している場合は例外を出力
            writeException(throwable);
        }

    }

    /**
     * Prefixを表示するかどうか.
     * 
     * @return true:表示する.false:表示しない.
     */
    private boolean isPrefixExists() {
        // In input mode a configured prefix is always shown; in output mode it also needs
        // non-empty formatted output and a non-empty value string, so an empty value prints no
        // lone prefix.
        if (isInputMode()) {
            return !Strings.isNullOrEmpty(getFieldDef().getPrefix());
        } else {
            return !Strings.isNullOrEmpty(getFieldDef().getPrefix())
                    && !Strings.isNullOrEmpty(component.getOutputValue())
                    && !Strings.isNullOrEmpty(getValue().toString());
        }
    }

    /**
     * Suffixを表示するかどうか.
     * 
     * @return true:表示する.false:表示しない.
     */
    private boolean isSuffixExists() {
        // Same rules as isPrefixExists, applied to the suffix.
        if (isInputMode()) {
            return !Strings.isNullOrEmpty(getFieldDef().getSuffix());
        } else {
            return !Strings.isNullOrEmpty(getFieldDef().getSuffix())
                    && !Strings.isNullOrEmpty(component.getOutputValue())
                    && !Strings.isNullOrEmpty(getValue().toString());
        }
    }

    /**
     * Unitを表示するかどうか.
     * 
     * @return true:表示する.false:表示しない.
     */
    private boolean isUnitExists() {
        // Same rules as isPrefixExists, applied to the unit.
        if (isInputMode()) {
            return !Strings.isNullOrEmpty(getFieldDef().getUnit());
        } else {
            return !Strings.isNullOrEmpty(getFieldDef().getUnit())
                    && !Strings.isNullOrEmpty(component.getOutputValue())
                    && !Strings.isNullOrEmpty(getValue().toString());
        }
    }

    /**
     * エラー項目かどうか.
     * 
     * @return true:エラー項目.false:エラー項目ではない.
     */
    public boolean isErrorItem() {
        // Valid only after initGroupElementTag has created errorInfo; termGroupElementTag sets it
        // back to null.
        return errorInfo.isError();
    }

    /**
     * エラー情報を取得する.
     * 
     * @return エラー情報.
     */
    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public Object getValue() {

        // Value source precedence: the request parameter when isRenderRequestPramValue holds, else
        // the error value for an error item, else the uiBean property.
        try {
            if (isRenderRequestPramValue()) {
                // クライアントからサーバーにリクエストされるパラメータをそのまま使用する場合
                if (getFieldDef().getInputMethod() != null) {
                    // Buttons and links never echo a request parameter: buttons show their label
                    // and links show the uiBean value.
                    switch (getFieldDef().getInputMethod()) {
                    case button:
                    case closeButton:
                    case noValidationButton:
                    case noSubmitButton:
                    case noSubmitCloseButton:
                    case ignoredSubmitButton:
                    case partSubmitButton:
                    case popupButton:
                    case modalPopupButton:
                    case ajaxButton:
                        // ボタンの場合、ボタンに表示されるテキストをラベルとして使用
                        return getLabel();
                    case link:
                    case noValidationLink:
                    case noSubmitLink:
                    case ignoredSubmitLink:
                    case partSubmitLink:
                    case popupReturnLink:
                    case popupLink:
                    case modalPopupLink:
                        // リンクの場合、uiBeanから取得される値をリンク上に表示.
                        return getUiBeanProperty();
                    default:
                        break;
                    }
                }

                // 通貨,レートの場合は単位処理を考慮する.
                if (!Strings.isNullOrEmpty(getDataDic().getType())
                        && (getDataDic().getType().equals("BizCurrency") || getDataDic().getType()
                                .equals("BizRate")) && getParamValue() != null
                        && getParamValue().toString().indexOf(';') >= 0) {
                    // 通貨(または レート)型: 金額;単位
                    return getParamValue().toString().substring(0,
                            getParamValue().toString().indexOf(';'));
                }

                // A currency or rate parameter such as "1200;x" has already been cut to "1200"
                // above; any other value, including the array that checks and userChecks items
                // receive, is returned unchanged.
                return getParamValue();

            } else if (isErrorItem()) {
                // Error items show what was captured when the error was matched; see
                // getErrorValue.
                return getErrorValue();
            } else {
                return getUiBeanProperty();
            }
        } catch (Throwable t) {
            // エラー発生時はエラーをマーク.
            processExcepion(t, false);
            // Any failure while resolving the value is passed to processExcepion, and the item
            // then renders as having no value.
            return null;
        }
    }

    /**
     * uiBeanに設定されている値を取得.
     * 
     * @return uiBeanに設定されている値.
     */
    public Object getUiBeanProperty() {
        // Reads the value through the superclass directly, bypassing this class's
        // request-parameter and error handling.
        return super.getValue();
    }

    /**
     * エラー発生時に表示される値を取得.
     * 
     * @return エラー発生時に表示される値.
     */
    public Object getErrorValue() {
        // Three cases: no error gives null, a plain error gives the uiBean value captured during
        // initialization, and a conversion error gives the submitted original value.
        if (!isErrorItem()) {
            // エラーが発生していなければnull.
            return null;
        } else if (!errorInfo.isConversionError()) {
            // エラーが発生しているが型変換エラーではない場合はuiBeanの値.
            return errorInfo.getUiBeanProperty();
        } else {
            // 型変換エラー時は
            if (component instanceof BizCurrencyComponent
                    || component instanceof BizRateComponent) {
                // 金額,レートの場合に単位を無視して元値のみを返す.
                String errorValue = (String) errorInfo.getOriginalValue();
                // For currency and rate components the submitted "amount;unit" string is cut at
                // the first semicolon, e.g. "1200;x" gives "1200"; without a semicolon it is
                // returned whole.
                int sepPos = errorValue.indexOf(";");
                if (sepPos >= 0) {
                    return errorValue.substring(0, sepPos);
                } else {
                    return errorValue;
                }
            } else {
                return errorInfo.getOriginalValue();
            }
        }
    }

    /**
     * パラメータ名を取得する.
     * 
     * @return リクエストパラメータ名.
     */
    public String getParamName() {

        // null means not yet computed; button, link and message items resolve to null, so for them
        // the switch runs again on every call.
        if (parameterName == null) {
            if (getFieldDef().getInputMethod() != null) {
                switch (getFieldDef().getInputMethod()) {
                case message:
                case button:
                case closeButton:
                case noValidationButton:
                case noSubmitButton:
                case noSubmitCloseButton:
                case ignoredSubmitButton:
                case partSubmitButton:
                case popupButton:
                case modalPopupButton:
                case ajaxButton:
                case link:
                case noValidationLink:
                case noSubmitLink:
                case ignoredSubmitLink:
                case partSubmitLink:
                case popupReturnLink:
                case popupLink:
                case modalPopupLink:
                    // 画面表示専用項目・ボタン・リンクはnull.
                    parameterName = null;
                    break;
                case dateY:
                case dateYM:
                case dateYMD:
                    // For plain date inputs the global seireki/wareki setting decides:
                    // WAREKI_KANJI or WAREKI_SYMBOL uses the itemId + ":date" parameter name, and
                    // any other setting uses the item id alone.
                    switch (BizDateConfig.instance.getSeirekiWarekiKbn()) {
                    case WAREKI_KANJI:
                    case WAREKI_SYMBOL:
                        parameterName = getFormTag().getParamName(getItemId() + ":date");
                        break;
                    default:
                        parameterName = getFormTag().getParamName(getItemId());
                        break;
                    }
                    break;

                // These variants fix their display style, so they take the ":date" name regardless
                // of the global setting.
                case dateY_WAREKI_SYMBOL:
                case dateY_WAREKI_KANJI:
                case dateYM_WAREKI_SYMBOL:
                case dateYM_WAREKI_KANJI:
                case dateYMD_WAREKI_SYMBOL:
                case dateYMD_WAREKI_KANJI:
                    // 和暦(記号・漢字)表示の項目は日付用のパラメータ名を使用
                    parameterName = getFormTag().getParamName(getItemId() + ":date");
                    break;
                default:
                    parameterName = getFormTag().getParamName(getItemId());
                    break;
                }
            } else {
                // Without an input method the form tag derives the name from the item id alone.
                parameterName = getFormTag().getParamName(getItemId());
            }
        }
        return parameterName;
    }

    /**
     * リクエストパラメータの値を取得する.
     * 
     * @return リクエストパラメータの値.
     */
    public Object getParamValue() {
        // Returns null when the item has no parameter name, as for buttons, links and message
        // items.
        return getParamValue(getParamName());
    }

    /**
     * 指定されたパラメータ名の値を取得する.
     * 
     * @param paramName
     *            パラメータ名.
     * @return リクエストパラメータの値.
     */

    public Object getParamValue(final String paramName) {
        // A null name yields null through Optional without invoking the function.
        return Optional.fromNullable(paramName).transform(new Function<String, Object>() {

            @Override
            public Object apply(String name) {

                if (getFieldDef().getInputMethod() != null) {
                    switch (getFieldDef().getInputMethod()) {
                    // Checkbox-group items return the whole stored entry instead of a single
                    // string: multipart POST requests read it from MultipartRequestHandler's text
                    // elements, other requests from the servlet parameter map, whose values are
                    // String arrays.
                    case checks:
                    case userChecks:
                        Object ret = null;
                        HttpServletRequest req = getRequest();
                        // Only a POST whose content type is present and starts with
                        // multipart/form-data uses the handler.
                        if (req.getContentType() != null
                                && req.getContentType().startsWith("multipart/form-data")
                                && req.getMethod().equalsIgnoreCase("POST")) {
                            MultipartRequestHandler handler =
                                    getInstance(MultipartRequestHandler.class);
                            ret = handler.getTextElements().get(name);
                        } else {
                            ret = getRequest().getParameterMap().get(name);
                        }
                        return ret;
                    default:
                        break;
                    }
                }
                // Every other item gets the first value of the parameter, or null when it is
                // absent, as HttpServletRequest.getParameter defines.
                return getRequest().getParameter(name);

            }
        }).orNull();
    }

    /**
     * クライアントからサーバにリクエストパラメータとして渡された値をそのまま使用して、レンダリングを行うかどうかを判定する.
     * <p>
     * <ul>
     * <li>エラーが発生した画面での再表示で型変換エラーではない項目</li>
     * <li>部分サブミット送信を行った後で送信指定項目ではないinputモード項目</li>
     * </ul>
     * が対象となる.
     * 
     * @return true:クライアントからサーバにリクエストパラメータとして渡された値をそのまま使用する.
     *         false:uiBeanのGetterから値を取得する.
     */
    public boolean isRenderRequestPramValue() {
        // True in two cases: after a form error, for any item that has a parameter name and no
        // conversion error; or after a partial submit, for a non-error INPUT field that is not
        // among the form's partial-submit output parameters. Items with no parameter name, such as
        // buttons and links, never qualify.
        return (getFormTag().isFormErrorOccurred() && !getErrorInfo().isConversionError() && !Strings
                .isNullOrEmpty(getParamName()))
                || (!isErrorItem()
                        && isPartSubmit()
                        && !getFormTag().getPartSubmitOutParams().contains(getFieldDef())
                        && getFieldDef().getFieldType().equals(TFieldDef.FieldTypes.INPUT) && !Strings
                            .isNullOrEmpty(getParamName()));
    }

    /**
     * ErrorInfo.
     */
    @Data
    public static class ErrorInfo {

        /**
         * エラーか否か.
         */
        private boolean error;

        /**
         * 型変換エラーの情報.
         */
        private ConversionErrors.ConversionError conversionError;

        /**
         * 実際のuiBeanのプロパティ値.
         */
        private Object uiBeanProperty;

        /**
         * 型変換エラーかどうか.
         * 
         * @return true:型変換エラー.false:型変換エラー以外.
         */
        public boolean isConversionError() {
            // Derived from the presence of conversion details rather than from a separately stored
            // flag.
            return conversionError != null;
        }

        /**
         * 型変換エラーの元値を取得(元値が配列の場合、uiBeanのプロパティが配列かを考慮して値を取得).
         * 
         * @return 型変換エラーで変換しようとした元値.
         */
        public Object getOriginalValue() {
            // null when there is no conversion error or when it recorded no original value.
            if (conversionError == null) {
                return null;
            }
            Object originalValue = conversionError.getOriginalValue();
            if (originalValue == null) {
                return null;
            }
            // An array original value is kept whole only when the uiBean property is itself an
            // array; otherwise the first element is used, e.g. ["12a","x"] against a scalar
            // property gives "12a".
            if (originalValue.getClass().isArray()) {
                if (uiBeanProperty != null && uiBeanProperty.getClass().isArray()) {
                    return originalValue;
                } else {
                    return Array.get(originalValue, 0);
                }
            } else {
                return originalValue;
            }

        }
    }
}
