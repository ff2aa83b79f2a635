/*
 * Handles every GET and POST through one process method, which marks the injected WebRequestType
 * as ONLINE, runs multipart handling and then hands control to the injected SwakRequestProcessor.
 * init gives the processor this servlet before the optional ServletInitializer runs. destroy tears
 * down the initializer, then the servlet, and shuts down SWAKInjector last. At trace level each
 * phase is wrapped in TraceInterceptor nesting increments, with the matching decrements in finally
 * blocks so the log indentation stays balanced even when a step throws.
 */
package jp.co.ixdenix.swak.web.struts.servlet;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.WebUtil;
import jp.co.ixdenix.swak.web.debug.ServletDebugUtil;
import jp.co.ixdenix.swak.web.resource.WebRequestType;
import jp.co.ixdenix.swak.web.servlet.ServletInitializer;
import jp.co.ixdenix.swak.web.struts.chain.SwakRequestProcessor;
import jp.co.ixdenix.swak.web.struts.chain.commands.servlet.PopulateUtils;

import org.slf4j.Logger;

/**
 * SWAK アクションサーブレット.
 * <p>
 * このクラスは {@link Singleton} スコープです。
 * </p>
 */
@Singleton
public class SwakActionServlet extends HttpServlet {

	/** シリアルUID */
	private static final long serialVersionUID = 5476931941882542522L;

	/** ロガー */
	@Inject
	private static Logger logger;

	/** リクエストプロセッサ */
	@Inject
	private SwakRequestProcessor processor;

	/** 初期化クラス */
	@com.google.inject.Inject(optional = true)
	@Nullable
	private ServletInitializer initializer;

	/*
	 * (非 Javadoc)
	 *
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		logger.debug("◇ application root real path = {}", getServletContext().getRealPath("/"));

		// The nesting level is raised only when trace is on; the finally block below lowers it
		// under the same check so the two calls stay paired.
		if (logger.isTraceEnabled()) {
			logger.trace("▽ SwakActionServlet#init()");
			TraceInterceptor.incrementNestingLevel();
		}

		try {
			// The processor is initialised with this servlet before the initializer runs, so
			// initializer code already sees a prepared processor.
			processor.init(this);

			// The initializer is injected as optional, so it stays null when no binding exists and
			// the step is then skipped.
			if (initializer != null) {
				initializer.init();
			}

		} finally {
			if (logger.isTraceEnabled()) {
				TraceInterceptor.decrementNestingLevel();
				logger.trace("△");
			}
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		if (logger.isTraceEnabled()) {
			logger.trace("▽ SwakActionServlet.destroy()");
			TraceInterceptor.incrementNestingLevel();
		}

		try {
			// Teardown mirrors init in reverse: the initializer is destroyed first, then the
			// servlet itself.
			if (initializer != null) {
				initializer.destroy();
			}

			super.destroy();
		} finally {
			if (logger.isTraceEnabled()) {
				TraceInterceptor.decrementNestingLevel();
				logger.trace("△");
			}
		}
		// This sits after the try/finally, so the injector is shut down only when the initializer
		// and super.destroy complete without throwing.
		SWAKInjector.destroy();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		process(request, response);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		process(request, response);
	}

	/**
	 * 処理.
	 *
	 * @param pRequest
	 *           リクエスト
	 * @param pResponse
	 *           レスポンス
	 * @throws IOException
	 *            I/O例外発生時
	 * @throws ServletException
	 *            処理に失敗した場合
	 */
	protected void process(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException, ServletException {
		// The request type is fetched from SWAKInjector on every call and set to ONLINE before any
		// processing, so later code can tell online requests from other kinds.
		final WebRequestType webRequestType = SWAKInjector.getInstance(WebRequestType.class);
		webRequestType.setType(WebRequestType.WebRequestTypes.ONLINE);

		// Multipart content is handled before the request is logged or the action runs.
		PopulateUtils.processMultipart();

		// At trace level the whole request is dumped; otherwise only the servlet path is logged at
		// info.
		if (logger.isTraceEnabled()) {
			logger.trace("▽ アクション呼び出し前");
			TraceInterceptor.incrementNestingLevel();
			try {
				ServletDebugUtil.logRequest(logger, pRequest);
			} finally {
				if (logger.isTraceEnabled()) {
					TraceInterceptor.decrementNestingLevel();
				}
			}
		} else {
			logger.info("◇ request.servletPath = {}", WebUtil.getServletPath(pRequest));
		}
		// The outer finally logs the request and response after the action even when
		// processor.process throws.
		try {
			if (logger.isTraceEnabled()) {
				logger.trace("◇ アクション実行");
				TraceInterceptor.incrementNestingLevel();
			}
			try {
				processor.process();

			} finally {
				if (logger.isTraceEnabled()) {
					TraceInterceptor.decrementNestingLevel();
				}
			}

		} finally {
			if (logger.isTraceEnabled()) {
				logger.trace("◇ アクション呼び出し後");
				TraceInterceptor.incrementNestingLevel();
				try {
					ServletDebugUtil.logRequest(logger, pRequest);
					ServletDebugUtil.logResponse(logger, pResponse);

				} finally {
					TraceInterceptor.decrementNestingLevel();
					logger.trace("△");
				}
			}
		}
	}

}
