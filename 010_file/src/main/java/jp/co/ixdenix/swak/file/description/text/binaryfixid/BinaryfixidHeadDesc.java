package jp.co.ixdenix.swak.file.description.text.binaryfixid;

import jp.co.ixdenix.swak.file.description.text.TextHeadDesc;

/**
 * 固定長テキスト電子ファイルのヘッダー情報です。<br>
 * 
 */
public class BinaryfixidHeadDesc extends TextHeadDesc {

  /**
   * データの文字数が不足している場合のパディング文字。
   */
  private char paddingChar = ' ';

  /**
   * 複数行フラグ
   */
  private boolean multiLine = true;

  /**
   * {@link #paddingChar}のgetterメソッドです。<br>
   * <br>
   * 
   * @return {@link #paddingChar} 不足分の文字列のパティング文字
   */
  public char getPaddingChar() {
    // Default is a half-width space.
    return paddingChar;
  }

  /**
   * {@link #paddingChar}のsetterメソッドです。<br>
   * <br>
   * 
   * @param paddingChar 不足分の文字列のパティング文字
   */
  public void setPaddingChar(char paddingChar) {
    this.paddingChar = paddingChar;
  }

  /**
   * {@link #multiLine}のgetterメソッドです。<br>
   * <br>
   * 
   * @return {@link #multiLine} 複数行フラグ
   */
  public boolean isMultiLine() {
    return multiLine;
  }

  /**
   * {@link #multiLine}のsetterメソッドです。<br>
   * <br>
   * 
   * @param multiLine 複数行フラグ
   */
  public void setMultiLine(boolean multiLine) {
    this.multiLine = multiLine;
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.co.ixdenix.swak.file.description.HeadDesc#isLabelless()
   */
  @Override
  public boolean isLabelless() {
    // Always true whatever the superclass holds; with the setter below refusing every call, no
    // label row can be enabled.
    return true;
  }

  /*
   * (非 Javadoc)
   * 
   * @see
   * jp.co.ixdenix.swak.file.description.HeadDesc#setLabelless(boolean)
   */
  @Override
  public void setLabelless(boolean labelless) {
    // Throws even when passed true, so code copying settings onto this type must not call it.
    throw new UnsupportedOperationException();
  }
}
