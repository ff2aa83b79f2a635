/*
 * Renders a select list from the user-defined label/value pairs. An option is selected by equality
 * with the current value, or, when there is no value, by the list's selected index. A null list
 * yields an empty select.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.web.ui.LabelValuePair;

public class UserSelectComponent extends AbstractUserDefDataComponent {

  @Override
  protected void renderInputContent() {
    write("<select%s%s%s>", //
        getTagAttribute("id", getId()), //
        getTagAttribute("name", getName()), //
        getDefaultComponentStyle());
    if (getUserDefsList() != null) {
      // The counter starts at -1 and is incremented first, so the first option is index 0. For
      // example, with no value and a selected index of 2, the third option is selected.
      int i = -1;
      for (LabelValuePair item : getUserDefsList()) {
        i++;
        write("<option%s%s>%s</option>", //
            getTagAttribute("value", item.getValue()), //
            getSelectedAttribute(getValue() == null ? //
                getUserDefsList().getSelectedIndex() == i // 選択状態の勘定を反映
                : getValue().equals(item.getValue())), //
            filter(item.getLabel()));
      }
    }
    write("</select>");
  }

  @Override
  protected void renderOutputContent() {
    write("<span%s%s>%s</span>", //
        getTagAttribute("id", getId()), //
        getDefaultComponentStyle(), //
        filter(getOutputValue()));
  }
}
