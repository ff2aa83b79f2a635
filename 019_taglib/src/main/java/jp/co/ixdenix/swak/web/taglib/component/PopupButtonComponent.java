/*
 * Renders a button that opens a child screen, and uses the same markup in output mode. The
 * button's value and alt come from the label. After the button come a span holding the encoded
 * target URL and the in, out and target parameter markup from the base class. When modal is set,
 * the form tag is asked to render its dialog.
 */
package jp.co.ixdenix.swak.web.taglib.component;

/**
 * 子画面呼び出し画面部品(ボタン)のためのコンポーネント。
 */
public class PopupButtonComponent extends AbstractPopupComponent {

  public PopupButtonComponent(boolean modal) {
    super(modal);
  }

  @Override
  public Object getValue() {
    return getLabel();
  }

  @Override
  protected void renderInputContent() {
    // The name attribute reuses the id, and both value and alt are the filtered label.
    write("<input%s%s%s%s%s%s />", //
        getTagAttribute("type", "button"), getTagAttribute("id", getId()), //
        getTagAttribute("name", getId()), getDefaultComponentStyle(), //
        getTagAttribute("value", filter(getValue())), //
        getTagAttribute("alt", filter(getValue())));
    // The span id is the component id plus "Path", so each button's URL is found from its own id.
    write("<span%s%s>%s</span>", getTagAttribute("id", getId() + "Path"), //
        getStyleClass("externalPath"), encodeURL(getHref()));
    renderInParam();
    renderOutParam();
    renderTarget();
    if (modal) {
      getFormTag().renderDialog();
    }
  }

  @Override
  protected void renderOutputContent() {
    renderInputContent();
  }

}
