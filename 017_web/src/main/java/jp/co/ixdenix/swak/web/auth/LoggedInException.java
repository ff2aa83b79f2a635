package jp.co.ixdenix.swak.web.auth;

/**
 * ログイン済みのセッションに対してログイン操作が行われたことを意味する例外。
 * 
 *
 */
public class LoggedInException extends LoginFailedException {
    
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
}
