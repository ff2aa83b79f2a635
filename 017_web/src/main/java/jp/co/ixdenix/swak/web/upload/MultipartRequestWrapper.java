/*
 * Wraps a request so that parameters come only from the map filled through setParameter, never
 * from the wrapped request. Each name holds a single value, and the other accessors present it as
 * a one-element array.
 */
package jp.co.ixdenix.swak.web.upload;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * マルチパートリクエストのラッパー.
 *
 */
public class MultipartRequestWrapper extends HttpServletRequestWrapper {

	/** パラメータ */
	private final HashMap<String, String> params = new HashMap<>();

	/**
	 * コンストラクタ.
	 *
	 * @param request HTTPサーブレットリクエスト
	 */
	public MultipartRequestWrapper(final HttpServletRequest request) {
		super(request);
	}

	/**
	 * パラメータを設定します。
	 *
	 * @param name パラメータ名
	 * @param value パラメータ値
	 */
	public void setParameter(final String name, final String value) {
		// A second call with the same name replaces the earlier value.
		params.put(name, value);
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequestWrapper#getParameter(java.lang.String)
	 */
	@Override
	public String getParameter(final String name) {
		return params.get(name);
	}
	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequestWrapper#getParameterMap()
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Map getParameterMap() {
		// Built as a view over params, so values set later still appear; for example, after
		// setParameter("a", "x") the map holds "a" mapped to {"x"}.
		return Collections.unmodifiableMap(Maps.transformValues(params, new Function<String, String[]>() {
			@Override
			public String[] apply(final String value) {
				return new String[] { value };
			}
		}));
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequestWrapper#getParameterNames()
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Enumeration getParameterNames() {
		// Names follow HashMap key order, which is unspecified.
		return Iterators.asEnumeration(params.keySet().iterator());
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequestWrapper#getParameterValues(java.lang.String)
	 */
	@Override
	public String[] getParameterValues(final String name) {
		final String value = params.get(name);
		// An unknown name gives null rather than an empty array.
		return (value == null) ? null : new String[] { value };
	}
}
