package jp.co.ixdenix.swak.file.description.text.fixedlength;

import jp.co.ixdenix.swak.file.description.text.TextColumnDesc;

/**
 * 固定長テキストカラムの情報になります。<br>
 * 
 */
public class FixedlengthColumnDesc extends TextColumnDesc {

  /**
   * データ長
   */
  private int length = 0;

  /**
   * マルチバイトフラグ
   */
  private boolean multiByteFlg = false;

  /**
   * コンストラクタ。
   * 
   * @param name カラム名:{@link #name}
   * @param length 文字長:{@link #length}
   */
  public FixedlengthColumnDesc(String name, int length) {
    super(name);
    // multiByteFlg is not a constructor argument; it stays false until setMultiByteFlg is called.
    this.length = length;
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

  /*
   * (非 Javadoc)
   * 
   * @see jp.co.ixdenix.swak.file.description.ColumnDesc#getLabel()
   */
  @Override
  public String getLabel() {
    // Labels are unsupported here; both label accessors always throw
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
    throw new UnsupportedOperationException();
  }

  /**
   * {@link #multiByteFlg}のgetterメソッドです。<br>
   * <br>
   * 
   * @return {@link #multiByteFlg} マルチバイトフラグ
   */
  public boolean isMultiByteFlg() {
    return multiByteFlg;
  }

  /**
   * {@link #multiByteFlg}のsetterメソッドです。<br>
   * <br>
   * 
   * @param multiByteFlg マルチバイトフラグ
   */
  public void setMultiByteFlg(boolean multiByteFlg) {
    // Separate from FixedlengthHeadDesc's flag of the same name; setting one leaves the other
    // unchanged.
    this.multiByteFlg = multiByteFlg;
  }
}
