/*
 * Checks that a Number lies within an inclusive range whose bounds subclasses supply as strings,
 * either of which may be null to leave that side open. initialize stores both strings and rejects
 * the case where both are null. isValid parses the strings again on every call in the value's own
 * boxed type and dispatches on the runtime class. Primitive wrappers use the type's extreme value
 * for a missing bound, while BigInteger and BigDecimal skip the missing side, and any other Number
 * type raises UnexpectedTypeException.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.UnexpectedTypeException;

/**
 * 数値範囲BeanValidationの検証クラス。
 * @param <A> アノテーション
 */
public abstract class AbstractRangeValidator<A extends Annotation> implements ConstraintValidator<A, Number> {

    /**
     * MAX
     */
    private String maxString;

    /**
     * MIN
     */
    private String minString;

    @Override
    public void initialize(A constraintAnnotation) {
        maxString = getMax(constraintAnnotation);
        minString = getMin(constraintAnnotation);

        // One null side is allowed: MaxValidator returns null for min and MinValidator null for
        // max, and both pass this check.
        if (minString == null && maxString == null) {
            throw new IllegalArgumentException(
                    "RangeValidator : Parameter min or max must be set.");
        }
    }

    /**
     * 最大値の取得
     * @param constraintAnnotaion アノテーション
     * @return 最大値
     */
    abstract protected String getMax(A constraintAnnotaion);

    /**
     * 最小値の取得
     * @param constraintAnnotaion アノテーション
     * @return 最小値
     */
    abstract protected String getMin(A constraintAnnotaion);

    /**
     * 数値範囲チェック
     * @param value バリデーションチェック対象
     * @param constraintValidatorContext 制約コンテキスト
     * @return 数値範囲制約の違反がない場合 true
     */
    @Override
    public boolean isValid(Number value, ConstraintValidatorContext constraintValidatorContext) {
        //nullチェックは行わない
        if (value == null) {
            // An unset value never fails a range check.
            return true;
        }

        //Byte
        if (value instanceof Byte) {
            // Bounds are parsed in the value's own type, so a bound that does not fit it, such as
            // "300" for a Byte, throws NumberFormatException on this call rather than in
            // initialize.
            byte max = (maxString == null) ? Byte.MAX_VALUE: Byte.valueOf(maxString);
            byte min = (minString == null) ? Byte.MIN_VALUE: Byte.valueOf(minString);
            // Comparison widens to int; with min "-5" and max "10", a Byte of 12 satisfies -5 <=
            // 12 but not 12 <= 10, so the result is false.
            return (min <= value.intValue() && value.intValue() <= max);
        }

        //Short
        if (value instanceof Short) {
            short max = (maxString == null) ? Short.MAX_VALUE: Short.valueOf(maxString);
            short min = (minString == null) ? Short.MIN_VALUE: Short.valueOf(minString);
            return (min <= value.intValue() && value.intValue() <= max);
        }

        //Integer
        if (value instanceof Integer) {
            int max = (maxString == null) ? Integer.MAX_VALUE: Integer.valueOf(maxString);
            int min = (minString == null) ? Integer.MIN_VALUE: Integer.valueOf(minString);
            return (min <= value.intValue() && value.intValue() <= max);
        }

        //Long
        if (value instanceof Long) {
            // longValue keeps values beyond the int range exact in the comparison.
            long max = (maxString == null) ? Long.MAX_VALUE: Long.valueOf(maxString);
            long min = (minString == null) ? Long.MIN_VALUE: Long.valueOf(minString);
            return (min <= value.longValue() && value.longValue() <= max);
        }

        //Float
        if (value instanceof Float) {
            // A missing bound becomes an infinity, so that side accepts every finite value; NaN
            // compares false with any bound and so fails.
            float max = (maxString == null) ? Float.POSITIVE_INFINITY: Float.valueOf(maxString);
            float min = (minString == null) ? Float.NEGATIVE_INFINITY: Float.valueOf(minString);
            return (min <= value.doubleValue() && value.doubleValue() <= max);
        }

        //Double
        if (value instanceof Double) {
            double max = (maxString == null) ? Double.POSITIVE_INFINITY: Double.valueOf(maxString);
            double min = (minString == null) ? Double.NEGATIVE_INFINITY: Double.valueOf(minString);
            return (min <= value.doubleValue() && value.doubleValue() <= max);
        }

        //BigInteger
        if (value instanceof BigInteger) {
            // These types have no extreme values, so a missing bound stays null and the tests
            // below skip that side.
            BigInteger max = (maxString == null) ? null: new BigInteger(maxString);
            BigInteger min = (minString == null) ? null: new BigInteger(minString);

            // initialize guarantees the two strings are not both null, so when max is null min is
            // set and only the lower bound is tested.
            if (max == null) {
                return min.compareTo((BigInteger) value) <= 0;
            }
            if (min == null) {
                return max.compareTo((BigInteger) value) >= 0;
            }
            return ((min.compareTo((BigInteger) value) <= 0
                && (max.compareTo((BigInteger) value) >= 0)));
        }

        //BigDecimal
        if (value instanceof BigDecimal) {
            // compareTo ignores scale, so a max of "10" accepts 10.00, which compareTo treats as
            // equal to 10.
            BigDecimal max = (maxString == null) ? null: new BigDecimal(maxString);
            BigDecimal min = (minString == null) ? null: new BigDecimal(minString);

            if (max == null) {
                return min.compareTo((BigDecimal) value) <= 0;
            }
            if (min == null) {
                return max.compareTo((BigDecimal) value) >= 0;
            }
            return (min.compareTo((BigDecimal) value) <= 0
                    && (max.compareTo((BigDecimal) value) >= 0));
        }

        // Reached for any Number subclass not handled above, for example AtomicInteger.
        throw new UnexpectedTypeException("data-type [" + value.getClass().getSimpleName()
                + "] is unsupported.");
    }

}
