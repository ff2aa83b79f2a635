package jp.co.ixdenix.swak.core.test;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * バッチテスト向け
 * データを共有している前後メソッドを実装を簡単にする為、アノテーション
 * を用いる
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface BatchTester {

    /** 処理ID */
    String value() default "";
}
