/*
 * Returns null for min and the annotation's max string, so AbstractRangeValidator checks only the
 * inclusive upper bound for each supported Number type.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.Max;

/**
 * 数値が最大値以下である場合はOKとする。
 */
public class MaxValidator extends AbstractRangeValidator<Max> {

    @Override
    protected String getMax(Max constraintAnnotaion) {
        return constraintAnnotaion.max();
    }

    @Override
    protected String getMin(Max constraintAnnotaion) {
        return null;
    };

}
