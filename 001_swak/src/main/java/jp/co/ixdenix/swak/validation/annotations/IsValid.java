/*
 * Declares a marker annotation with no members, kept at runtime and allowed only on methods, so
 * its presence can be read by reflection.
 */
package jp.co.ixdenix.swak.validation.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
/**
 * 引数バリデーション用アノテーション。
 */
public @interface IsValid {
}
