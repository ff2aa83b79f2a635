/*
 * Sets the username of the Credentials instance obtained from SWAKInjector to the provide user id
 * read from the WebServiceConfig singleton, which gives the default Credentials.
 */
package jp.co.ixdenix.swak.webservice.server.servlet;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.auth.Credentials;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.webservice.config.WebServiceConfig;

@Singleton
public class CreateWebserviceCredentials {

    public void create(HttpServletRequest req) {
        Credentials c = SWAKInjector.getInstance(Credentials.class);
        c.setUsername(WebServiceConfig.getInstance().getProvideUserId()); // デフォルトのCredentialsを生成
    }

}
