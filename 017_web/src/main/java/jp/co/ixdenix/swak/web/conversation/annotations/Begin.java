package jp.co.ixdenix.swak.web.conversation.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * conversationを開始するアクションに付与するアノテーションです。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Begin {

    /**
     * conversationの動作モード <br />
     * NONEの場合は何もしません。<br />
     */
    public static enum Mode {
        /**
         * モードの利用をしない
         */
        NONE,
        /**
         * 削除
         */
        DELETE, 
        /**
         * 検索
         */
        SEARCH, 
        /**
         * モードA
         */
        A, 
        /**
         * モードB
         */
        B, 
        /**
         * モードC
         */
        C, 
        /**
         * モードD
         */
        D, 
        /**
         * モードE
         */
        E,
    }

    /**
     * 既存のconversationに参加するかどうか
     */
    public boolean join() default false;

    /**
     * 常に新規conversationを開始するかどうか
     */
    public boolean renew() default false;

    /**
     * ネストしたconversationを利用するかどうか
     */
    public boolean nested() default false;

    /**
     * tokenチェックの利用可否を制御できます
     */
    public ForceTokenAction tokenAction() default ForceTokenAction.DEFAULT;

    /**
     * 開始したイベントハンドリング処理のモード指定 
     */
    public Mode mode() default Mode.NONE;

    /**
     * 強制token利用指定の種別
     */
    public enum ForceTokenAction {
        /**
         * tokenチェックを無条件に行う
         */
        CHECK,
        /**
         * tokenチェックを設定ファイルの指定に従う
         */
        DEFAULT,
        /**
         * tokenチェックを無条件に行わない
         */
        DONT_CHECK,
    }
}
