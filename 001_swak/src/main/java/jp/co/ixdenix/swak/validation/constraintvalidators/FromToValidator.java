/*
 * Checks that the to value of a FromToPair is not before its from value, using the operator from
 * the annotation. GT requires to to be strictly greater, and any other operator also accepts equal
 * values. A null pair passes, and so does a pair with either side null.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import jp.co.ixdenix.swak.bean.FromToPair;
import jp.co.ixdenix.swak.validation.constraints.FromTo;

/**
 * FromTo型の大小比較を行う。
 */
public class FromToValidator implements ConstraintValidator<FromTo, FromToPair<? extends Comparable<?>>> {

    /**
     * Operator
     */
    protected FromTo.Operator operator;

    @Override
    public void initialize(FromTo constraintAnnotation) {
        operator = constraintAnnotation.operator();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public boolean isValid(FromToPair<? extends Comparable<?>> value,
            ConstraintValidatorContext context) {

        if (value == null) {
            return true;
        }
        if (value.getFrom() == null || value.getTo() == null) {
            // fromまたはtoがnullの場合は検証しない
            return true;
        }

        // 比較
        int i = ((Comparable) value.getTo()).compareTo(value.getFrom());
        // i is to.compareTo(from): from 3 and to 3 give 0, which is valid unless the operator is
        // GT.
        return operator == FromTo.Operator.GT ? i > 0: i >= 0;
    }
}
