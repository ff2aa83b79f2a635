/*
 * Takes min from the annotation and sets max to Integer.MAX_VALUE, so only a lower length bound
 * applies to non-empty strings.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.MinLength;

/**
 * 文字長が、最小文字数以上の場合OKとする。
 */
public class MinLengthValidator extends AbstractLengthValidator<MinLength> {

    @Override
    protected int getMax(MinLength constraintAnnotaion) {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getMin(MinLength constraintAnnotaion) {
        return constraintAnnotaion.min();
    };

}
