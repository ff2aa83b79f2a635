/*
 * Adds an @Inject constructor to SwakServletActionContext, so an injector can build the context
 * from a bound ServletContext, request and response. It adds no behaviour of its own.
 */
package jp.co.ixdenix.swak.web.struts.test;

import javax.inject.Inject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;

/**
 * ActionContext のモック.
 */
public class MockActionContext extends SwakServletActionContext {

	/** serialVersionUID */
	private static final long serialVersionUID = -3100542150131085197L;

	/**
	 * コンストラクタ.
	 * @param servletContext
	 * 	サーブレットコンテキスト
	 * @param request
	 * 	リクエスト
	 * @param response
	 * 	レスポンス
	 */
	@Inject
	public MockActionContext(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
		super(servletContext, request, response);
	}

}
