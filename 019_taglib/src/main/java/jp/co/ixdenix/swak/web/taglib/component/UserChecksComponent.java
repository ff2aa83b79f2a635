/*
 * Renders one checkbox and label per user-defined label/value pair, ending with a hidden input.
 * isChecked decides each box against the current value, which may be null, an array or an
 * Iterable. Output mode and getOutputValue show a filled square for checked items and an empty
 * square otherwise. When no list is set, input mode falls back to the output rendering.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import jp.co.ixdenix.swak.web.ui.LabelValuePair;

/**
 * 任意選択の複数選択の選択肢を出力するコンポーネント
 */
public class UserChecksComponent extends AbstractUserDefDataComponent {

  @Override
  protected void renderInputContent() {
    if (getUserDefsList() == null) {
      renderOutputContent();
      return;
    }
    int index = 0;
    for (LabelValuePair item : getUserDefsList()) {
      // Unlike the output mode and the radio variants, no "&nbsp;" is written between checkboxes.
      write("<input%s%s%s%s%s%s />", getTagAttribute("type", "checkbox"),//
          getTagAttribute("id", getId(index)),//
          getTagAttribute("name", getName()),//
          getDefaultComponentStyle(),//
          getTagAttribute("value", item.getValue()), //
          getCheckedAttribute(isChecked(item)));
      write("<label%s>%s</label>",//
          getTagAttribute("for", getId(index)), //
          filter(item.getLabel()));
      index++;
    }
    // Hidden field under the nullable name. It is sent even when no box is checked, since
    // unchecked checkboxes submit nothing.
    write("<input%s%s />", //
        getTagAttribute("type", "hidden"),//
        getTagAttribute("name", getNullableName()));
  }

  @Override
  protected void renderOutputContent() {
    int index = 0;
    for (LabelValuePair item : getUserDefsList()) {
      if (index > 0) {
        write("&nbsp;");
      }
      write("<span%s%s>%s%s</span>", //
          getTagAttribute("id", getId(index)), //
          getDefaultComponentStyle(),//
          isChecked(item) ? "\u25A0" : "\u25A1", //
          filter(item.getLabel()));
      index++;
    }
  }

  /**
   * チェックされたらtrueを返す
   *
   * @param item
   *          要素
   * @return チェックされたか否か
   */
  @SuppressWarnings("unchecked")
  boolean isChecked(LabelValuePair item) {

    // The item's value is compared by its own equals against each element, so the types must
    // match. For example, a value of {"a","c"} checks items "a" and "c", but the Integer 1 does
    // not match the item value "1".
    Object values = getValue();
    if (values == null) {
      return false;
    } else if (values.getClass().isArray()) {
      for (Object value : (Object[]) values) {
        if (item.getValue().equals(value)) {
          return true;
        }
      }
    } else if (values instanceof Iterable<?>) {
      for (Object value : (Iterable<Object>) values) {
        if (item.getValue().equals(value)) {
          return true;
        }
      }
    } else {
      // Any other type of value, such as a single String, is rejected with the item id and the
      // value's class in the message.
      throw new RuntimeException(String.format("Type mismatch in userChecks (id=%s, ui_property_type=%s).", //
          getItemTag().getId(), values.getClass()));
    }
    return false;
  }

  @Override
  public String getOutputValue() {
    // Items are joined with single spaces, for example "■A □B ■C". A null label counts as empty.
    return Joiner.on(' ').join(Iterables.transform(getUserDefsList(), new Function<LabelValuePair, String>() {

      @Override
      public String apply(LabelValuePair item) {
        return (isChecked(item) ? "\u25A0" : "\u25A1") + //
            (item.getLabel() == null ? "" : item.getLabel());
      }
    }));
  }
}
