/*
 * Unchecked exception thrown by Identity's role checks when a logged-in user lacks the required
 * role.
 */
package jp.co.ixdenix.swak.auth;

/**
 * 認可チェックエラー例外クラス
 *
 */
public class AuthorizationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     *
     * @param message message
     */
    public AuthorizationException(final String message) {
        super(message);
    }

}
