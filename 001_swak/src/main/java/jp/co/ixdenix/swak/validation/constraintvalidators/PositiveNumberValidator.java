/*
 * Checks that a Long, Integer or Double is zero or greater. Null passes, and any other Number
 * subtype, such as BigDecimal or Short, raises UnexpectedTypeException.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.UnexpectedTypeException;

import jp.co.ixdenix.swak.validation.constraints.PositiveNumber;

/**
 * 数値が正数であることを検証します。 数値が空の場合は true とします。
 */
public class PositiveNumberValidator implements
    ConstraintValidator<PositiveNumber, Number> {

  @Override
  public void initialize(final PositiveNumber constraintAnnotation) {
  }

  @Override
  public boolean isValid(final Number value,
      final ConstraintValidatorContext context) {
    if (value == null) {
      return true;
    }
    if (value instanceof Long) {
      return ((Long) value).longValue() >= 0L;
    }
    if (value instanceof Integer) {
      return ((Integer) value).intValue() >= 0;
    }
    if (value instanceof Double) {
      // The primitive comparison accepts -0.0, and NaN fails because every comparison with NaN is
      // false.
      return ((Double) value).doubleValue() >= 0;
    }
    throw new UnexpectedTypeException("data-type is unsupported.");
  }
}
