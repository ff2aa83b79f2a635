package jp.co.ixdenix.swak.file.description.text;

import jp.co.ixdenix.swak.file.description.HeadDesc;

/**
 * テキスト電子ファイルのヘッダー情報です。<br>
 * 
 */
public class TextHeadDesc extends HeadDesc {

  /**
   * 改行コード
   */
  private String newlineCode = "\r\n";

  /**
   * 文字コード
   */
  private String encoding = null;

  /**
   * {@link #newlineCode}のgetterメソッドです。<br>
   * <br>
   * 
   * @return {@link #newlineCode} 改行コード
   */
  public String getNewlineCode() {
    // Defaults to CR LF; the setter stores any value, including null or empty, unchecked.
    return newlineCode;
  }

  /**
   * {@link #newlineCode}のsetterメソッドです。<br>
   * <br>
   * 
   * @param newlineCode 改行コード
   */
  public void setNewlineCode(String newlineCode) {
    this.newlineCode = newlineCode;
  }

  /**
   * {@link #encoding}のgetterメソッドです。<br>
   * <br>
   * 
   * @return {@link #encoding} 文字コード
   */
  public String getEncoding() {
    // Null until set, whereas a binaryfixid column's encoding starts as an empty string.
    return encoding;
  }

  /**
   * {@link #encoding}のsetterメソッドです。<br>
   * <br>
   * 
   * @param encoding 文字コード
   */
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }
}
