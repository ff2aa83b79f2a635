/*
 * Supplies AbstractRangeValidator with the max and min strings read from the Range annotation. It
 * declares no checking of its own, only these two hooks.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.Range;

/**
 * 数値が範囲のいずれかであるか否か
 */
public class RangeValidator extends AbstractRangeValidator<Range> {

  @Override
  protected String getMax(final Range constraintAnnotation) {
    return constraintAnnotation.max();
  }

  @Override
  protected String getMin(final Range constraintAnnotation) {
    return constraintAnnotation.min();
  }

}
