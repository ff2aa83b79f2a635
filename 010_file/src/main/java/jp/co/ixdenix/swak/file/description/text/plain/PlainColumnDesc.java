/*
 * Column description for plain text that takes only a name and disables labels: both label
 * accessors throw UnsupportedOperationException, so callers must never read or set a label on
 * these columns.
 */
package jp.co.ixdenix.swak.file.description.text.plain;

import jp.co.ixdenix.swak.file.description.text.TextColumnDesc;

/**
 * シンプルテキストカラムの情報になります。<br>
 * 
 */
public class PlainColumnDesc extends TextColumnDesc {

  /**
   * コンストラクタ。
   * 
   * @param name カラム名
   */
  public PlainColumnDesc(String name) {
    super(name);
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.co.ixdenix.swak.file.description.ColumnDesc#getLabel()
   */
  @Override
  public String getLabel() {
    // Throws on every call, so any code that builds labels must skip plain columns.
    throw new UnsupportedOperationException();
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.co.ixdenix.swak.file.description.ColumnDesc#setLabel(java.lang.String)
   */
  @Override
  public void setLabel(String label) {
    throw new UnsupportedOperationException();
  }
}
