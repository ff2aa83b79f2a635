package jp.co.ixdenix.swak.file.description.text.csv.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CSV電子ファイルのヘッダー情報を記述するアノテーションです。<br>
 * <br>
 * このアノテーションは{@link ElementType#TYPE}に対して使用でき、<br>
 * 情報を提供します。<br>
 * <br>
 * <div class="code"><b>使用方法:</b>
 * 
 * <pre>
 * &#064;Head(strictQuotes = false, separator = ',', labelless = true)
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
   * 区切り文字。
   */
  char separator() default ',';

  /**
   * 引用符出力フラグ。 True->全てに引用符をつける、 False->必要な場合のみつける。
   */
  boolean strictQuotes();

  /**
   * ラベル画像の利用可否フラグ。
   * 
   * <pre>
   *     false -> use label images.
   *   ? true  -> not use label images.
   * </pre>
   */
  boolean labelless() default false;

  /**
   * 改行コード。
   */
  String newlineCode() default "";

  /**
   * エンコード情報。
   */
  String encoding() default "";
}
