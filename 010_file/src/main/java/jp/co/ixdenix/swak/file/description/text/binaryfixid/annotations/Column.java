package jp.co.ixdenix.swak.file.description.text.binaryfixid.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 固定長テキスト電子ファイルのカラム情報を記述するアノテーションです。<br>
 * <br>
 * このアノテーションは{@link ElementType#FIELD}と{@link ElementType#METHOD}に対して使用でき、<br>
 * フィールドの順序情報を提供します。<br>
 * <br>
 * <div class="code"><b>使用方法:</b>
 * 
 * <pre>
 * &#064;Column(order = 1, length = 5, encoding = &quot;UTF-8&quot;)
 * private Long mailCount;
 * 
 * &#064;Column(order = 2, length = 2)
 * private String userName;
 * </pre>
 * 
 * </div>
 * 
 * @see {@link Head}
 */
@Documented
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

  /**
   * フィールドの順序情報。
   */
  int order() default 0;

  /**
   * 文字列の有効長。
   */
  int length() default 0;

  /**
   * エンコード情報。
   */
  String encoding() default "";
}
