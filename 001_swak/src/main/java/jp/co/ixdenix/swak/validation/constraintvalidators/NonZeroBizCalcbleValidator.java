/*
 * Checks that a BizCalcable is not zero by testing equals against a zero of the same kind: a
 * currency zero carrying the value's type, a rate zero carrying its mode, or BizNumber.ZERO. A
 * null value, or one whose string form is null or empty, passes. Any other type raises
 * UnexpectedTypeException naming the runtime class.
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
import jp.co.ixdenix.swak.validation.constraints.NonZeroBizCalcble;

/**
 * <pre>
 * BizCalcble がゼロでないことを検証します。
 * BizCalcble が空文字の場合は true とします。
 * </pre>
 */
public class NonZeroBizCalcbleValidator implements
    ConstraintValidator<NonZeroBizCalcble, BizCalcable> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final NonZeroBizCalcble constraintAnnotation) {
    // NO-OP
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid(final BizCalcable value,
      final ConstraintValidatorContext context) {
    // 検査無し
    if (value == null || Strings.isNullOrEmpty(value.toString())) {
      return true;
    }
    // 通貨
    if (value instanceof BizCurrency) {
      // The zero carries the value's currency type so that equals compares like with like, and the
      // result is true unless the two are equal.
      return !BizCurrency.valueOf(0, ((BizCurrency) value).getType()).equals(
          value);
    }
    // 率
    if (value instanceof BizRate) {
      return !BizRate.valueOf(0, ((BizRate) value).getMode()).equals(value);
    }
    // 数値
    if (value instanceof BizNumber) {
      return !BizNumber.ZERO.equals(value);
    }
    throw new UnexpectedTypeException("data-type ["
        + value.getClass().getSimpleName() + "] is unsupported.");
  }

}
