/*
 * Full-width or half-width flag whose string form is the one-letter code "Z" or "H".
 */
package jp.co.ixdenix.swak.web.ui.dynamicitem;

/**
 * マスタ文字の全角半角区分
 * 
 */
public enum ZenHanKbn {
  /**
   * 全角
   */
  Zenkaku("Z"),
  /**
   * 半角
   */
  Hankaku("H");
  private String value;

  ZenHanKbn(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // Returns the code, not the constant name.
    return this.value;
  }
}
