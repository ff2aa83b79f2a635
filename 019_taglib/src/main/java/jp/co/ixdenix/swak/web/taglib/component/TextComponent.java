/*
 * Renders a text input and formats its value for output mode. initComponent resolves the format
 * once, from the field definition or else the data dictionary. getOutputValue applies it with
 * DecimalFormat for numbers and String.format otherwise. Subclasses hook into the final init and
 * term steps through initTextComponent and termTextComponent.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import java.text.DecimalFormat;

import jp.co.ixdenix.swak.web.taglib.AbstractGroupTag;
import jp.co.ixdenix.swak.web.taglib.DataTableTag;

/**
 * テキスト入力画面部品のためのコンポーネント。
 */
public class TextComponent extends AbstractTextComponent {

  /**
   * Format pattern for output, set in initComponent and cleared in termComponent.
   */
  protected String format;

  @Override
  protected final void initComponent() {
    // The field definition's format wins. The data dictionary's format is used when it is null or
    // empty.
    this.format = getFieldDef().getFormat();
    if (Strings.isNullOrEmpty(format)) {
      this.format = getDataDic().getFormat();
    }

    // Inside a data table, the subclass hook runs only while the table is iterating rows.
    // Elsewhere it always runs. The format is resolved in both cases.
    AbstractGroupTag parent = getGroupTag();
    if (parent instanceof DataTableTag) {
      DataTableTag<?> dt = (DataTableTag<?>) parent;
      if (dt.isIterating()) {
        initTextComponent();
      }
    } else {
      initTextComponent();
    }
  }

  protected void initTextComponent() {
  };

  protected void termTextComponent() {
  }

  @Override
  protected final void termComponent() {
    termTextComponent();
    // The format is cleared after the hook, so termTextComponent can still read it.
    this.format = null;
  }

  @Override
  public void renderInputContent() {
    write("<input%s%s%s%s%s%s />", //
        getTagAttribute("type", "text"), //
        getTagAttribute("id", getId()), //
        getTagAttribute("name", getName()), //
        getStyleClass(getComponentType(), // 画面部品でのclass
            getFieldDef().getInnerStyle(), // ユーザのスタイル
            getImeMode(), // IMEモード
            isErrorItem() ? "errorItem" : null, // 検証エラーアイテムの装飾
            getWidthClass()), //
        getTagAttribute("value", filter(getValue())), //
        getTagAttribute("maxlength", getDataDic().getMaxlength()));
  }

  @Override
  public void renderOutputContent() {
    // No filter is applied here because getOutputValue already filters its result.
    write("<span%s%s>%s</span>", //
        getTagAttribute("id", getId()), //
        getDefaultComponentStyle(), //
        getOutputValue());
  }

  @Override
  public String getOutputValue() {
    // With format "#,##0" and the Integer 1234567, the output is "1,234,567". With format "[%s]"
    // and the string "ab", it is "[ab]".
    return Strings.isNullOrEmpty(format) ? filter(getValue()) : filter(getValue() instanceof Number ? //
        new DecimalFormat(format).format(getValue()) : String.format(format, getValue()));
  }
}
