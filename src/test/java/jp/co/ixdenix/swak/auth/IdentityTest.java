package jp.co.ixdenix.swak.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Level;

import com.google.inject.servlet.SessionScoped;

import jp.co.ixdenix.swak.auth.inject.SWAKAuthModule;
import jp.co.ixdenix.swak.core.LogCapture;
import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.scope.ThreadScope;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;

import org.junit.After;
import org.junit.Test;

/** Login, roles and logout through Identity, JAAS and SwakLoginModule with a test Authenticator. */
public class IdentityTest {

	static {
		System.setProperty("swak.confdir", "src/test/resources/core/auth");
	}

	/** The session scope is the thread scope here. */
	public static class TestAuthModule extends SWAKAuthModule {
		@Override
		protected void configure() {
			super.configure();
			bindScope(SessionScoped.class, ThreadScope.instance);
		}

		@Override
		protected Class<? extends Authenticator> getAuthenticatorImplClass() {
			return TestAuthenticator.class;
		}

		@Override
		protected Class<? extends Session> getSessionImplClass() {
			return TestSession.class;
		}
	}

	public static class TestAuthenticator implements Authenticator {
		@Override
		public boolean authenticate() {
			if (!"secret".equals(SWAKInjector.getInstance(Credentials.class).getPassword())) {
				return false;
			}
			Identity.instance().addRole("user");
			return true;
		}

		@Override
		public void postAuthenticate() {
		}
	}

	public static class TestSession extends Session {
		static int invalidated;

		@Override
		protected void invalidate() {
			invalidated++;
		}
	}

	@After
	public void endSession() {
		SWAKInjector.getInstance(ThreadScope.class).end();
		ThreadLocalContext.remove();
	}

	private static Identity login(String password) {
		Identity identity = Identity.instance();
		identity.getCredentials().setUsername("taro");
		identity.getCredentials().setPassword(password);
		identity.login();
		return identity;
	}

	@Test
	public void loginChecksRolesLogsUserAndLogsOut() {
		LogCapture log = LogCapture.capture("accesslog.web.auth", Level.INFO);
		Identity identity = login("secret");

		assertTrue(identity.isLoggedIn());
		assertEquals("taro", identity.getPrincipal().getName());
		assertNull(identity.getCredentials().getPassword());
		assertTrue(identity.hasRole("user"));
		identity.checkRole("user");

		AccessLog.Login.log();
		assertEquals("taro", log.list.get(0).getMDCPropertyMap().get("SyoriUserId"));

		identity.logout();
		assertFalse(identity.isLoggedIn());
		assertNull(identity.getCredentials().getUsername());
		assertEquals(1, TestSession.invalidated);
	}

	@Test
	public void failedThenSuccessfulLoginInOneSession() {
		Identity identity = login("wrong");
		assertFalse(identity.isLoggedIn());
		assertTrue(identity.getCredentials().isInvalid());

		identity.getCredentials().setPassword("secret");
		assertTrue(identity.login());
		assertEquals("taro", identity.getPrincipal().getName());
	}

	@Test
	public void checkRoleOnMissingRole() {
		try {
			Identity.instance().checkRole("admin");
			fail();
		} catch (NotLoggedInException e) {
			// nobody logged in
		}

		Identity identity = login("secret");
		LogCapture log = LogCapture.capture("accesslog.web.auth", Level.INFO);
		try {
			identity.checkRole("admin");
			fail();
		} catch (AuthorizationException e) {
			assertEquals("Authorization check failed for role [admin]", e.getMessage());
		}
		assertEquals("AuthViolation", log.list.get(0).getMessage());

		identity.checkRoles(new String[] { "admin", "user" });
		identity.removeRole("user");
		assertFalse(identity.hasRole("user"));
	}
}
