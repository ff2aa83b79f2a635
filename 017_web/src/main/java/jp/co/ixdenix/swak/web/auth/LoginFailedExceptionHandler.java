/*
 * Turns a failed login into a user-facing message: it picks one of two injected error codes by the
 * exception's type, queues that code with the message manager, and then lets the inherited
 * validation handling choose where to go.
 */
package jp.co.ixdenix.swak.web.auth;

import javax.inject.Inject;
import javax.inject.Named;

import jp.co.ixdenix.swak.web.message.MessageManager;
import jp.co.ixdenix.swak.web.pages.ValidationExceptionHandler;

/**
 * ログイン失敗を例外ハンドリングします。
 * 
 */
public class LoginFailedExceptionHandler extends ValidationExceptionHandler<LoginFailedException> {

    /** ログイン失敗エラーコード。 */
    @Inject
    @Named(WebAuthModule.LOGIN_FAILED_ERRORCD_BIND_KEY)
    private String loginFailedErrorCd;
    
    /** ログイン済みエラーコード。 */
    @Inject
    @Named(WebAuthModule.LOGGEDIN_ERRORCD_BIND_KEY)
    private String loggedInErrorCd;
    
    /** メッセージ管理。 */
    @Inject
    private MessageManager messageManager;
    
    /**
     * ログイン失敗のエラーコードを出力して例外ハンドリングを行います。
     * 
     * @param exception ログイン失敗例外
     * @return 遷移先
     */
    @Override
    public String handle(LoginFailedException exception) {
        String errorCd = loginFailedErrorCd;
        // LoggedInException extends LoginFailedException, so only this subtype swaps in the
        // logged-in code; every other failure keeps the login-failed code.
        if (exception instanceof LoggedInException) {
            errorCd = loggedInErrorCd;
        }
        messageManager.addMessageId(errorCd);
        return super.handle(exception);
    }
}
