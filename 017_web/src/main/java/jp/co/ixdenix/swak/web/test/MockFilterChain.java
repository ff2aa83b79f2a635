/*
 * Ends a filter chain in tests without calling any further filter or servlet.
 */
package jp.co.ixdenix.swak.web.test;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class MockFilterChain implements FilterChain {

	/* (非 Javadoc)
	 * @see javax.servlet.FilterChain#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response)
			throws IOException, ServletException {
		// An HTTP response gets status 202 Accepted, so a test can see that the filter passed the
		// request on; other responses are left as they are.
		if (response instanceof HttpServletResponse) {
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			httpResponse.setStatus(HttpServletResponse.SC_ACCEPTED);
		}
	}

}
