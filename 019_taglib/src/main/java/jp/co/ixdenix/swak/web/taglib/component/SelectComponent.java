/*
 * Renders a select list with one option per display item of a classification, and a span with the
 * output value in output mode.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.core.classification.DisplayItem;

/**
 * リストボックス画面部品のためのコンポーネント。
 * 
 * @param <C>
 *          区分値型
 */
public class SelectComponent<C extends Classification<C>> extends AbstractKbnComponent<C> {

  @Override
  public void renderInputContent() {
    write("<select%s%s%s>", //
        getTagAttribute("id", getId()), //
        getTagAttribute("name", getName()), getDefaultComponentStyle());

    for (DisplayItem<C> item : getDisplayItems()) {
      write("<option%s%s>%s</option>", //
          getTagAttribute("value", item.getValue()), //
          getSelectedAttribute(getKbnValue() == null //
              ? item.isInitial() //
              : getKbnValue().equals(item.getClassification())), //
          filter(item.getContent()));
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
