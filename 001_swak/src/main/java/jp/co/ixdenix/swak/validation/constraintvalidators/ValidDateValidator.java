/*
 * Validates a BizDate by delegating to its isRekijyou method; the validator holds no state, and
 * initialize does nothing.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.validation.constraints.ValidDate;

/**
 * 日付の暦上有効性を検証する。
 */
public class ValidDateValidator implements
    ConstraintValidator<ValidDate, BizDate> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final ValidDate constraintAnnotation) {
    // NO-OP
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid(final BizDate value,
      final ConstraintValidatorContext context) {
    // A null date passes without calling isRekijyou, so only present values are judged.
    if (value == null) {
      return true;
    }
    return value.isRekijyou();
  }

}
