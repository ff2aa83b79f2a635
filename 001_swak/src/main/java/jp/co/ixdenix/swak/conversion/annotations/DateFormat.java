package jp.co.ixdenix.swak.conversion.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.ixdenix.swak.conversion.converter.customize.DateFormatConverter;

/**
 * 日付パターン
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Convertor(convertedBy = DateFormatConverter.class)
public @interface DateFormat {

    /**
     * format
     * @return String
     */
    public String value();

}
