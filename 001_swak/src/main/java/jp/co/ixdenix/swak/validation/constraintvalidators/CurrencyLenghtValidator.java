/*
 * Limits the number of characters in the string form of a BizCurrency's absolute value to the
 * length taken from the annotation. Null values and values whose toString is null or empty pass.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import com.google.common.base.Strings;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.validation.constraints.CurrencyLenght;

/**
 * 独自型[currencyType]の総桁数制限チェック
 */
public class CurrencyLenghtValidator implements ConstraintValidator<CurrencyLenght, BizCurrency> {

    /**
     * int length
     */
    private int length;

    @Override
    public void initialize(CurrencyLenght constraintAnnotation) {
        length = constraintAnnotation.length();
    }

    /**
     * The count is the length of the string of absolute().abs(), so any decimal point and fraction
     * digits count as well: with length 5, a value whose string is "12.34" has 5 characters and
     * passes.
     */
    @Override
    public boolean isValid(BizCurrency value, ConstraintValidatorContext context) {

        // nullチェックは行わない
        if (value == null || value.toString() == null || Strings.isNullOrEmpty(value.toString())) {
            return true;
        }

        // 符号を削除した値の総桁数を判定
        return value.absolute().abs().toString().length() <= length;
    }
}
