package jp.co.ixdenix.swak.batch.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * コマンドの実行結果をコンソールに表示させるためマークングするアノテーション。
 * メソッドの <em>戻り型</em> を持つようにすること。
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Returnable {

}
