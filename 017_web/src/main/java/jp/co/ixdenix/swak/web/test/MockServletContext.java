/*
 * Provides a fixed servlet context for tests: context path "/junit", servlet API version 2.5, and
 * resources read from the thread's context class loader. MIME types, init parameters, dispatchers,
 * servlets and real paths all return empty or null answers. Log calls are discarded, and attribute
 * storage is inherited from AbstractAttributesHolder.
 */
package jp.co.ixdenix.swak.web.test;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;

import javax.inject.Singleton;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;

import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;

/**
 * JUnit 用の ServletContext のモック。<br>
 * リソースはクラスパスから読み込みます。
 */
@Singleton
@ExcludeTraceLog
public class MockServletContext extends AbstractAttributesHolder implements ServletContext {

	@Override
	public String getContextPath() {
		return "/junit";
	}

	@Override
	public ServletContext getContext(final String uripath) {
		// Every URI path resolves to this same instance.
		return this;
	}

	@Override
	public int getMajorVersion() {
		return 2;
	}

	@Override
	public int getMinorVersion() {
		return 5;
	}

	@Override
	public String getMimeType(final String file) {
		return null;
	}

	@Override
	public Set getResourcePaths(final String path) {
		// No paths are listed, even for resources that getResource can find.
		return Collections.emptySet();
	}

	@Override
	public URL getResource(final String path) {
		// Resources come from the classpath rather than a web application folder.
		return Thread.currentThread().getContextClassLoader().getResource(stripSlash(path));
	}

	@Override
	public InputStream getResourceAsStream(final String path) {
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(stripSlash(path));
	}

	@Override
	public RequestDispatcher getRequestDispatcher(final String path) {
		// A null dispatcher means forward and include cannot be exercised through this context.
		return null;
	}

	@Override
	public RequestDispatcher getNamedDispatcher(final String name) {
		return null;
	}

	@Deprecated
	@Override
	public Servlet getServlet(final String name) {
		return null;
	}

	@Deprecated
	@Override
	public Enumeration getServlets() {
		return Collections.enumeration(Collections.emptyList());
	}

	@Deprecated
	@Override
	public Enumeration getServletNames() {
		return Collections.enumeration(Collections.emptyList());
	}

	@Override
	public void log(final String msg) {
	}

	@Deprecated
	@Override
	public void log(final Exception exception, final String msg) {
	}

	@Override
	public void log(final String message, final Throwable throwable) {
	}

	@Override
	public String getRealPath(final String path) {
		return null;
	}

	@Override
	public String getServerInfo() {
		return "MockServletContext";
	}

	@Override
	public String getInitParameter(final String name) {
		return null;
	}

	@Override
	public Enumeration getInitParameterNames() {
		return Collections.enumeration(Collections.emptyList());
	}

	@Override
	public String getServletContextName() {
		return "junit";
	}

	private static String stripSlash(final String path) {
		// Class loader names take no leading slash, so "/WEB-INF/pages.xml" is looked up as
		// "WEB-INF/pages.xml"; only one slash is removed, and a null path throws
		// NullPointerException.
		return path.startsWith("/") ? path.substring(1) : path;
	}
}
