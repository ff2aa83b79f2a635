package jp.co.ixdenix.swak.webservice.client.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * サーバーのベースURI.<br>
 * 
 *
 */
@Documented
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseURI {

    /**
     * ベースURI.<br>
     * 
     * @return ベースURI
     */
    String value();
}
