/*
 * Wraps each incoming request in its own HttpServletRequestWrapper subclass before the normal
 * GuiceFilter processing, so every filter and servlet registered in the modules receives the
 * wrapper. Because doFilter casts the request, a request that is not an HttpServletRequest fails
 * with ClassCastException.
 */
package jp.co.ixdenix.swak.web.struts.inject;

import com.google.inject.servlet.GuiceFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * SwakGuiceFilter.java
 * <p>
 * {@link HttpServletRequest}を独自のラッパーで包んでから処理する{@link GuiceFilter}拡張
 * </p>
 */
public class SwakGuiceFilter extends GuiceFilter {

  /*
   * リクエストを独自のRequestWrapperで包んでからGuiceFilterに渡す。
   *
   * @see
   * com.google.inject.servlet.GuiceFilter#doFilter(javax.servlet.ServletRequest
   * , javax.servlet.ServletResponse, javax.servlet.FilterChain)
   */

  @Override
  public void doFilter(final ServletRequest servletRequest,
      final ServletResponse servletResponse, final FilterChain filterChain)
          throws IOException, ServletException {

    // Create a specific ServletRequest.
    super.doFilter(new SwakGuiceFilter.Request((HttpServletRequest) servletRequest),
        servletResponse, filterChain);
  }

  /**
   * Overrides nothing, so every call is delegated to the wrapped request.
   */
  public static class Request extends HttpServletRequestWrapper {

    public Request(final HttpServletRequest request) {
      super(request);
    }
  }
}
