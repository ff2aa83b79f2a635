/*
 * Accepts strings made only of characters outside ASCII and outside U+FF61 to U+FF9F, plus
 * carriage return and line feed, through the inherited whole-value check.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.MultiByteStringsReturnable;

/**
 * マルチバイト文字列チェック
 * 改行許可
 */
public class MultiByteStringsReturnableValidator
        extends BasePatternValidator<MultiByteStringsReturnable> {

    /**
     * The nested class is a union of the negated set with \r and \n, so "あ\r\nい" matches while "あ
     * a" fails on the space and the letter.
     */
    private final static String REGEX = "[[^\\p{ASCII}\uFF61-\uFF9F]\r\n]*";

    @Override
    protected String getRegex(MultiByteStringsReturnable constraintAnnotation) {
        return REGEX;
    }
}
