package jp.co.ixdenix.swak.web.config.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Actionで指定するForward情報.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Forward {

    /**
     * Forward名.
     *
     * @return Forward名
     */
    String name();

    /**
     * 遷移Path.
     *
     * @return 遷移Path
     */
    String path();

    /**
     * ContentMode時の、タグページ開始番号.
     *
     * @return int
     */
    int page() default -1;

    /**
     * Redirect か Forward.
     *
     * @return Redirect かどうか
     */
    boolean redirect() default false;
}
