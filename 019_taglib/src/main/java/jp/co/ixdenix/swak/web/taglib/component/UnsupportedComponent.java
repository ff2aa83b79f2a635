/*
 * Fallback for an input method and Java type with no dedicated component. It logs a warning when
 * initialised and renders a red, errorItem-styled text input whose placeholder and title mark it
 * as not implemented. Output mode shows the filtered value followed by the same marker.
 */
package jp.co.ixdenix.swak.web.taglib.component;

public class UnsupportedComponent extends AbstractItemComponent {

  @Override
  protected void initComponent() {
    log.warn(
        "入力形式={}, Java型={} に対する画面コンポーネントは、未実装です。",
        getFieldDef().getInputMethod(), getDataDic().getType());
  }

  @Override
  protected void renderInputContent() {
    // Unlike the other components, errorItem is always added, and an inline red color is set.
    write("<input%s%s%s%s%s%s%s%s />", //
        getTagAttribute("type", "text"), //
        getTagAttribute("id", getId()), //
        getTagAttribute("name", getName()), //
        getStyleClass( //
            getFieldDef().getInputMethod() != null ? getFieldDef().getInputMethod()
                .toString() : null, //
            getFieldDef().getInnerStyle(), //
            "errorItem" //
            ), //
        getTagAttribute("style", "color: red;"), //
        getTagAttribute("value", filter(getValue())), //
        getTagAttribute("placeholder", "(taglib未実装)"), //
        getTagAttribute("title",
            String.format("入力形式=%s, Java型=%s に対する画面コンポーネントは、未実装です。", getFieldDef()
                .getInputMethod(), getDataDic().getType()))//
        );
  }

  @Override
  protected void renderOutputContent() {
    write("<span%s%s%s>%s(taglib未実装)</span>", //
        getTagAttribute("id", getId()), //
        getStyleClass( //
            getFieldDef().getInputMethod() != null ? getFieldDef().getInputMethod()
                .toString() : null, //
            getFieldDef().getInnerStyle(), //
            "errorItem" //
        ), //
        getTagAttribute("style", "color: red;"), //
        filter(getValue()));
  }

  @Override
  public String getOutputValue() {
    return getDefaultOutputValue();
  }
}
