/*
 * Fills in the settings WebAuthModule asks for: ExampleAuthenticator as the authenticator, the
 * login and session-timeout page URIs, and the codes for a failed login and for an already
 * logged-in user.
 */
package example.web;

import jp.co.ixdenix.swak.auth.Authenticator;
import jp.co.ixdenix.swak.web.auth.WebAuthModule;

/**
 * Web の例の認証モジュール.
 */
public class ExampleAuthModule extends WebAuthModule {

    @Override
    protected Class<? extends Authenticator> getAuthenticatorImplClass() {
        return ExampleAuthenticator.class;
    }

    @Override
    protected String getLoginPageURI() {
        return "/login.do";
    }

    @Override
    protected String getSessionTimeoutPageURI() {
        return "/error/timeout.jsp";
    }

    @Override
    protected String getLoginFailedErrorCd() {
        return "E101";
    }

    @Override
    protected String getLoggedInErrorCd() {
        return "E102";
    }
}
