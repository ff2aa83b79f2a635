package jp.co.ixdenix.swak.conversion.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.ixdenix.swak.conversion.converter.customize.EmptyToNullConverter;

/**
 * 空文字列を null に変換する {@link Convertor} 用の {@link Retention} 用アノテーション です。
 * <p>
 * 本アノテーションを設定したフィールドには、空文字を null にコンバートします。
 * </p>
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Convertor(convertedBy = EmptyToNullConverter.class)
public @interface EmptyToNull {
}
