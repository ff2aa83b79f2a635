package jp.co.ixdenix.swak.web.test;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.security.Principal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;

/**
 * JUnit 用の HttpServletRequest のモック。<br>
 */
@ThreadScoped
@ExcludeTraceLog
public class MockHttpServletRequest extends AbstractAttributesHolder implements HttpServletRequest {

	/** セッション */
	@Inject
	private HttpSession		session;

	/**
	 * Header names are matched case-sensitively, so "Host" does not find "host".
	 */
	Map<String, String>		headerMap	= new HashMap<String, String>();

	/**
	 * Insertion order is kept. Values are either a String or an array, and setParameter stores new
	 * names as one-element String arrays.
	 */
	Map<String, Object>		paramMap	= new LinkedHashMap<String, Object>();

	private String			characterEncoding;

	private String			contextPath;

	/**
	 * Stays null until set or first read; getServletPath then derives it from the test class.
	 */
	private String			servletPath	= null;

	/**
	 * コンストラクタ
	 */
	public MockHttpServletRequest() {
		// Both fields are set before the host header is built. The fixed server name and port give
		// "localhost:8080".
		this.characterEncoding = "UTF-8";
		this.contextPath = "/junit";
		this.headerMap.put("host", this.getServerName() + ":" + this.getServerPort());
		this.headerMap.put("user-agent", "JUnit");
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getCharacterEncoding()
	 */
	@Override
	public String getCharacterEncoding() {
		return this.characterEncoding;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getContentLength()
	 */
	@Override
	public int getContentLength() {
		return 0;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getContentType()
	 */
	@Override
	public String getContentType() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getInputStream()
	 */
	@Override
	public ServletInputStream getInputStream() throws IOException {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getLocalAddr()
	 */
	@Override
	public String getLocalAddr() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getLocalName()
	 */
	@Override
	public String getLocalName() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getLocalPort()
	 */
	@Override
	public int getLocalPort() {
		return 0;
	}

	/**
	 * Taken from the JVM default at construction. Later changes to the default do not affect it.
	 */
	private Locale	locale	= Locale.getDefault();

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getLocale()
	 */
	@Override
	public Locale getLocale() {
		return this.locale;
	}

	/**
	 * ロケールをセットします。<br>
	 * @param  pLocale ロケール
	 */
	public void setLocale(final Locale pLocale) {
		this.locale = pLocale;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getLocales()
	 */
	@Override
	public Enumeration getLocales() {
		// Yields the current locale first, then Locale.ROOT.
		return Iterators.asEnumeration(Lists.newArrayList(this.locale, Locale.ROOT)
				.iterator());
	}

	/**
	 * A String is returned as is. For an array, the first element is turned into text, or null if
	 * the array is empty. Any other object uses toString.
	 */
	@Override
	public String getParameter(final String name) {
		Object value = this.paramMap.get(name);
		if (value == null) {
			return null;
		}

		if (value instanceof String) {
			return (String) value;
		}

		if (value.getClass().isArray()) {
			return Array.getLength(value) > 0 ? String.valueOf(Array.get(value, 0)) : null;
		}

		return value.toString();
	}

	/**
	 * パラメータをセットします。<br>
	 * @param  paramName パラメータ名
	 * @param  value     パラメータ値
	 */
	public void setParameter(final String paramName, final String value) {
		// For an existing String, the value is replaced. For an existing non-empty String array,
		// only element 0 is overwritten in place, so other values stay and earlier returned arrays
		// see the change. Values of other types, and empty arrays, are left untouched.
		if (this.paramMap.containsKey(paramName)) {
			Object objValue = this.paramMap.get(paramName);
			if (objValue instanceof String) {
				this.paramMap.put(paramName, value);
			}
			if (objValue instanceof String[] && ((String[]) objValue).length > 0) {
				((String[]) objValue)[0] = value;
			}
		} else {
			this.paramMap.put(paramName, new String[] { value });
		}
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getParameterMap()
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map getParameterMap() {
		// Returns the live map, so a test can put values of any type directly.
		return this.paramMap;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getParameterNames()
	 */
	@Override
	public Enumeration getParameterNames() {
		return Iterators.asEnumeration(this.paramMap.keySet().iterator());
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getParameterValues(java.lang.String)
	 */
	@Override
	public String[] getParameterValues(final String name) {
		// Expects an array value. A plain String stored through getParameterMap throws
		// ClassCastException here.
		return (String[]) this.paramMap.get(name);
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getProtocol()
	 */
	@Override
	public String getProtocol() {
		// Derived from the scheme: "http" gives "HTTP/1.1".
		return this.getScheme().toUpperCase() + "/1.1";
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getReader()
	 */
	@Override
	public BufferedReader getReader() throws IOException {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getRealPath(java.lang.String)
	 */
	@Deprecated
	@Override
	public String getRealPath(final String path) {
		return null;
	}

	/**
	 * Loopback address until setRemoteAddr is called.
	 */
	private String	remoteAddr	= "127.0.0.1";

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getRemoteAddr()
	 */
	@Override
	public String getRemoteAddr() {
		return this.remoteAddr;
	}

	/**
	 * アドレスをセットします。<br>
	 * @param  addr アドレス
	 */
	public void setRemoteAddr(final String addr) {
		this.remoteAddr = addr;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getRemoteHost()
	 */
	@Override
	public String getRemoteHost() {
		return "localhost";
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getRemotePort()
	 */
	@Override
	public int getRemotePort() {
		return 80;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getRequestDispatcher(java.lang.String)
	 */
	@Override
	public RequestDispatcher getRequestDispatcher(final String path) {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getScheme()
	 */
	@Override
	public String getScheme() {
		return "http";
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getServerName()
	 */
	@Override
	public String getServerName() {
		return "localhost";
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#getServerPort()
	 */
	@Override
	public int getServerPort() {
		return 8080;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#isSecure()
	 */
	@Override
	public boolean isSecure() {
		return false;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.ServletRequest#setCharacterEncoding(java.lang.String)
	 */
	@Override
	public void setCharacterEncoding(final String encoding)
			throws UnsupportedEncodingException {
		// The name is stored without checking, so no UnsupportedEncodingException is thrown here.
		this.characterEncoding = encoding;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getAuthType()
	 */
	@Override
	public String getAuthType() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getContextPath()
	 */
	@Override
	public String getContextPath() {
		return this.contextPath;
	}

	/**
	 * コンテキストパスをセットします。<br>
	 * @param  pContextPath セットするコンテキストパス
	 */
	public void setContextPath(final String pContextPath) {
		this.contextPath = pContextPath;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getCookies()
	 */
	@Override
	public Cookie[] getCookies() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getDateHeader(java.lang.String)
	 */
	@Override
	public long getDateHeader(final String name) {
		return 0;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getHeader(java.lang.String)
	 */
	@Override
	public String getHeader(final String name) {
		return this.headerMap.get(name);
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getHeaderNames()
	 */
	@Override
	public Enumeration getHeaderNames() {
		return Iterators.asEnumeration(this.headerMap.keySet().iterator());
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getHeaders(java.lang.String)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration getHeaders(final String name) {
		// The header must exist. Its value is split on commas without trimming, e.g. "a, b" gives
		// "a" and " b".
		return Iterators.asEnumeration(Arrays.asList(this.headerMap.get(name)
				.split(","))
				.iterator());
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getIntHeader(java.lang.String)
	 */
	@Override
	public int getIntHeader(final String name) {
		return 0;
	}

	/**
	 * Defaults to POST; setMethod stores any string as given.
	 */
	private String	method	= "POST";

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getMethod()
	 */
	@Override
	public String getMethod() {
		return this.method;
	}

	/**
	 * メソッドをセットします。<br>
	 * @param  method メソッド
	 */
	public void setMethod(final String method) {
		this.method = method;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getPathInfo()
	 */
	@Override
	public String getPathInfo() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getPathTranslated()
	 */
	@Override
	public String getPathTranslated() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getQueryString()
	 */
	@Override
	public String getQueryString() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getRemoteUser()
	 */
	@Override
	public String getRemoteUser() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getRequestURI()
	 */
	@Override
	public String getRequestURI() {
		// getRequestURL から http://localhost:8080 を除去した部分パス
		// context_path + servlet_path
		return this.getContextPath() + this.getServletPath();
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getRequestURL()
	 */
	@Override
	public StringBuffer getRequestURL() {
		// 完全パス (e.g. "http://localhost:8080/junit/dummy.do")
		StringBuffer sb = new StringBuffer();
		// The scheme is recovered from the protocol: "HTTP/1.1" gives "http".
		sb.append(this.getProtocol().split("/")[0].toLowerCase()); // "http"
		sb.append("://");
		sb.append(this.getServerName()); // "localhost"
		sb.append(':');
		sb.append(this.getServerPort()); // "8080"
		sb.append(this.getContextPath()); // "/junit"
		sb.append(this.getServletPath()); // "/dummy.do"

		return sb;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getRequestedSessionId()
	 */
	@Override
	public String getRequestedSessionId() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getServletPath()
	 */
	@Override
	public String getServletPath() {
		// Computed once from the TestClass binding, e.g. class a.b.C gives "/a/b/C.do". After that
		// the stored value is reused.
		if (this.servletPath == null) {
			Class<?> testClass = SWAKInjector.getInstance(Class.class, "TestClass");
			setServletPath(testClass.getName().replace('.', '/') + ".do");
		}
		return this.servletPath;
	}

	/**
	 * サーブレットパスをセットします。<br>
	 * @param  pServletPath セットするサーブレットパス
	 */
	public void setServletPath(final String pServletPath) {
		// A leading slash is added when missing, so "x.do" and "/x.do" are stored alike. A null
		// path throws.
		this.servletPath = pServletPath.startsWith("/") ? pServletPath
				: "/" + pServletPath;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getSession()
	 */
	@Override
	public HttpSession getSession() {
		return this.session;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getSession(boolean)
	 */
	@Override
	public HttpSession getSession(final boolean create) {
		// The create flag is ignored; the injected session is always returned, null or not.
		return this.session;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getUserPrincipal()
	 */
	@Override
	public Principal getUserPrincipal() {
		return null;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromCookie()
	 */
	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromURL()
	 */
	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromUrl()
	 */
	@Deprecated
	@Override
	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdValid()
	 */
	@Override
	public boolean isRequestedSessionIdValid() {
		return false;
	}

	/* (非 Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isUserInRole(java.lang.String)
	 */
	@Override
	public boolean isUserInRole(final String role) {
		return false;
	}

}
