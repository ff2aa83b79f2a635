/*
 * Marks a type at runtime with the Serializer class to use for it; serializer has no default, so
 * every use must name one.
 */
package jp.co.ixdenix.swak.webservice.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.co.ixdenix.swak.webservice.serialize.Serializer;

/**
 * JSON文字列との相互変換に使うシリアライザを指定する注釈.<br>
 *
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Json {
    Class<? extends Serializer<?>> serializer();
}
