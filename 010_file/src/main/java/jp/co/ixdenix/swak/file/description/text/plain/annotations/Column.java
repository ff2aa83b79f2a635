package jp.co.ixdenix.swak.file.description.text.plain.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * シンプルテキスト電子ファイルのカラム情報を記述するアノテーションです。<br>
 * <br>
 * このアノテーションは{@link ElementType#FIELD}に対して使用できます。<br>
 * <br>
 * <div class="code"><b>使用方法:</b>
 * 
 * <pre>
 * &#064;Column
 * private String userName;
 * </pre>
 * 
 * </div>
 * 
 * @see {@link Head}
 */
@Documented
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
}
