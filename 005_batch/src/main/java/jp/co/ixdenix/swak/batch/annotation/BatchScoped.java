package jp.co.ixdenix.swak.batch.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Scope;

/**
 * バッチ実行スコープを表すアノテーション。
 * <p> このアノテーションが指定されたクラスのインスタンスは、バッチ実行スレッド自身が所有している場合に限り、
 * メソッド実行中生存します。このスコープ中は特定のスレッドが 1 つのインスタンスを所有しているので
 * {@link Thread#currentThread() currentThread()} メソッドを使用してスレッドごとに一意にインスタンスを特定できます。
 *
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Scope
public @interface BatchScoped {

}
