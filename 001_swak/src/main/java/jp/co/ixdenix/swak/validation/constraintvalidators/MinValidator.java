/*
 * Returns null for max and the annotation's min string, so AbstractRangeValidator checks only the
 * inclusive lower bound for each supported Number type.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.Min;

/**
 * 数値範囲BeanValidationの検証クラス。
 */
public class MinValidator extends AbstractRangeValidator<Min> {

    @Override
    protected String getMax(Min constraintAnnotaion) {
        return null;
    }

    @Override
    protected String getMin(Min constraintAnnotaion) {
        return constraintAnnotaion.min();
    };

}
