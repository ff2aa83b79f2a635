/*
 * Validates a BizDateY by returning whatever its isRekijyou method reports. No state is kept
 * between calls.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.ixdenix.swak.date.BizDateY;
import jp.co.ixdenix.swak.validation.constraints.ValidDateY;

/**
 * 委譲型日付(年)の暦上有効性を検証する。
 */
public class ValidDateYValidator implements
    ConstraintValidator<ValidDateY, BizDateY> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final ValidDateY constraintAnnotation) {
    // NO-OP
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid(final BizDateY value,
      final ConstraintValidatorContext context) {
    // Null short-circuits to true, so isRekijyou is only called on an actual year value.
    if (value == null) {
      return true;
    }
    return value.isRekijyou();
  }

}
