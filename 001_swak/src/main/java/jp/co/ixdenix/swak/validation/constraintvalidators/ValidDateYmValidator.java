/*
 * Validates a BizDateYM by handing the decision to its isRekijyou method, and keeps no state of
 * its own.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.ixdenix.swak.date.BizDateYM;
import jp.co.ixdenix.swak.validation.constraints.ValidDateYm;

/**
 * 委譲型日付(年月)の暦上有効性を検証する。
 */
public class ValidDateYmValidator implements
    ConstraintValidator<ValidDateYm, BizDateYM> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final ValidDateYm constraintAnnotation) {
    // NO-OP
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid(final BizDateYM value,
      final ConstraintValidatorContext context) {
    // A null year-month returns true and never reaches isRekijyou, so this constraint cannot fail
    // on absence.
    if (value == null) {
      return true;
    }
    return value.isRekijyou();
  }

}
