/*
 * Checks the login flow end to end over HTTP against the example application running in Jetty. It
 * covers the redirect to the login page for secure pages, the return to the requested page after
 * login with a new session id, the failed-login message, logout, the timeout notice and the
 * role-based denial. Each test uses its own WebClient, whose cookies carry the session between
 * requests.
 */
package example.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import example.ExampleWebServer;
import example.web.WebClient.Response;

/** Login, logout, session timeout and the role check of 017 over HTTP against the example application in Jetty. */
public class LoginJobsTest {

    @ClassRule
    public static final ExampleWebServer server = new ExampleWebServer();

    private static Response login(WebClient browser, String user, String password) throws Exception {
        // Posts the login form the way the page does: the event name selects loginOnClick, and the
        // ui: names match the rendered inputs.
        return browser.post("/login.do", "_eventHandler", "loginOnClick", "pageNo", "1", "ui:000userId", user, "ui:010password", password);
    }

    @Test
    public void unauthenticatedGoesToTheLoginPageAndBackAfterLogin() throws Exception {
        WebClient browser = new WebClient(server);
        Response menu = browser.get("/secure/menu.do");
        assertEquals(302, menu.status);
        assertEquals("/login.do", menu.location());
        String sessionBefore = browser.cookies.get("JSESSIONID");
        assertThat(browser.get("/login.do").text(), containsString("<input type=\"password\" id=\"password\" name=\"ui:010password\""));

        Response loggedIn = login(browser, "admin", "password");
        assertEquals(302, loggedIn.status);
        assertEquals("/secure/menu.do", loggedIn.location());
        // The session cookie must change across login, so the id seen before logging in no longer
        // names the session.
        assertFalse("session id reissued", sessionBefore.equals(browser.cookies.get("JSESSIONID")));
        assertThat(browser.get("/secure/menu.do").text(), containsString("<h1 id=\"menu\">"));
    }

    @Test
    public void everyWrongPasswordShowsTheLoginPageWithTheMessage() throws Exception {
        // Runs two rounds, each with a fresh client, so the message must appear on a repeated
        // failure and not only on the first.
        for (int i = 0; i < 2; i++) {
            Response failed = login(new WebClient(server), "admin", "wrong");
            assertEquals(200, failed.status);
            assertThat(failed.text(), containsString("<span class=\"error_message\">利用者IDまたはパスワードが違います。</span>"));
        }
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        WebClient browser = new WebClient(server);
        assertEquals("/sample/input.do", login(browser, "admin", "password").location());
        assertTrue(browser.cookies.containsKey("LoggedIn"));

        // The noValidation prefix lets logout run with no user id or password in the form.
        Response out = browser.post("/login.do", "_eventHandler", "swak.noValidation:logoutOnClick", "pageNo", "1");
        assertThat(out.text(), containsString("<span class=\"error_message\">ログアウトしました。</span>"));
        assertFalse(browser.cookies.containsKey("LoggedIn"));
        assertEquals("/login.do", browser.get("/secure/menu.do").location());
    }

    @Test
    public void sessionTimeoutSendsToTheLoginPageWithANotice() throws Exception {
        WebClient browser = new WebClient(server);
        login(browser, "admin", "password");
        browser.cookies.remove("JSESSIONID"); // the session has gone, the login trace cookie stays

        Response menu = browser.get("/secure/menu.do");
        // With only the LoggedIn cookie left, the secure page sends the browser to the login page
        // with timeout=true, and that page then shows the warning added by LoginAction.init.
        assertEquals("/login.do?timeout=true", menu.location());
        assertThat(browser.get(menu.location()).text(),
                containsString("<img src=\"/images/warn.png\" /></td><td class=\"messagesItem\"><span class=\"error_message\">一定時間操作がなかったため"));
    }

    @Test
    public void pageBehindARoleIsDeniedWithoutIt() throws Exception {
        WebClient browser = new WebClient(server);
        login(browser, "guest", "password");
        Response menu = browser.get("/secure/menu.do");
        // guest is logged in but lacks the admin role, so the response is the denial page with
        // status 200, not a redirect to login.
        assertEquals(200, menu.status);
        assertThat(menu.text(), containsString("<h1 id=\"denied\">"));
    }
}
