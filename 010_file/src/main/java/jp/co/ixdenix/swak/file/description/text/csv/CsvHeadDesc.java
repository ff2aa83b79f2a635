package jp.co.ixdenix.swak.file.description.text.csv;

import jp.co.ixdenix.swak.file.description.text.TextHeadDesc;

/**
 * CSVテキスト電子ファイルのヘッダー情報です。<br>
 * 
 */
public class CsvHeadDesc extends TextHeadDesc {

  /**
   * 区切り文字
   */
  private char separator = ',';

  /**
   * 全項目をダブルクォートで囲むか
   */
  private boolean strictQuotes = false;

  /**
   * {@link #separator}のgetterメソッドです。<br>
   * 
   * @return {@link #separator} 区切り文字
   */
  public char getSeparator() {
    return separator;
  }

  /**
   * {@link #separator}のsetterメソッドです。<br>
   * 
   * @param separator 区切り文字
   */
  public void setSeparator(char separator) {
    this.separator = separator;
  }

  /**
   * {@link #strictQuotes}のgetterメソッドです。<br>
   * 
   * @return {@link #strictQuotes} 全項目をダブルクォートで囲むか
   */
  public boolean isStrictQuotes() {
    return strictQuotes;
  }

  /**
   * {@link #strictQuotes}のsetterメソッドです。<br>
   * 
   * @param strictQuotes 全項目をダブルクォートで囲むか
   */
  public void setStrictQuotes(boolean strictQuotes) {
    this.strictQuotes = strictQuotes;
  }
}
