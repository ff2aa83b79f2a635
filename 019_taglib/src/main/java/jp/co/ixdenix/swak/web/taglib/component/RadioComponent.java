/*
 * Renders one radio button and label per display item of a classification, marks the current value
 * as checked, and ends with a hidden input. In output mode it writes a span with the output value.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.core.classification.DisplayItem;

/**
 * ラジオボタン画面部品のためのコンポーネント
 * 
 * @param <C>
 *          区分値型
 */
public class RadioComponent<C extends Classification<C>> extends AbstractKbnComponent<C> {

  @Override
  protected void renderInputContent() {
    // When no value is set, the first item flagged initial becomes the value. Later initial items
    // are then compared against it, so at most that one default is applied.
    C value = getKbnValue();
    int index = 0;
    for (DisplayItem<C> item : getDisplayItems()) {
      if (value == null && item.isInitial()) {
        value = item.getClassification();
      }
      // The "&nbsp;" goes only between buttons, never before the first.
      if (index > 0) {
        write("&nbsp;");
      }
      write("<input%s%s%s%s%s%s />", //
          getTagAttribute("type", "radio"), //
          getTagAttribute("id", getId(index)), //
          getTagAttribute("name", getName()), //
          getDefaultComponentStyle(), //
          getTagAttribute("value", item.getValue()), //
          getCheckedAttribute(item.getClassification().eq(value)));
      write("<label%s>%s</label>", //
          getTagAttribute("for", getId(index)), //
          filter(item.getContent()));
      index++;
    }
    // Hidden field under the nullable name. It is sent even when no button is checked, because
    // browsers submit nothing for an unchecked radio group.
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
