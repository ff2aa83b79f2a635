/*
 * Renders a password field: an input of type password when editing, and an empty span when showing
 * output. getOutputValue returns null, so the output mode never shows the stored value.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.web.taglib.config.TaglibConfig;

/**
 * パスワード画面部品のためのコンポーネント。
 */
public class PasswordComponent extends AbstractTextComponent {

  @Override
  protected void renderInputContent() {
    // The value is refilled only when the config flag isPasswordValueEnabled and
    // isRenderRequestPramValue are both true; otherwise null is passed for the value attribute.
    write("<input%s%s%s%s%s%s />", //
        getTagAttribute("type", "password"), //
        getTagAttribute("id", getId()), //
        getTagAttribute("name", getName()), //
        getStyleClass( //
            getFieldDef().getInputMethod().toString(), //
            getFieldDef().getInnerStyle(), //
            getWidthClass(), //
            isErrorItem() ? "errorItem" : null//
        ), //
        getTagAttribute("maxlength", getDataDic().getMaxlength()), //
        getTagAttribute("value", //
            TaglibConfig.instance.isPasswordValueEnabled() && isRenderRequestPramValue() ? //
                getValue() : null)//
        );
  }

  @Override
  public String getOutputValue() {
    return null; // 出力ハンドリングしない
  }

  @Override
  protected void renderOutputContent() {
    // The span keeps the id and a "password" class but deliberately has no content.
    write("<span%s%s></span>", //
        getTagAttribute("id", getId()), //
        getStyleClass("password")//
        );
  }
}
