/*
 * Limits the fraction digits of a BizCurrency: the digits after the point in its toString may
 * exceed those in its currency type's example format string by at most the annotation's precision.
 * getScaleLenth does the counting for both strings.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import com.google.common.base.Strings;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.validation.constraints.CurrencyPrecision;

/**
 * 独自型[currencyType]の小数点上限桁数チェック
 */
public class CurrencyPrecisionValidator
        implements ConstraintValidator<CurrencyPrecision, BizCurrency> {

    /**
     * int precision
     */
    private int precision;

    @Override
    public void initialize(CurrencyPrecision constraintAnnotation) {
        precision = constraintAnnotation.precision();
    }

    /**
     * With precision 2 and an example format that has 2 fraction digits, up to 4 digits are
     * allowed, so "1.2345" passes and "1.23456" fails.
     */
    @Override
    public boolean isValid(BizCurrency value, ConstraintValidatorContext context) {

        // nullチェックは行わない
        if (value == null || value.toString() == null || Strings.isNullOrEmpty(value.toString())) {
            return true;
        }

        // 小数点以下の桁数を、上限桁数＋通貨書式の小数点以下の桁数と比較して判定
        return getScaleLenth(value.toString()) <= (precision + getScaleLenth(value.getType()
                .getExampleFormatString()));
    }

    /**
     * Counts the characters after the first '.', or 0 when there is none: "1.250" gives 5 - (1 +
     * 1) = 3.
     */
    private int getScaleLenth(String value) {
        int intScale = 0;
        if (value.indexOf(".") != -1) {
            intScale = value.length() - (value.indexOf(".") + 1);
        }
        return intScale;
    }
}
