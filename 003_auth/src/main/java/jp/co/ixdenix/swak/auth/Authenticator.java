package jp.co.ixdenix.swak.auth;

/**
 * Authenticatorインタフェース
 *
 */
public interface Authenticator {

    /**
     * 認証処理
     * @return
     */
    boolean authenticate();

    /**
     * 認証後処理
     */
    void postAuthenticate();
}
