/*
 * Shared parent for text-format column descriptions; it adds nothing and only passes the column
 * name up to ColumnDesc.
 */
package jp.co.ixdenix.swak.file.description.text;

import jp.co.ixdenix.swak.file.description.ColumnDesc;

/**
 * テキストカラムの情報になります。<br>
 * 
 */
public class TextColumnDesc extends ColumnDesc {

  /**
   * コンストラクタ。
   * 
   * @param name カラム名
   */
  public TextColumnDesc(String name) {
    super(name);
  }
}
