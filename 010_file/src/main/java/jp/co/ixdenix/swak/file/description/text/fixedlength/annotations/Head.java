package jp.co.ixdenix.swak.file.description.text.fixedlength.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 固定長テキスト電子ファイルのヘッダー情報を記述するアノテーションです。<br>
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

  /** マルチバイトフラグ */
  boolean multiByteFlg() default false;

  /** 改行コード */
  String newlineCode() default "";

  /** エンコード情報 */
  String encoding() default "";

  /**
   * 文字数補完時のパティング文字。
   */
  char paddingChar() default ' ';

  /**
   * 文字数補完時の全角文字用パティング文字。
   */
  char paddingMultiByte() default '\u3000';

  /**
   * 複数行情報フラグ。
   */
  boolean multiLine() default true;
}
