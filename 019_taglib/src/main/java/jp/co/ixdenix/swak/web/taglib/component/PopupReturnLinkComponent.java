/*
 * Extends the plain link rendering. For each comma item of the parser's first part, it writes a
 * hidden span named after the component id plus "ReturnItem", holding the item and the page value
 * looked up under "$" plus that item.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

/**
 * 子画面呼び出し画面部品(リンク)で、戻り値のある場合のためのコンポーネント。
 */
public class PopupReturnLinkComponent extends LinkComponent {

  @Override
  protected void renderInputContent() {
    super.renderInputContent();
    // Without this check, an empty parameter would still give one empty item and write a span with
    // text ":" and the value looked up under "$".
    if (Strings.isNullOrEmpty(getParamParser().toString())) {
      return;
    }
    for (final ParamParser.KeyValue param : getParamParser().first().getParams()) {
      write("<span%s%s>%s</span>", //
          getTagAttribute("name", getId() + "ReturnItem"), //
          getStyleClass("defaultNonVisible"), //
          filter(param + ":" + getOtherValue("$" + param)));
    }
  }
}
