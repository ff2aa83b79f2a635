/*
 * Header description for plain text that fixes labelless at true: the getter ignores any stored
 * value and the setter always throws.
 */
package jp.co.ixdenix.swak.file.description.text.plain;

import jp.co.ixdenix.swak.file.description.text.TextHeadDesc;

/**
 * シンプルテキスト電子ファイルのヘッダー情報です。<br>
 * 
 */
public class PlainHeadDesc extends TextHeadDesc {

  /*
   * (非 Javadoc)
   * 
   * @see jp.co.ixdenix.swak.file.description.HeadDesc#isLabelless()
   */
  @Override
  public boolean isLabelless() {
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
    // Throws even for true, the only value the getter reports.
    throw new UnsupportedOperationException();
  }
}
