/*
 * Checks the character length of a CharSequence against an inclusive range whose bounds each
 * subclass reads from its own annotation. initialize pulls max and min through the two abstract
 * getters and rejects negative or inverted bounds, so isValid can rely on 0 <= min <= max.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import java.lang.annotation.Annotation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * 文字長BeanValidationの検証クラス。
 * @param <A> アノテーション
 */
public abstract class AbstractLengthValidator<A extends Annotation> implements ConstraintValidator<A, CharSequence> {

    private int max;
    private int min;

    @Override
    public void initialize(A constraintAnnotation) {
        this.max = getMax(constraintAnnotation);
        this.min = getMin(constraintAnnotation);

        // A bad annotation fails here, once at initialization, rather than on each value checked.
        if (this.min < 0) {
            throw new IllegalArgumentException("min < 0");
        }
        if (this.max < 0) {
            throw new IllegalArgumentException("max < 0");
        }
        if (this.max < this.min) {
            throw new IllegalArgumentException("max < min");
        }
    }

    /**
     * 最大文字長の取得
     * @param constraintAnnotaion アノテーション
     * @return 最大文字長
     */
    abstract protected int getMax(A constraintAnnotaion);

    /**
     * 最小文字長の取得
     * @param constraintAnnotaion アノテーション
     * @return 最小文字長
     */
    abstract protected int getMin(A constraintAnnotaion);

    /**
     * 文字長チェック
     * @param value バリデーションチェック対象
     * @param constraintValidatorContext 制約コンテキスト
     * @return 文字長制約の違反がない場合 true
     */
    @Override
    public boolean isValid(CharSequence value, ConstraintValidatorContext constraintValidatorContext) {
        // Null and empty input pass even when min is 1 or more: with min 3, "" returns true.
        if (value == null || value.length() == 0) {
            return true;
        }

        int length = value.length();
        // Both bounds are inclusive: min 2 and max 4 accept "abcd" (4) and reject "abcde" (5).
        return length >= min && length <= max;
    }

}
