/*
 * Supplies a regex accepting only the ASCII digits 0 to 9, in any count, for the inherited
 * whole-value pattern check.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.Digit;

/**
 * 数値限定のチェック
 */
public class DigitValidator extends BasePatternValidator<Digit> {

    private final static String REGEX = "[0-9]*";

    @Override
    protected String getRegex(Digit constraintAnnotation) {
        return REGEX;
    }
}
