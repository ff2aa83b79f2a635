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

import jp.co.ixdenix.swak.validation.constraintvalidators.AlphaDigitOrExceptionCodeValidator;

/**
 * 半角英数字と except の文字のみ許容します。
 */
@Target({ METHOD, FIELD, ANNOTATION_TYPE })
@Retention(RUNTIME)
@Documented
@Constraint(validatedBy = AlphaDigitOrExceptionCodeValidator.class)
public @interface AlphaDigitOrExceptionCode {

    /**
     * エラーメッセージ
     * @return String
     */
    String message() default "{jp.co.ixdenix.swak.validation.constraints.AlphaDigitOrExceptionCode.message}";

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
     * 英数字以外に許容する文字（正規表現の文字クラス内の記述）
     * @return String
     */
    String except();
}
