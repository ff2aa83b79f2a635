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

import jp.co.ixdenix.swak.validation.constraintvalidators.MaxValidator;

/**
 * 数値が最大値以下であることを検証します。
 */
@Target({ METHOD, FIELD, ANNOTATION_TYPE })
@Retention(RUNTIME)
@Documented
@Constraint(validatedBy = MaxValidator.class)
public @interface Max {

    /**
     * エラーメッセージ
     * @return String
     */
    String message() default "{jp.co.ixdenix.swak.validation.constraints.Max.message}";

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
     * 最大値
     * @return String
     */
    String max();
}
