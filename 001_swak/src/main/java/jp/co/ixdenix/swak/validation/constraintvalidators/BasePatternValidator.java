/*
 * Lets subclasses give a regex as a string: getPattern compiles it during
 * AbstractPatternValidator.initialize, and that single Pattern is reused for every later isValid
 * call.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import java.lang.annotation.Annotation;
import java.util.regex.Pattern;

/**
 * 基底パターンBeanValidationの検証クラス。
 * 正規表現を提供することなく、パターンベースの検証が行える。
 * @param <A> アノテーション
 */
public abstract class BasePatternValidator<A extends Annotation> extends AbstractPatternValidator<A> {
    /*
     * 正規表現の取得
     * @param コンストレイントアノテーション
     */
    @Override
    protected Pattern getPattern(A constraintAnnotation) {
        // A malformed regex throws PatternSyntaxException here, at initialization.
        return Pattern.compile(getRegex(constraintAnnotation));
    }

    /*
     * 正規表現の取得
     * @param コンストレイントアノテーション
     */
    abstract protected String getRegex(A constraintAnnotation);
}
