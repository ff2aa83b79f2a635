/*
 * CSV column description that keeps all of ColumnDesc's behaviour, label accessors included, and
 * only passes the column name to the superclass.
 */
package jp.co.ixdenix.swak.file.description.text.csv;

import jp.co.ixdenix.swak.file.description.text.TextColumnDesc;

/**
 * CSVカラムの情報になります。<br>
 * 
 */
public class CsvColumnDesc extends TextColumnDesc {

  /**
   * コンストラクタ。
   * 
   * @param name カラム名
   */
  public CsvColumnDesc(String name) {
    super(name);
  }
}
