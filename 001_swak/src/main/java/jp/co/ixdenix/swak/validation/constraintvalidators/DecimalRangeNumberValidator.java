/*
 * Checks that a Double lies within the annotation's inclusive min and max and has no more fraction
 * digits than the annotation's scale. Every other Number type throws UnexpectedTypeException, and
 * null passes.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.UnexpectedTypeException;

import jp.co.ixdenix.swak.validation.constraints.DecimalRangeNumber;

/**
 * DoubleのMaxとMinで判定
 */
public class DecimalRangeNumberValidator implements ConstraintValidator<DecimalRangeNumber, Number> {

    /**
     * Bounds are parsed with Double.valueOf on each call, not in initialize.
     */
    private String max;
    private String min;

    private int scale;

    @Override
    public void initialize(DecimalRangeNumber constraintAnnotation) {
        max = constraintAnnotation.max();
        min = constraintAnnotation.min();

        scale = constraintAnnotation.scale();
    }

    @Override
    public boolean isValid(Number value, ConstraintValidatorContext context) {

        // nullチェックは行わない
        if (value == null) {
            return true;
        } else {

            if (value instanceof Double) {
                // Double.compare orders -0.0 below 0.0 and NaN above finite values, so NaN fails
                // any finite max and -0.0 fails a min of "0".
                return Double.compare(value.doubleValue(), Double.valueOf(max)) <= 0
                        && Double.compare(value.doubleValue(), Double.valueOf(min)) >= 0
                        && getScaleLenth(value) <= scale;
            } else {
                throw new UnexpectedTypeException("data-type is unsupported.");
            }
        }
    }

    /**
     * Uses Double's string form, so a whole number like 2.0 ("2.0") counts as scale 1, and 1.0E-5
     * ("1.0E-5") gives 6 - 2 = 4.
     */
    private int getScaleLenth(Number value) {
        int intScale = 0;
        String strBigDecimal = String.valueOf(value);
        if (strBigDecimal.indexOf(".") != -1) {
            intScale = strBigDecimal.length() - (strBigDecimal.indexOf(".") + 1);
        }
        return intScale;
    }

}
