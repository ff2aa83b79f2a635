package jp.co.ixdenix.swak.file.description.text.fixedlength;

import jp.co.ixdenix.swak.file.description.text.TextHeadDesc;

/**
 * 固定長テキスト電子ファイルのヘッダー情報です。<br>
 * 
 */
public class FixedlengthHeadDesc extends TextHeadDesc {

  /**
   * データの文字数が不足している場合のパディング文字。
   */
  private char paddingChar = ' ';

  /**
   * 全角文字用データの文字数が不足している場合のパディング文字。
   */
  private char paddingMultiByte = '\u3000';

  /**
   * マルチバイト情報フラグ。
   */
  private boolean multiByteFlg = false;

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
    // Defaults to a half-width space.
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
    // Defaults to true, as does the annotation's multiLine.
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
    // Always true whatever the superclass holds; setLabelless throws, so no label row can be
    // enabled.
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
    // Throws for any argument, true included.
    throw new UnsupportedOperationException();
  }

  /**
   * {@link #paddingMultiByte}のgetterメソッドです。<br>
   * <br>
   * 
   * @return {@link #paddingMultiByte} 全角文字の不足分のパティング文字
   */
  public char getPaddingMultiByte() {
    // Defaults to U+3000, the full-width ideographic space, the padding for full-width character
    // data rather than paddingChar.
    return paddingMultiByte;
  }

  /**
   * {@link #paddingMultiByte}のsetterメソッドです。<br>
   * <br>
   * 
   * @param paddingMultiByte 全角文字の不足分のパティング文字
   */
  public void setPaddingMultiByte(char paddingMultiByte) {
    this.paddingMultiByte = paddingMultiByte;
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
    // Independent of each FixedlengthColumnDesc's multiByteFlg; nothing here keeps the two in
    // step.
    this.multiByteFlg = multiByteFlg;
  }
}
