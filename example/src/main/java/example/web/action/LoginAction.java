/*
 * Handles the login screen. init shows the page and adds a notice when the login manager reports a
 * session timeout. loginOnClick hands the entered user id and password to the login manager.
 * logoutOnClick ends the login and shows a message on the same page. The class annotations map the
 * forward names returned by the handlers to pages.
 */
package example.web.action;

import javax.inject.Inject;

import jp.co.ixdenix.swak.web.auth.LoginManager;
import jp.co.ixdenix.swak.web.config.annotations.Forward;
import jp.co.ixdenix.swak.web.config.annotations.Forwards;
import jp.co.ixdenix.swak.web.config.annotations.Input;
import jp.co.ixdenix.swak.web.config.annotations.UIBean;
import jp.co.ixdenix.swak.web.message.MessageManager;

/**
 * ログイン画面 (/login.do) のアクション.
 */
@UIBean(beanClass = LoginUiBean.class)
@Input("/login.jsp")
@Forwards({
        @Forward(name = "login", path = "/login.jsp"),
        @Forward(name = "top", path = "/sample/input.do", redirect = true) })
public class LoginAction {

    @Inject
    private LoginUiBean uiBean;

    @Inject
    private LoginManager loginManager;

    @Inject
    private MessageManager messageManager;

    /**
     * ログイン画面を表示します。セッション切れで戻された場合はその旨を表示します。
     *
     * @return ログイン画面
     */
    public String init() {
        if (loginManager.isSessionTimeout()) {
            messageManager.addMessageId("W101");
        }
        return "login";
    }

    /**
     * ログインします。ログイン前に開こうとした画面があれば、そこへ戻ります。
     *
     * @return 入力画面、または遷移なし (元の画面へリダイレクト済み)
     */
    public String loginOnClick() {
        // Null means no forward from this handler. A true result returns "top", which the
        // annotation turns into a redirect to the input screen.
        return loginManager.login(uiBean.getUserId(), uiBean.getPassword()) ? "top" : null;
    }

    /**
     * ログアウトします。
     *
     * @return ログイン画面
     */
    public String logoutOnClick() {
        loginManager.logout();
        messageManager.addMessageId("I101");
        return "login";
    }
}
