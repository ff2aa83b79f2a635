package jp.co.ixdenix.swak.file.description.text.plain.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * シンプルテキスト電子ファイルのヘッダー情報を記述するアノテーションです。<br>
 * <br>
 * このアノテーションは{@link ElementType#TYPE}に対して使用でき、<br>
 * 情報を提供します。<br>
 * <br>
 * <div class="code"><b>使用方法:</b>
 * 
 * <pre>
 * &#064;Head(newlineCode = &quot;Sheet2&quot;, encoding = &quot;&quot;)
 * public class User{
 *   ...
 * }
 * </pre>
 * 
 * </div>
 * 
 * @see {@link Column}
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Head {

  /**
   * 改行コード。
   */
  String newlineCode() default "";

  /**
   * エンコード情報。
   */
  String encoding() default "";
}
