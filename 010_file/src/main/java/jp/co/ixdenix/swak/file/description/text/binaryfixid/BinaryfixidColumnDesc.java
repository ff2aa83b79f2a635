package jp.co.ixdenix.swak.file.description.text.binaryfixid;

import jp.co.ixdenix.swak.file.description.text.TextColumnDesc;

/**
 * テキストカラムの情報になります。<br>
 * 
 */
public class BinaryfixidColumnDesc extends TextColumnDesc {

  /**
   * データ長
   */
  private int length = 0;

  /**
   * 文字コード
   */
  private String encoding = "";

  /**
   * コンストラクタ。
   * 
   * @param name カラム名:{@link #name}
   * @param length 文字長:{@link #length}
   * @param encoding 文字コード:{@link #encoding}
   */
  public BinaryfixidColumnDesc(String name, int length, String encoding) {
    super(name);
    // Length and encoding are stored as given; zero, negative or null values are not rejected.
    this.length = length;
    this.encoding = encoding;
  }

  /**
   * {@link #length}のgetterメソッドです。<br>
   * <br>
   * 
   * @return {@link #length} データ長
   */
  public int getLength() {
    return length;
  }

  /**
   * {@link #encoding}のgetterメソッドです。<br>
   * <br>
   * 
   * @return {@link #encoding} 文字コード
   */
  public String getEncoding() {
    return encoding;
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.co.ixdenix.swak.file.description.ColumnDesc#getLabel()
   */
  @Override
  public String getLabel() {
    // Labels are unsupported for this column type; reading or writing one always throws
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.co.ixdenix.swak.file.description.ColumnDesc#setLabel(java.lang.String)
   */
  @Override
  public void setLabel(String label) {
    // Throws for every argument, null included.
    throw new UnsupportedOperationException();
  }
}
