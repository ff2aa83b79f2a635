package jp.co.ixdenix.swak.file.description.excel.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel電子ファイルのヘッダー情報を記述するアノテーションです。<br>
 * <br>
 * このアノテーションは{@link ElementType#TYPE}に対して使用でき、<br>
 * 情報を提供します。<br>
 * <br>
 * <div class="code"><b>使用方法:</b>
 * 
 * <pre>
 * &#064;Head(sheet = &quot;Sheet2&quot;, borderless = true)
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
   * シート名称。
   * 
   * <pre>
   * make blank, if you want to undefined.
   * </pre>
   */
  String sheet() default "";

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
   * ラベル領域のバックグランドカラー。
   */
  String labelbgcolor() default "";

  /**
   * 枠線の利用可否フラグ。
   * 
   * <pre>
   *     false -> 枠線を描画する
   *   ? true  -> 枠線を描画しない
   * </pre>
   */
  boolean borderless() default false;
}
