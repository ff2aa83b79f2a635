package jp.co.ixdenix.swak.web.config.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Actionで指定する複数Forward情報.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Forwards {

    /**
     * Forward.
     *
     * @return Forward
     */
    Forward[] value();

}
