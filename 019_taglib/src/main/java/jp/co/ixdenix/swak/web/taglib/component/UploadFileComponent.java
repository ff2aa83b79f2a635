/*
 * Renders a file input and, in output mode, a span with the uploaded file's name. getComponentType
 * is overridden to report "uploadFile" to the base class.
 */
package jp.co.ixdenix.swak.web.taglib.component;

import jp.co.ixdenix.swak.web.upload.UploadFile;

public class UploadFileComponent extends AbstractItemComponent {

  @Override
  protected void renderInputContent() {
    write("<input%s%s%s%s />", getTagAttribute("type", "file"),//
        getTagAttribute("id", getId()), //
        getTagAttribute("name", getName()), //
        getDefaultComponentStyle());
  }

  @Override
  protected void renderOutputContent() {
    write("<span%s%s>%s</span>", //
        getTagAttribute("id", getId()),//
        getDefaultComponentStyle(), //
        filter(getOutputValue()));
  }

  @Override
  protected String getComponentType() {
    return "uploadFile";
  }

  @Override
  public String getOutputValue() {
    // A non-null value must be an UploadFile; any other type fails the cast with
    // ClassCastException.
    return getValue() == null ? null : ((UploadFile) getValue()).getFileName();
  }
}
