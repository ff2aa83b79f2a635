/*
 * Unchecked exception thrown by Identity's role checks when nobody is logged in.
 */
package jp.co.ixdenix.swak.auth;

/**
 * 未認証状態例外クラス
 *
 */
public class NotLoggedInException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
