/*
 * Wraps each request in a ThreadScope that is begun before the rest of the chain runs and ended
 * afterwards, whether or not the chain throws. After the scope ends, ThreadLocalContext is
 * cleared, so the pooled thread carries no per-request values into the next request. It also logs
 * a request banner before the chain and after it. If TraceInterceptor's nesting level differs from
 * its value at entry, it is reset.
 */
package jp.co.ixdenix.swak.web.filter;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.scope.ThreadScope;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;
import jp.co.ixdenix.swak.web.ui.Event;

import org.slf4j.Logger;

/**
 * HTTPリクエストを処理するフィルター.
 * 
 * このフィルターではリクエスト単位のスレッドスコープの管理、およびThreadLocal変数の破棄を行う.
 * 
 */
@Singleton
public class ThreadLocalRemoveFilter implements Filter {

    /** Logger. */
    @Inject
    private static Logger logger;

    /**
     * The separator is twenty dashes, used to mark the start and end of each request in the debug
     * log.
     */
    private static final String separator = Strings.repeat("-", 20);

    @Override
    public void init(final FilterConfig pFilterConfig) throws ServletException {
    }

    @Override
    public void doFilter(final ServletRequest pRequest, final ServletResponse pResponse, final FilterChain pChain) throws IOException, ServletException {

        final int nestingLevel = TraceInterceptor.getNestingLevel();
        String requestName = String.format("%s://%s:%d", pRequest.getScheme(), pRequest.getServerName(), pRequest.getServerPort());
        if (pRequest instanceof HttpServletRequest) {
            requestName = requestName + HttpServletRequest.class.cast(pRequest).getRequestURI();
        }
        logger.debug(separator + " {}", requestName);

        final ThreadScope threadScope = SWAKInjector.getInstance(ThreadScope.class);
        threadScope.begin();
        try {
            pChain.doFilter(pRequest, pResponse);
        } finally {
            try {
                // The nested finally ensures that ThreadLocalContext is cleared even when ending
                // the scope throws.
                threadScope.end();
            } finally {
                ThreadLocalContext.remove();
            }
            if (logger.isDebugEnabled()) {
                logger.debug(separator + " {} : {}", SWAKInjector.getInstance(Event.class), requestName);
            }
        }

        // This check runs only when the chain returns normally; an exception skips the reset.
        if (TraceInterceptor.getNestingLevel() != nestingLevel) {
            TraceInterceptor.resetNestingLevel();
        }

    }

    @Override
    public void destroy() {
        // This clears only the values of the thread that calls destroy.
        ThreadLocalContext.remove();
    }

}
