/*
 * Builds a character-class regex that accepts ASCII letters and digits plus whichever characters
 * the annotation's except value lists, for the pattern check in BasePatternValidator.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.AlphaDigitOrExceptionCode;

/**
 * 英数字又は例外コードの文字列チェック
 */
public class AlphaDigitOrExceptionCodeValidator extends BasePatternValidator<AlphaDigitOrExceptionCode> {

    private final static String REGEX_PREFIX = "[\\p{Alnum}";
    private final static String REGEX_SUFFIX = "]*";

    @Override
    protected String getRegex(AlphaDigitOrExceptionCode constraintAnnotation) {
        // except is placed inside the brackets as written: "_." gives [\p{Alnum}_.]*.
        return REGEX_PREFIX + constraintAnnotation.except() + REGEX_SUFFIX;
    }
}
