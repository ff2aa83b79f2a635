/*
 * Renders a textarea whose size comes from the parser's first part: the first comma item is the
 * column count and the second is the row count. Columns are doubled unless the data dictionary
 * marks the item "H". Output mode shows the default output value in a span.
 */
package jp.co.ixdenix.swak.web.taglib.component;

/**
 * テキストエリア入力画面部品のためのコンポーネント。
 * 
 */
public class TextareaComponent extends AbstractTextComponent {

  @Override
  public void renderInputContent() {
    // The newline right after the start tag is dropped by HTML parsers, so a value that itself
    // begins with a line break keeps it.
    write("<textarea%s%s%s%s%s%s%s>\n%s</textarea>", //
        getTagAttribute("id", getId()), //
        getTagAttribute("name", getName()), //
        getStyleClass(getComponentType(), // 画面部品でのclass
            getImeMode(), // IMEモード
            getFieldDef().getInnerStyle(), // ユーザのスタイル
            isErrorItem() ? "errorItem" : null // 検証時の対象装飾
            ), //
        getTagAttribute("cols", getCols()), //
        getTagAttribute("rows", getRows()), //
        getTagAttribute("maxlength", getDataDic().getMaxlength()), //
        getTagAttribute("wrap", "soft"), //
        filterNoLineBreak(getValue()));
  }

  @Override
  public void renderOutputContent() {
    write("<span%s%s>%s</span>", //
        getTagAttribute("id", getId()), //
        getDefaultComponentStyle(), //
        filter(getOutputValue()));
  }

  protected String getCols() {
    // For the parameter "20,5", the first item is "20"; when the kind is not "H" this gives "40".
    // A missing or non-numeric first item makes parseInt throw NumberFormatException.
    int cols = Integer.parseInt(getParamParser().first().getParams().get(0).toString());
    // 半角入力の場合はそのままの欄数で。
    if (!"H".equals(getDataDic().getZenhanKbn())) {
      cols *= 2; // 半角以外の入力がある場合、全角数にする
    }
    return String.valueOf(cols);
  }

  protected String getRows() {
    // With no second comma item, get returns the shared empty item, so this yields "".
    return getParamParser().first().getParams().get(1).toString();
  }

  @Override
  public String getOutputValue() {
    return getDefaultOutputValue();
  }
}
