/*
 * Checks a BizCalcable against an inclusive range and a maximum number of fraction digits, all
 * taken from the annotation in initialize. isValid dispatches on the concrete type. BizCurrency
 * and BizRate wrap the parsed bounds with the value's own currency type or mode before comparing,
 * while BizNumber wraps them directly. getScaleLenth counts fraction digits from toString, and any
 * other BizCalcable throws UnexpectedTypeException.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import com.google.common.base.Strings;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.UnexpectedTypeException;

import jp.co.ixdenix.swak.number.BizCalcable;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.validation.constraints.DecimalRangeBizCalcable;

/**
 * 独自型[BizCalcable]ののMinとMaxで判定
 */
public class DecimalRangeBizCalcableValidator
        implements ConstraintValidator<DecimalRangeBizCalcable, BizCalcable> {

    /**
     * Bounds stay strings and are parsed into BigDecimal on each call, so a malformed bound throws
     * NumberFormatException only when a value is checked.
     */
    private String max;
    private String min;

    /**
     * Maximum number of digits after the decimal point in the value's toString.
     */
    private int scale;

    @Override
    public void initialize(DecimalRangeBizCalcable constraintAnnotation) {
        max = constraintAnnotation.max();
        min = constraintAnnotation.min();

        scale = constraintAnnotation.scale();
    }

    @SuppressWarnings({ "rawtypes" })
    @Override
    public boolean isValid(BizCalcable value, ConstraintValidatorContext context) {
        // nullチェックは行わない
        if (value == null || value.toString() == null || Strings.isNullOrEmpty(value.toString())) {
            return true;
        } else {
            // In range means compareTo against max is not 1 and against min is not -1; the bounds
            // carry the value's currency type so both sides of each comparison share it.
            if (value instanceof BizCurrency) {
                return ((BizCurrency) value).compareTo(BizCurrency.valueOf(new BigDecimal(max),
                        ((BizCurrency) value).getType())) != 1
                        && ((BizCurrency) value).compareTo(BizCurrency.valueOf(new BigDecimal(min),
                                ((BizCurrency) value).getType())) != -1
                        && getScaleLenth(((BizCurrency) value).toString()) <= scale;
            } else if (value instanceof BizNumber) {
                // With min "0", max "100" and scale 2, a BizNumber printing as 99.999 is in range
                // but has 3 fraction digits, so it fails.
                return ((BizNumber) value).compareTo(BizNumber.valueOf(new BigDecimal(max))) != 1
                        && ((BizNumber) value).compareTo(BizNumber.valueOf(new BigDecimal(min))) != -1
                        && getScaleLenth(((BizNumber) value).toString()) <= scale;
            } else if (value instanceof BizRate) {
                // BizRate bounds are built with the value's own mode.
                return ((BizRate) value).compareTo(BizRate.valueOf(new BigDecimal(max),
                        ((BizRate) value).getMode())) != 1
                        && ((BizRate) value).compareTo(BizRate.valueOf(new BigDecimal(min),
                                ((BizRate) value).getMode())) != -1
                        && getScaleLenth(((BizRate) value).toString()) <= scale;
            } else {
                // Raised for any BizCalcable other than the three types handled above.
                throw new UnexpectedTypeException("data-type is unsupported.");
            }
        }
    }

    /**
     * Counts the characters after the first '.', or 0 when there is none, as in
     * CurrencyPrecisionValidator.
     */
    private int getScaleLenth(String value) {
        int intScale = 0;
        if (value.indexOf(".") != -1) {
            intScale = value.length() - (value.indexOf(".") + 1);
        }
        return intScale;
    }
}
