/*
 * Bean Validation check that a BizCalcable holds a natural number. A null value, or one whose
 * string form is null or empty, passes. A BizNumber or BizRate passes only when it is not below
 * zero and its string form parses to a decimal with no digits after the point. Any other type
 * raises UnexpectedTypeException. initialize keeps no state.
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
import jp.co.ixdenix.swak.validation.constraints.NaturalNumberBizCalcable;

/**
 * BizCalcable が自然数であることを検証します。
 * BizCalcable が空文字の場合は true とします。
 */
public class NaturalNumberBizCalcableValidator implements
    ConstraintValidator<NaturalNumberBizCalcable, BizCalcable> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final NaturalNumberBizCalcable constraintAnnotation) {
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
    // BizNumber
    if (value instanceof BizNumber) {
      // Scale comes from the text, not the numeric value: "5" has scale 0 and passes, while "5.0"
      // has scale 1 and fails even though it equals five.
      BigDecimal bigDecimal = new BigDecimal(value.toString());
      return (((BizNumber) value).compareTo(BizNumber.ZERO) != -1)
          && (bigDecimal.scale() <= 0);
    }
    // BizRate(パーセント、ビーピーエス)
    if (value instanceof BizRate) {
      BigDecimal bigDecimal = new BigDecimal(value.toString());
      // Zero is built in the value's own mode, so the comparison is between rates of the same
      // kind.
      return (((BizRate) value).compareTo(BizRate.valueOf(new BigDecimal(0),
          ((BizRate) value).getMode())) != -1)
          && (bigDecimal.scale() <= 0);
    }
    throw new UnexpectedTypeException("data-type is unsupported.");
  }

}
