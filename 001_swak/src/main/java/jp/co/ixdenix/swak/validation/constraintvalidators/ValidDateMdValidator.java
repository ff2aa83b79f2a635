/*
 * Validates a BizDateMD by returning its own isRekijyou result, so the calendar rule lives in that
 * type. The validator keeps no state.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.ixdenix.swak.date.BizDateMD;
import jp.co.ixdenix.swak.validation.constraints.ValidDateMd;

/**
 * 委譲型日付(月日)の暦上有効性を検証する。
 * 
 */
public class ValidDateMdValidator implements
    ConstraintValidator<ValidDateMd, BizDateMD> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(final ValidDateMd constraintAnnotation) {
    // NO-OP
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid(final BizDateMD value,
      final ConstraintValidatorContext context) {
    // Null returns true before isRekijyou is reached, so an absent month-day never fails this
    // constraint.
    if (value == null) {
      return true;
    }
    return value.isRekijyou();
  }

}
