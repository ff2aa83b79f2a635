/*
 * Renders a link that opens a child screen, followed by the same URL span, parameter markup and
 * optional modal dialog as the button variant. Output mode writes only a span with the output
 * value, without the link, path or parameters.
 */
package jp.co.ixdenix.swak.web.taglib.component;

/**
 * 子画面呼び出し画面部品(リンク)のためのコンポーネント。
 */
public class PopupLinkComponent extends AbstractPopupComponent {

  public PopupLinkComponent(boolean modal) {
    super(modal);
  }

  @Override
  protected void renderInputContent() {
    // The href is the fixed "#.", so following the link does not leave the page by itself.
    write("<a%s%s%s>%s</a>", getTagAttribute("id", getId()), getTagAttribute("href",
        "#."), getDefaultComponentStyle(), filter(getValue()));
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
    write("<span%s%s>%s</span>", getTagAttribute("id", getId()), getDefaultComponentStyle(), //
        filter(getOutputValue()));
  }
}
