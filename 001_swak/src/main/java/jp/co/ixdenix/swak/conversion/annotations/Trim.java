package jp.co.ixdenix.swak.conversion.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.ixdenix.swak.conversion.converter.customize.TrimConverter;

/**
 * トリム
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Convertor(convertedBy = TrimConverter.class)
public @interface Trim {

    /**
     * 方向
     * @return String
     */
    public String value() default "both";

    /**
     * ターゲット文字列
     * @return String
     */
    public String target() default " \u3000\b\f\n\r\t";

}
