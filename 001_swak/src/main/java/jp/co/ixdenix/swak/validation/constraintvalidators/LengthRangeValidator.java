/*
 * Passes the annotation's min and max straight to AbstractLengthValidator, so a non-empty string
 * passes when its length lies between them inclusive; negative or inverted values fail
 * initialization.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.LengthRange;

/**
 * 文字長範囲BeanValidationの検証クラス。
 */
public class LengthRangeValidator extends AbstractLengthValidator<LengthRange> {

    @Override
    protected int getMax(LengthRange constraintAnnotaion) {
        return constraintAnnotaion.max();
    }

    @Override
    protected int getMin(LengthRange constraintAnnotaion) {
        return constraintAnnotaion.min();
    }
}
