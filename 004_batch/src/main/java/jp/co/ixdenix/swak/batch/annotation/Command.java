package jp.co.ixdenix.swak.batch.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ロジッククラスと対応するコマンド定義のアノテーション。
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Command {
    /**
     * クラス簡易名 または {@link #name} のロジックをコマンド呼び出しとして配置する。
     * @return 名前
     */
    String name() default "";

    /**
     * バッチ処理のエントリーポイントメソッドを指定する。
     *
     * @return エントリポイントメソッド
     */
    String method() default "";

    /**
     * 多重ランチを許可する。
     * 多重ランチを許可しない場合には同時に実行されているジョブがあった場合にはバッチジョブは実行されない。
     * @return 多重ラン許可
     */
    boolean multiplex() default true;

    /**
     * 引数 Bean として使用するクラスを指定。指定しない場合引数は指定しない。
     * @return 引数 Bean として使用するクラス
     */
    Class<?> paramBeanClass() default Object.class;
}
