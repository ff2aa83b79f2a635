/*
 * Gives BasePatternValidator a pattern of zero or more printable ASCII characters or halfwidth
 * katakana U+FF61 to U+FF9F, with no line-break characters allowed.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.SingleByteStrings;

/**
 * 印字可能文字(0x20-0x7e) + 半角片仮名のみ許容
 */
public class SingleByteStringsValidator extends
    BasePatternValidator<SingleByteStrings> {

  private static final String REGEX = "[\\p{Print}\uFF61-\uFF9F" +
      "]*";

  @Override
  protected String getRegex(final SingleByteStrings constraintAnnotation) {
    return REGEX;
  }

}
