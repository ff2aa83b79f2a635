package jp.co.ixdenix.swak.web.conversation.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * conversationを終了するアクションに付与するアノテーションです。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface End {

    /**
     * ネストしたconversationを利用するかどうか
     */
    public boolean nested() default false;

    /**
     * conversationディレクティブ設定時にどのモードの場合にconversationを終了するか。
     * 指定がないときは常に終了する。
     */
    public Begin.Mode[] mode() default {};
    
}
