/*
 * Servlet filter that registers SwakJdbcDriver when the filter starts and deregisters it when the
 * filter is destroyed. Each request is bracketed in a Guice persist UnitOfWork: begin runs before
 * the rest of the chain, and end runs afterwards even if the chain throws. Work opened for a
 * request is therefore closed together with that request.
 */
package jp.co.ixdenix.swak.db.servlet.filter;

import com.google.inject.persist.UnitOfWork;

import java.io.IOException;

import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.jdbc.driver.SwakJdbcDriver;

/**
 * DBのコネクションのクローズ忘れを防ぐ為のFilter。
 * <p>
 * 1スレッドに1つのEntityManagerを割り当て、フィルタの前と後の処理でBEGIN、END処理を行います。
 * </p>
 * <p>
 * このFilterの前にSwakJdbcDriverのロードを行ないます。
 * </p>
 * <p>
 * 使い方：
 * </p>
 *
 * <pre>
 * <code>
 * &lt;filter&gt;
 *   &lt;filter-name&gt;DiFilterName&lt;/filter-name&gt;
 *   &lt;filter-class&gt;jp.co.ixdenix.swak.db.servlet.filter.SwakPersistFilter&lt;/filter-class&gt;
 * &lt;/filter&gt;
 * &lt;filter-mapping&gt;
 *   &lt;filter-name&gt;DiFilterName&lt;/filter-name&gt;
 *   &lt;url-pattern&gt;/*&lt;/url-pattern&gt;
 * &lt;/filter-mapping&gt;
 * </code>
 * </pre>
 */
@Singleton
public class SwakPersistFilter implements Filter {

	@Override
	public void init(FilterConfig pFilterConfig) throws ServletException {
		SwakJdbcDriver.load();
	}


	@Override
	public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain) throws IOException, ServletException {
		// Fetched from the injector on each request rather than kept in a field.
		UnitOfWork unitOfWork = SWAKInjector.getInstance( UnitOfWork.class );
		unitOfWork.begin();
		try {
			pChain.doFilter( pRequest, pResponse );
		} finally {
			// In finally so the unit of work also ends when the chain throws.
			unitOfWork.end();
		}
	}


	@Override
	public void destroy() {
		SwakJdbcDriver.unload();
	}
}
