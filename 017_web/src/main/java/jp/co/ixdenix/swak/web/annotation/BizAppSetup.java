package jp.co.ixdenix.swak.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 業務アプリ／業務アプリ共通で、業務アプリの初期化処理を行うメソッドに付与するアノテーション。<br>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BizAppSetup {
}
