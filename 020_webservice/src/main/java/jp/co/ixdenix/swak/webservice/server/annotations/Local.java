package jp.co.ixdenix.swak.webservice.server.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ローカルサービス参照のマッピング
 * 
 * <pre>
 *     <code>@Local private HogeWebService service;</code>
 *  &rarr; 初期化時に {@link HogeWebService} の実装がインジェクションされます。
 *       
 *       - エレメントが interface の場合：名前に "Impl" を付けたクラスをロードして impl-class とする
 *       - エレメントが interface でない場合：そのクラスをそのまま使う
 * </pre>
 * 
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Local {
}
