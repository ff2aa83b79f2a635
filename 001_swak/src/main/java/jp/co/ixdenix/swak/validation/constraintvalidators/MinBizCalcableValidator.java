/*
 * Checks that a BizNumber or BizRate is not less than the annotation's min. min is parsed into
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
import jp.co.ixdenix.swak.validation.constraints.MinBizCalcable;

/**
 * 独自型[BizCalcable]の最小値で判定
 */
public class MinBizCalcableValidator implements ConstraintValidator<MinBizCalcable, BizCalcable> {

    /**
     * String min
     */
    private String min;

    @Override
    public void initialize(MinBizCalcable constraintAnnotation) {
        min = constraintAnnotation.min();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean isValid(BizCalcable value, ConstraintValidatorContext constraintValidatorContext) {

        // nullチェックは行わない
        if (value == null || value.toString() == null || Strings.isNullOrEmpty(value.toString())) {
            return true;
        } else {
            if (value instanceof BizNumber) {
                // Equality passes because compareTo gives 0, which is not -1: with min "0", a
                // value of 0 is valid and -0.1 is not.
                return ((BizNumber) value).compareTo(BizNumber.valueOf(new BigDecimal(min))) != -1;
            } else if (value instanceof BizRate) {
                return ((BizRate) value).compareTo(BizRate.valueOf(new BigDecimal(min),
                        ((BizRate) value).getMode())) != -1;
            } else {
                // Raised for any BizCalcable that is neither a BizNumber nor a BizRate.
                throw new UnexpectedTypeException("data-type is unsupported.");
            }
        }
    }
}
