package jp.co.ixdenix.swak.validation.constraints;

import static java.lang.annotation.ElementType.ANNOTATION_TYPE;
import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import jp.co.ixdenix.swak.validation.constraintvalidators.DecimalRangeBizCalcableValidator;

/**
 * BizCalcable の範囲と小数点以下の桁数を検証します。
 */
@Target({ METHOD, FIELD, ANNOTATION_TYPE })
@Retention(RUNTIME)
@Documented
@Constraint(validatedBy = DecimalRangeBizCalcableValidator.class)
public @interface DecimalRangeBizCalcable {

    /**
     * エラーメッセージ
     * @return String
     */
    String message() default "{jp.co.ixdenix.swak.validation.constraints.DecimalRangeBizCalcable.message}";

    /**
     * グループ
     * @return Class[]
     */
    Class<?>[] groups() default {};

    /**
     * ペイロード
     * @return Class[]
     */
    Class<? extends Payload>[] payload() default {};

    /**
     * 最小値
     * @return String
     */
    String min();

    /**
     * 最大値
     * @return String
     */
    String max();

    /**
     * 小数点以下の桁数の上限
     * @return int
     */
    int scale();
}
