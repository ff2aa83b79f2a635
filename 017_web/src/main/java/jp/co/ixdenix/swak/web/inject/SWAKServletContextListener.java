/*
 * Starts and stops the web application around the Guice servlet integration, which gets the shared
 * injector from SWAKInjector instead of building one. On start it records the real root path,
 * initializes Pages and registers each configured EL resolver with the JSP application context.
 * The superclass's own initialization runs only after that setup. On stop the superclass runs
 * first, then the image manager is shut down and the injector is destroyed.
 */
package jp.co.ixdenix.swak.web.inject;

import com.google.inject.Injector;
import com.google.inject.servlet.GuiceServletContextListener;

import javax.el.ELResolver;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.jsp.JspApplicationContext;
import javax.servlet.jsp.JspFactory;

import jp.co.ixdenix.swak.SWAK;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.config.SwakWebConfig;
import jp.co.ixdenix.swak.web.pages.Pages;
import jp.co.ixdenix.swak.web.ui.WebImageManager;

import org.slf4j.Logger;

/**
 * SWAK用のServletContextListener。<br>
 * web.xmlにて登録された同クラスは自動的に呼び出される。
 * SWAKではこのリスナーについて追加のカスタマイズポイントは用意していない。
 *
 */
public class SWAKServletContextListener extends GuiceServletContextListener {

	/**
	 * ロガー
	 */
	private static final Logger log = LoggerFactory
			.getLogger(SWAKServletContextListener.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Injector getInjector() {
		// Returning the shared injector means Guice's servlet filter and every
		// SWAKInjector.getInstance call resolve against the same bindings.
		return SWAKInjector.getInjector();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void contextInitialized(ServletContextEvent pServletContextEvent) {

		// Trace nesting is raised only when trace is enabled, and the finally block lowers it
		// under the same test, so the levels stay balanced even if setup throws.
		if (log.isTraceEnabled()) {
			log.trace("▽ SWAKServletContextListener#contextInitialized()");
			TraceInterceptor.incrementNestingLevel();
		}

		try {

			ServletContext context = pServletContextEvent.getServletContext();

			// The servlet API returns null from getRealPath when the container cannot map the path
			// to a file system location, so the root path may be null here.
			SWAK.setApplicationRootPath(context.getRealPath("/"));

			Pages.initialize();

			JspApplicationContext jspContext = JspFactory.getDefaultFactory()
					.getJspApplicationContext(context);

			// Resolvers are added in the order the configuration lists them, and EL consults added
			// resolvers in that order; the JSP API only accepts them before the application serves
			// its first request.
			for (Class<? extends ELResolver> elResolver : SwakWebConfig.instance
					.getElResolvers()) {

				// Every element already extends ELResolver, so this unchecked cast only turns the
				// wildcard class into a concrete Class<ELResolver> for the injector lookup.
				@SuppressWarnings("unchecked")
				Class<ELResolver> elResolver_ = (Class<ELResolver>) elResolver;
				jspContext.addELResolver(SWAKInjector
						.getInstance(elResolver_));

			}

		} finally {
			if (log.isTraceEnabled()) {
				TraceInterceptor.decrementNestingLevel();
				log.trace("△");
			}
		}

		// This sits after the try/finally, so if any setup step throws, Guice's initialization
		// never runs.
		super.contextInitialized(pServletContextEvent);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {

		// The superclass tears down first, then the image manager, and the injector is destroyed
		// only after both.
		super.contextDestroyed(servletContextEvent);

		WebImageManager.shutdown();

		SWAKInjector.destroy();

		log.debug("◇ Servlet '{}' destroyed.", servletContextEvent
				.getServletContext().getServletContextName());
	}
}
