package jp.co.ixdenix.swak.web.auth;

/**
 * ログインに失敗したことを意味する例外。
 * 
 * 
 */
public class LoginFailedException extends RuntimeException {
    
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
}
