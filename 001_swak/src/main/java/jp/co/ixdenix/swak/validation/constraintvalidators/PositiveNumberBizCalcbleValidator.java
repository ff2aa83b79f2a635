/*
 * Checks that a BizCalcable is not below zero; a null value or an empty string form passes. Each
 * supported kind is compared with a zero of its own kind: a currency zero carrying the value's
 * type, a rate zero carrying its mode, or BizNumber.ZERO. Any other type raises
 * UnexpectedTypeException.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import com.google.common.base.Strings;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.UnexpectedTypeException;

import jp.co.ixdenix.swak.number.BizCalcable;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.validation.constraints.PositiveNumberBizCalcble;

/**
 * BizCalcble が正数であることを検証します。
 * BizCalcble が空文字の場合は true とします。
 */
public class PositiveNumberBizCalcbleValidator implements
    ConstraintValidator<PositiveNumberBizCalcble, BizCalcable> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final PositiveNumberBizCalcble constraintAnnotation) {
    // NO-OP
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid(final BizCalcable value,
      final ConstraintValidatorContext context) {
    // 検査無し
    if (value == null || value.toString() == null
        || Strings.isNullOrEmpty(value.toString())) {
      return true;
    }
    // 通貨
    if (value instanceof BizCurrency) {
      // The value fails only when compareTo reports exactly -1, so a zero amount passes and an
      // amount of -1 fails.
      return !(((BizCurrency) value).compareTo(BizCurrency.valueOf(
          Integer.valueOf(0), ((BizCurrency) value).getType())) == -1);
    }
    // 率(パーセント、BPS)
    if (value instanceof BizRate) {
      return !(((BizRate) value).compareTo(BizRate.valueOf(Integer.valueOf(0),
          ((BizRate) value).getMode())) == -1);
    }
    // 数値
    if (value instanceof BizNumber) {
      return !(((BizNumber) value).compareTo(BizNumber.ZERO) == -1);
    }
    throw new UnexpectedTypeException("data-type is unsupported.");
  }
}
