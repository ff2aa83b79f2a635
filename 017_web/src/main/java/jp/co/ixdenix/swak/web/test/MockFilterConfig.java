package jp.co.ixdenix.swak.web.test;

import com.google.common.collect.Iterators;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * A singleton, so the filter name and init parameters set by a test stay for every later use of
 * this instance.
 */
@Singleton
public class MockFilterConfig implements FilterConfig {

	/** フィルター名称 */
	private String filterName;

	/** サーブレットコンテキスト */
	@Inject
	private ServletContext servletContext;

	/* (非 Javadoc)
	 * @see javax.servlet.FilterConfig#getFilterName()
	 */
	@Override
	public String getFilterName() {
		return this.filterName;
	}

	/**
	 * フィルター名称をセットします。<br>
	 * @param  name フィルター名称
	 */
	public void setFilterName(final String name) {
		this.filterName = name;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.FilterConfig#getServletContext()
	 */
	@Override
	public ServletContext getServletContext() {
		return this.servletContext;
	}

	/** 初期化パラメータ */
	private Map<String, String> initParams = new LinkedHashMap<>();

	/* (非 Javadoc)
	 * @see javax.servlet.FilterConfig#getInitParameter(java.lang.String)
	 */
	@Override
	public String getInitParameter(final String name) {
		return this.initParams.get(name);
	}

	/* (非 Javadoc)
	 * @see javax.servlet.FilterConfig#getInitParameterNames()
	 */
	@Override
	public Enumeration getInitParameterNames() {
		// Names come back in insertion order because the map is a LinkedHashMap.
		return Iterators.asEnumeration(this.initParams.keySet().iterator());
	}

	/**
	 * 初期化パラメータをセットします。<br>
	 * @param  name  名称
	 * @param  value 値
	 */
	public void putInitParameter(final String name, final String value) {
		// Putting an existing name replaces its value but keeps its position.
		this.initParams.put(name, value);
	}

}
