/*
 * Supplies a fixed regex accepting only ASCII letters and digits in any count; the inherited check
 * lets null and empty input pass.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.AlphaDigit;

/**
 * 英数字限定のチェック
 */
public class AlphaDigitValidator extends BasePatternValidator<AlphaDigit> {

    private final static String REGEX = "\\p{Alnum}*";

    @Override
    protected String getRegex(AlphaDigit constraintAnnotation) {
        return REGEX;
    }
}
