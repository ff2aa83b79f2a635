/*
 * Fixes min at 0 and takes max from the annotation, so a non-empty string passes when it has at
 * most max characters.
 */
package jp.co.ixdenix.swak.validation.constraintvalidators;

import jp.co.ixdenix.swak.validation.constraints.MaxLength;

/**
 * 文字長が、最大文字数以下の場合OKとする。
 */
public class MaxLengthValidator extends AbstractLengthValidator<MaxLength> {

    @Override
    protected int getMax(MaxLength constraintAnnotaion) {
        return constraintAnnotaion.max();
    }

    @Override
    protected int getMin(MaxLength constraintAnnotaion) {
        return 0;
    };

}
