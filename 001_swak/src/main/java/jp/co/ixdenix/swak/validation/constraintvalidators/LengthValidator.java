/*
 * Uses the annotation's single length as both min and max, so a non-empty string must have exactly
 * that many characters; null and empty input still pass.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.Length;

/**
 * 文字長BeanValidationの検証クラス。
 */
public class LengthValidator extends AbstractLengthValidator<Length> {

    @Override
    protected int getMax(Length constraintAnnotaion) {
        return constraintAnnotaion.length();
    }

    @Override
    protected int getMin(Length constraintAnnotaion) {
        return constraintAnnotaion.length();
    }
}
