package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.UnexpectedTypeException;

import jp.co.ixdenix.swak.validation.constraints.NonZero;

/**
 * <pre>
 * 数値がゼロでないことを検証します。
 * 数値が空の場合は true とします。
 * </pre>
 */
public class NonZeroValidator implements ConstraintValidator<NonZero, Number> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final NonZero constraintAnnotation) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid(final Number value,
      final ConstraintValidatorContext context) {
    if (value == null) {
      // Null counts as valid.
      return true;
    }
    return !equalsZero(value);
  }

  /**
   * 数値がゼロであるか否か。
   * 
   * @param value
   *          数値
   * @return true - ゼロ
   */
  private static boolean equalsZero(final Number value) {
    if (value instanceof Double) {
      // Primitive comparison treats -0.0 and 0.0 alike, so -0.0 counts as zero.
      return (Double) value == 0.0;
    }
    if (value instanceof Integer) {
      return (Integer) value == 0;
    }
    if (value instanceof Long) {
      return (Long) value == 0L;
    }
    // Only Double, Integer and Long are handled, so Float, Short and BigDecimal throw.
    throw new UnexpectedTypeException("data-type is unsupported.");
  }
}
