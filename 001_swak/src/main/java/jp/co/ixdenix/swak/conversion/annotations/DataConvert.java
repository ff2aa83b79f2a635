/*
 * Declares a method annotation that, through its Convertor meta-annotation, sends the annotated
 * value to DataConvertConverter.
 */
package jp.co.ixdenix.swak.conversion.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.ixdenix.swak.conversion.converter.customize.DataConvertConverter;

/**
 * 文字列変換アノテーション
 * <ul>
 * <li>文字幅変換</li>
 * <li>仮名変換</li>
 * </ul>
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Convertor(convertedBy = DataConvertConverter.class)
public @interface DataConvert {

    /**
     * value has no default, so every use must supply it; the two int attributes default to 0 when
     * omitted.
     */
    public String value();

    public int intConvKbn() default 0;

    public int intKanaKbn() default 0;

}
