/*
 * Renders one radio button and label per user-defined label/value pair, with "&nbsp;" between
 * them, and ends with a hidden input under the nullable name. A button is checked when the current
 * value equals its value. When no list is set, input mode falls back to the output span.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.web.ui.LabelValuePair;

public class UserRadioComponent extends AbstractUserDefDataComponent {

  @Override
  protected void renderInputContent() {
    if (getUserDefsList() == null) {
      renderOutputContent();
      return;
    }

    int index = 0;
    for (LabelValuePair item : getUserDefsList()) {
      if (index > 0) {
        write("&nbsp;");
      }

      write("<input%s%s%s%s%s%s />", //
          getTagAttribute("type", "radio"), //
          getTagAttribute("id", getId(index)), //
          getTagAttribute("name", getName()), //
          getDefaultComponentStyle(), //
          getTagAttribute("value", item.getValue()), //
          getCheckedAttribute(getValue() == null ? false : getValue().equals(item.getValue())));
      write("<label%s>%s</label>", //
          getTagAttribute("for", getId(index)), //
          filter(item.getLabel()));
      index++;
    }
    write("<input%s%s />", //
        getTagAttribute("type", "hidden"), //
        getTagAttribute("name", getNullableName()));
  }

  @Override
  protected void renderOutputContent() {
    write("<span%s%s>%s</span>", //
        getTagAttribute("id", getId()), //
        getDefaultComponentStyle(), //
        filter(getOutputValue()));
  }
}
