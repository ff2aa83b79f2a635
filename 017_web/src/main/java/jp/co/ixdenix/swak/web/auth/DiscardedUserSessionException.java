package jp.co.ixdenix.swak.web.auth;

/**
 * セッション無効化されたユーザのセッションに対するアクセスが発生した場合に送出さされる例外。
 * 
 * この例外がスローされた場合は、プログラムによる応答をせず、直ちに通常の画面遷移を中断して ログイン画面へ遷移することを意味する。
 */
public class DiscardedUserSessionException extends RuntimeException {
    
    /** serialVersionUID */
    private static final long serialVersionUID = -116735776251314830L;
}
