package jp.co.ixdenix.swak.conversion.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.ixdenix.swak.conversion.converter.Converter;

/**
 * 特定条件を表すアノテーション用の "Meta-アノテーション" です。
 * <p>
 * 本アノテーションが設定されたアノテーションがあるフィールドに設定されている場合に、
 * 種類ごとの設定された {@link Converter} で変換する
 * </p>
 * 
 */
@Documented
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Convertor {

    /**
     * 使用する {@link Converter}
     * @return {@link Converter}
     */
    Class<? extends Converter<?, ?>> convertedBy();

}
