/*
 * Checks that a BizNumber or BizRate lies between a minimum and a maximum from the annotation,
 * with both ends included. initialize must run first, because it copies the bounds as strings into
 * fields that isValid parses into BigDecimal on each call. A null value or an empty string form
 * passes, and other types raise UnexpectedTypeException.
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
import jp.co.ixdenix.swak.validation.constraints.RangeBizCalcable;

/**
 * BizCalcable が数値等、数値範囲であることを検証します。
 * BizCalcable が空文字の場合は true とします。
 */
public class RangeBizCalcableValidator implements
    ConstraintValidator<RangeBizCalcable, BizCalcable> {

  /** 最大値 */
  private String max;

  /** 最小値 */
  private String min;

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final RangeBizCalcable constraintAnnotation) {
    // The bounds stay as text here, so a bound that is not a decimal only surfaces when new
    // BigDecimal throws NumberFormatException inside isValid.
    max = constraintAnnotation.max();
    min = constraintAnnotation.min();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid(final BizCalcable value,
      final ConstraintValidatorContext constraintValidatorContext) {
    // 検査無し
    if (value == null || value.toString() == null
        || Strings.isNullOrEmpty(value.toString())) {
      return true;
    }
    // 数値
    if (value instanceof BizNumber) {
      // With min "1" and max "10", a value of 10 passes, 10.5 is above max and fails, and 0 is
      // below min and fails.
      return !((((BizNumber) value).compareTo(BizNumber.valueOf(new BigDecimal(
          max))) == 1) || (((BizNumber) value).compareTo(BizNumber.valueOf(
          new BigDecimal(min))) == -1));
    }
    // 率
    if (value instanceof BizRate) {
      // Both bounds are built in the value's own mode before comparing.
      return !((((BizRate) value).compareTo(BizRate.valueOf(new BigDecimal(max),
          ((BizRate) value).getMode())) == 1) || (((BizRate) value).compareTo(
          BizRate.valueOf(new BigDecimal(min), ((BizRate) value).getMode())) == -1));
    }
    throw new UnexpectedTypeException("data-type is unsupported.");
  }
}
