/*
 * Gives a PageContext whose page scope is a private HashMap and whose request, session and
 * application scopes delegate to injected objects. The constructor stores those objects, this and
 * the JspWriter in the map under the JSP implicit-object names. getRequest, getSession,
 * getServletContext and getOut read them back from the map, so every non-page scope operation
 * depends on those entries. Forwarding, includes, page error handling, EL and servlet config are
 * left out: those methods do nothing or return null.
 */
package jp.co.ixdenix.swak.web.struts.test;

import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;

/**
 * PageContext のモック.
 */
@ThreadScoped
public class MockPageContext extends PageContext {

	/** forwarding/including 系情報は持たないが単に PageContextをScopeとして使う為にのみ利用 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	@Inject
	public MockPageContext(ServletContext ap, HttpSession ss, HttpServletRequest req, HttpServletResponse res, JspWriter out) {
		// Each entry uses PAGE_SCOPE because the other scopes resolve through getRequest and
		// getSession, which read these very entries.
		setAttribute("javax.servlet.jsp.jspApplication", ap, PageContext.PAGE_SCOPE);
		setAttribute("javax.servlet.jsp.jspSession", ss, PageContext.PAGE_SCOPE);
		setAttribute("javax.servlet.jsp.jspRequest", req, PageContext.PAGE_SCOPE);
		setAttribute("javax.servlet.jsp.jspResponse", res, PageContext.PAGE_SCOPE);
		setAttribute("javax.servlet.jsp.jspPageContext", this, PageContext.PAGE_SCOPE);
		setAttribute("javax.servlet.jsp.jspOut", out, PageContext.PAGE_SCOPE);
	}

	@Override
	public void forward(String path) throws ServletException, IOException {
		// forwarding は未対応
	}

	@Override
	public Exception getException() {
		return null; // Dummy

	}

	@Override
	public Object getPage() {
		return null; // Dummy
	}

	@Override
	public ServletRequest getRequest() {
		// Reads the request from the page map, so it returns null if the jspRequest entry was
		// removed or overwritten with null.
		return (ServletRequest)getAttribute("javax.servlet.jsp.jspRequest");
	}

	@Override
	public ServletResponse getResponse() {
		return (ServletResponse)getAttribute("javax.servlet.jsp.jspResponse");
	}

	@Override
	public ServletConfig getServletConfig() {
		return null; // 未対応
	}

	@Override
	public ServletContext getServletContext() {
		return (ServletContext)getAttribute("javax.servlet.jsp.jspApplication");
	}

	@Override
	public HttpSession getSession() {
		return (HttpSession)getAttribute("javax.servlet.jsp.jspSession");
	}

	@Override
	public void handlePageException(Exception e) throws ServletException, IOException {
		// 未対応
	}

	@Override
	public void handlePageException(Throwable t) throws ServletException, IOException {
		// 未対応
	}

	@Override
	public void include(String page) throws ServletException, IOException {
		// 未対応
	}

	@Override
	public void include(String page, boolean flush) throws ServletException, IOException {
		// 未対応
	}

	@Override
	public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL,
			boolean needsSession, int bufferSize, boolean autoFlush) throws IOException, IllegalStateException, IllegalArgumentException {
		// dummy
	}

	@Override
	public void release() {
		// dummy
	}


	// Scope features
	@Override
	public Object findAttribute(String name) {
		// Scopes are searched from narrowest to widest and the first non-null value wins. For
		// example, a name set in both the request and the session returns the request's value. A
		// null stored in the page map counts as missing.
		int[] scopes = {PageContext.PAGE_SCOPE,
						PageContext.REQUEST_SCOPE,
						PageContext.SESSION_SCOPE,
						PageContext.APPLICATION_SCOPE};
		for (int scope : scopes)
		{
			Object object = getAttribute(name, scope);
			if (object != null)
				return object;
		}
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		return getAttribute(name, PageContext.PAGE_SCOPE);
	}

	@Override
	public Object getAttribute(String name, int scope) {
		// An unknown scope number throws IllegalArgumentException rather than returning null.
		switch (scope) {
		case PageContext.PAGE_SCOPE:
			return attributes.get(name);
		case PageContext.REQUEST_SCOPE:
			return getRequest().getAttribute(name);
		case PageContext.SESSION_SCOPE:
			return getSession().getAttribute(name);
		case PageContext.APPLICATION_SCOPE:
			return getServletContext().getAttribute(name);
		default:
			throw new IllegalArgumentException("Invalid scope (" + scope + ").");
		}
	}

	@Override
	public Enumeration<String> getAttributeNamesInScope(int scope) {
		switch (scope) {
		case PageContext.PAGE_SCOPE:
			// Page names come from the map's key set, so they include the six implicit-object
			// names stored by the constructor.
			return Iterators.asEnumeration(attributes.keySet().iterator());
		case PageContext.REQUEST_SCOPE:
			return getRequest().getAttributeNames();
		case PageContext.SESSION_SCOPE:
			return getSession().getAttributeNames();
		case PageContext.APPLICATION_SCOPE:
			return getServletContext().getAttributeNames();
		default:
			throw new IllegalArgumentException("Invalid scope (" + scope + ").");
		}
	}

	@Override
	public int getAttributesScope(String name) {
		// Page scope checks containsKey, so a key mapped to null still reports PAGE_SCOPE. The
		// other scopes need a non-null value.
		if (attributes.containsKey(name))
			return PageContext.PAGE_SCOPE;
		if (getRequest().getAttribute(name) != null)
			return PageContext.REQUEST_SCOPE;
		if (getSession().getAttribute(name) != null)
			return PageContext.SESSION_SCOPE;
		if (getServletContext().getAttribute(name) != null)
			return PageContext.APPLICATION_SCOPE;
		// Zero matches none of the PageContext scope constants, which run from 1 to 4.
		return 0; // 未登録の場合
	}

	@Override
	public ELContext getELContext() {
		return null;
	}

	@Override
	public ExpressionEvaluator getExpressionEvaluator() {
		return null;
	}

	@Override
	public JspWriter getOut() {
		return (JspWriter)getAttribute("javax.servlet.jsp.jspOut");
	}

	@Override
	public VariableResolver getVariableResolver() {
		return null;
	}

	@Override
	public void removeAttribute(String name) {
		// Without a scope only the page map is touched. Removing an implicit-object name such as
		// the request entry makes getRequest return null.
		removeAttribute(name, PageContext.PAGE_SCOPE);
	}

	@Override
	public void removeAttribute(String name, int scope) {
		switch (scope) {
		case PageContext.PAGE_SCOPE:
			attributes.remove(name);
			break;
		case PageContext.REQUEST_SCOPE:
			getRequest().removeAttribute(name);
			break;
		case PageContext.SESSION_SCOPE:
			getSession().removeAttribute(name);
			break;
		case PageContext.APPLICATION_SCOPE:
			getServletContext().removeAttribute(name);
			break;
		default:
			throw new IllegalArgumentException("Invalid scope (" + scope + ").");
		}
	}

	@Override
	public void setAttribute(String name, Object value) {
		// The default is page scope, the same default as getAttribute and removeAttribute.
		setAttribute(name, value, PageContext.PAGE_SCOPE);
	}

	@Override
	public void setAttribute(String name, Object value, int scope) {
		// Non-page writes go straight to the underlying request, session or context. Writing an
		// implicit-object name in page scope changes what getRequest and its siblings return.
		switch (scope) {
		case PageContext.PAGE_SCOPE:
			attributes.put(name, value);
			break;
		case PageContext.REQUEST_SCOPE:
			getRequest().setAttribute(name, value);
			break;
		case PageContext.SESSION_SCOPE:
			getSession().setAttribute(name, value);
			break;
		case PageContext.APPLICATION_SCOPE:
			getServletContext().setAttribute(name, value);
			break;
		default:
			throw new IllegalArgumentException("Invalid scope (" + scope + ").");
		}
	}

}
