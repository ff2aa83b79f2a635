/*
 * Output-only text field: it writes a span with the default output value. Input mode throws, so
 * this component must only be rendered for output.
 */
package jp.co.ixdenix.swak.web.taglib.component;

/**
 * 出力専用テキスト画面部品のためのコンポーネント
 */
public class SpanComponent extends AbstractItemComponent {

  @Override
  protected void renderInputContent() {
    throw new UnsupportedOperationException("No inputMethod presented.");
  }

  @Override
  protected void renderOutputContent() {
    write("<span%s%s>%s</span>", //
        getTagAttribute("id", getId()), //
        getDefaultComponentStyle(), //
        filter(getOutputValue()));
  }

  @Override
  public String getOutputValue() {
    return getDefaultOutputValue();
  }

}
