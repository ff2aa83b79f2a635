/*
 * Prepares a Guice injector for tests that run without a servlet container. configure binds the
 * request and session scope annotations to mock scopes and the servlet API types to mock classes,
 * then calls the subclass's configureServlets. Filters declared with filter(...).through(...) are
 * only bound as singletons, and their URL patterns and init parameters are accepted and ignored.
 * Because configure is final, these bindings are always present.
 */
package jp.co.ixdenix.swak.web.test.inject;

import com.google.inject.Singleton;
import com.google.inject.servlet.RequestScoped;
import com.google.inject.servlet.SessionScoped;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.web.test.MockHttpServletRequest;
import jp.co.ixdenix.swak.web.test.MockHttpServletResponse;
import jp.co.ixdenix.swak.web.test.MockHttpSession;
import jp.co.ixdenix.swak.web.test.MockServletContext;
import jp.co.ixdenix.swak.web.test.inject.scope.MockRequestScope;
import jp.co.ixdenix.swak.web.test.inject.scope.MockSessionScope;

/**
 * テスト用に ServletModule の代わりとなるモジュール。<br>
 * リクエスト・セッションのスコープとサーブレットのオブジェクトをモックにバインドし、
 * {@link #configureServlets()} を呼び出す。<br>
 * コンテナがないため、{@link #filter(String...)} で登録したフィルタはバインドのみ行い、
 * リクエストに対しては実行しない。
 */
public abstract class MockServletModule extends AbstractSWAKModule {

	/** バインド済みのフィルタクラス */
	private final Set<Class<? extends Filter>> filters = new HashSet<Class<? extends Filter>>();

	@Override
	protected final void configure() {
		// With these scopes bound, classes marked @RequestScoped or @SessionScoped, such as
		// WebRequestType, can be injected in tests.
		bindScope(RequestScoped.class, MockRequestScope.instance);
		bindScope(SessionScoped.class, MockSessionScope.instance);

		// Both the generic and the HTTP interface lead to the same mock class, so code asking for
		// either type gets a MockHttpServletRequest.
		bind(HttpServletRequest.class).to(MockHttpServletRequest.class);
		bind(ServletRequest.class).to(MockHttpServletRequest.class);
		bind(HttpServletResponse.class).to(MockHttpServletResponse.class);
		bind(ServletResponse.class).to(MockHttpServletResponse.class);
		bind(HttpSession.class).to(MockHttpSession.class);
		bind(ServletContext.class).to(MockServletContext.class);

		configureServlets();
	}

	/**
	 * サーブレット関連の設定を行う。
	 */
	protected abstract void configureServlets();

	/**
	 * フィルタを登録する。
	 *
	 * @param urlPattern URLパターン
	 * @return フィルタの登録先
	 */
	protected final FilterKeyBindingBuilder filter(final String... urlPattern) {
		// The patterns are ignored, and each call returns a new builder.
		return new FilterKeyBindingBuilder();
	}

	/**
	 * フィルタの登録先。
	 */
	public final class FilterKeyBindingBuilder {

		private FilterKeyBindingBuilder() {
		}

		public void through(final Class<? extends Filter> filterKey) {
			through(filterKey, Collections.<String, String> emptyMap());
		}

		public void through(final Class<? extends Filter> filterKey, final Map<String, String> initParams) {
			// ServletModule と同様にフィルタはシングルトンとする（同じクラスは一度だけバインドする）
			if (filters.add(filterKey)) {
				// Guice rejects a second binding for the same key, so the set lets one filter
				// class be registered under several patterns.
				bind(filterKey).in(Singleton.class);
			}
		}
	}
}
