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

import jp.co.ixdenix.swak.validation.constraintvalidators.FromToValidator;

/**
 * FromToPair の大小関係（from &lt;= to）を検証します。
 */
@Target({ METHOD, FIELD, ANNOTATION_TYPE })
@Retention(RUNTIME)
@Documented
@Constraint(validatedBy = FromToValidator.class)
public @interface FromTo {

    /**
     * エラーメッセージ
     * @return String
     */
    String message() default "{jp.co.ixdenix.swak.validation.constraints.FromTo.message}";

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
     * 比較方法
     * @return Operator
     */
    Operator operator() default Operator.GE;

    /**
     * 比較方法
     */
    public enum Operator {
        /** to &gt; from */
        GT,
        /** to &gt;= from */
        GE
    }
}
