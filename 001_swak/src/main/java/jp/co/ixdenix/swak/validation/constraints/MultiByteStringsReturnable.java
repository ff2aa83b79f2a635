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

import jp.co.ixdenix.swak.validation.constraintvalidators.MultiByteStringsReturnableValidator;

/**
 * 全角文字と改行のみ許容します。
 */
@Target({ METHOD, FIELD, ANNOTATION_TYPE })
@Retention(RUNTIME)
@Documented
@Constraint(validatedBy = MultiByteStringsReturnableValidator.class)
public @interface MultiByteStringsReturnable {

    /**
     * エラーメッセージ
     * @return String
     */
    String message() default "{jp.co.ixdenix.swak.validation.constraints.MultiByteStringsReturnable.message}";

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
}
