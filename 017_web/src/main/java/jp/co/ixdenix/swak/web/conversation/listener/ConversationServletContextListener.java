/*
 * Registers a ConversationELResolver with the JSP application context when the web application
 * starts, so that EL expressions in JSP pages can also resolve through it; shutdown does nothing.
 */
package jp.co.ixdenix.swak.web.conversation.listener;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.jsp.JspApplicationContext;
import javax.servlet.jsp.JspFactory;

import jp.co.ixdenix.swak.web.conversation.el.ConversationELResolver;

/**
 * {@link ServletContext}に関する初期化を行うクラス.
 */
public class ConversationServletContextListener implements ServletContextListener {

	/** {@inheritDoc} */
	@Override
	public void contextInitialized(final ServletContextEvent servletContextEvent) {
		ServletContext context = servletContextEvent.getServletContext();
		JspApplicationContext jspContext = JspFactory.getDefaultFactory().getJspApplicationContext(context);
		// The JSP API accepts added resolvers only before the application serves its first
		// request, so this has to happen during context initialization.
		jspContext.addELResolver(new ConversationELResolver());
	}

	/** {@inheritDoc} */
	@Override
	public void contextDestroyed(final ServletContextEvent sce) {
		// 何もしない.
	}
}
