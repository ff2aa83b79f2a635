/*
 * Accepts only strings in which every character lies outside ASCII and outside U+FF61 to U+FF9F,
 * so spaces, line breaks and ASCII letters all fail.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.MultiByteStrings;

/**
 * マルチバイト文字列チェック
 */
public class MultiByteStringsValidator extends BasePatternValidator<MultiByteStrings> {

    private final static String REGEX = "[^\\p{ASCII}\uFF61-\uFF9F]*";

    @Override
    protected String getRegex(MultiByteStrings constraintAnnotation) {
        return REGEX;
    }
}
