package jp.co.ixdenix.swak.web.auth.permission;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 権限用宣言.
 * <pre>
 * <code><br>
 * &#64;Roles("hoge")
 * public class DogAction{
 * }<br>
 * </code>
 * 例の場合、DogActionの全てのメソッドに対して"hoge"の権限を持つ場合に実行可能となる。
 * <pre>
 * </pre>
 * <code><br>
 * &#64;Roles("hoge")
 * public class DogAction{
 *
 *   &#64;Roles("foo")
 *   public void method(){
 * }
 * }<br>
 * </code>
 * 例の場合、DogActionのmethodにかかる権限は"foo"の権限のみのチェックを掛けるようにする。<br>
 * DogActionのクラス全体もしくはmethod個別のロールチェックをマージするには<br>
 * {@code @Roles(value={"hoge","foo"},merge=ture)}<br>
 * と定義する必要がある。
 * </pre>
 */
@Target({ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Roles {

    /**
     * 権限checkの依存関係指定.
     *
     * @return String[]
     */
    public String[] value();

    /**
     * method及びclassのrolesをmergeする。<br>
     * default : false
     *
     * @return boolean
     */
    public boolean merge() default false;
}
