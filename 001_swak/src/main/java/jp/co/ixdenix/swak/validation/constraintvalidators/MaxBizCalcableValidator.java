/*
 * Checks that a BizNumber or BizRate is not greater than the annotation's max. max is parsed into
 * BigDecimal on each call and wrapped in the value's own type, with the value's mode for BizRate.
 * Null values and values whose toString is null or empty pass, and other BizCalcable types,
 * BizCurrency among them, throw UnexpectedTypeException.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.UnexpectedTypeException;

import jp.co.ixdenix.swak.number.BizCalcable;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.validation.constraints.MaxBizCalcable;

/**
 * 独自型[BizCalcable]の最大値で判定
 */
public class MaxBizCalcableValidator implements ConstraintValidator<MaxBizCalcable, BizCalcable> {

    /**
     * String max
     */
    private String max;

    @Override
    public void initialize(MaxBizCalcable constraintAnnotation) {
        max = constraintAnnotation.max();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean isValid(BizCalcable value, ConstraintValidatorContext context) {
        // nullチェックは行わない
        if (value == null || value.toString() == null || Strings.isNullOrEmpty(value.toString())) {
            return true;
        } else {
            if (value instanceof BizNumber) {
                // Equality passes because compareTo gives 0, which is not 1: with max "10", a
                // value of 10 is valid and 10.5 is not.
                return ((BizNumber) value).compareTo(BizNumber.valueOf(new BigDecimal(max))) != 1;
            } else if (value instanceof BizRate) {
                return ((BizRate) value).compareTo(BizRate.valueOf(new BigDecimal(max),
                        ((BizRate) value).getMode())) != 1;
            } else {
                // Raised for any BizCalcable that is neither a BizNumber nor a BizRate.
                throw new UnexpectedTypeException("data-type is unsupported.");
            }
        }
    }
}
