package jp.co.ixdenix.swak.web.config.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Input 用アノテーション.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Input {

    /**
     * リクエスト情報.
     *
     * @return リクエストがGETでPOSTされている場合の実行ActionID
     */
    String value();
}
