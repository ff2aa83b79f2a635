package jp.co.ixdenix.swak.conversion.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.ixdenix.swak.conversion.converter.customize.PaddingConverter;

/**
 * パディング
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Convertor(convertedBy = PaddingConverter.class)
public @interface Padding {

    /**
     * char
     * @return char
     */
    public char padChar();

    /**
     * 文字数
     * @return int
     */
    public int length();

    /**
     * 方向
     * @return String
     */
    public String mode() default "left";

}
