/*
 * Validates a CharSequence by requiring the whole value to match a regular expression that a
 * subclass builds from its annotation. The Pattern is stored in initialize and reused for every
 * isValid call, and null or empty values pass without matching.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import java.lang.annotation.Annotation;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * パターンBeanValidationの検証クラス。
 * @param <A> アノテーション
 */
public abstract class AbstractPatternValidator<A extends Annotation> implements ConstraintValidator<A, CharSequence> {

    private Pattern pattern;

    @Override
    public void initialize(A constraintAnnotation) {
        this.pattern = getPattern(constraintAnnotation);
    }

    /**
     * 正規表現の取得
     * @param constraintAnnotation パターンアノテーション
     * @return 正規表現
     */
    abstract protected Pattern getPattern(A constraintAnnotation);

    @Override
    public boolean isValid(CharSequence value, ConstraintValidatorContext constraintValidatorContext) {
        // matches() needs the entire value to fit the pattern, not a substring, and initialize
        // must have run first because pattern is only set there.
        if (value != null && value.length() != 0) {
            Matcher m = pattern.matcher(value);
            return m.matches();
        }
        return true;
    }

}
