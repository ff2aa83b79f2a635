/*
 * Gives BasePatternValidator a pattern of zero or more characters drawn from printable ASCII,
 * halfwidth katakana U+FF61 to U+FF9F, carriage return and line feed.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.SingleByteStringsReturnable;

/**
 * 印字可能文字(0x20-0x7e)と半角片仮名及び改行が可能
 */
public class SingleByteStringsReturnableValidator
    extends
    BasePatternValidator<SingleByteStringsReturnable> {

  private static final String REGEX = "[\\p{Print}\uFF61-\uFF9F" + "\r" +
      "\n" + "]*";

  @Override
  protected String getRegex(
      final SingleByteStringsReturnable constraintAnnotation) {
    return REGEX;
  }
}
