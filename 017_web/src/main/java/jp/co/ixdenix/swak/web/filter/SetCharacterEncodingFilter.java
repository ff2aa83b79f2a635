/*
 * Applies the "encoding" init parameter as the request character encoding on every request, then
 * passes the request on down the chain. The encoding is read once in init and shared by all
 * requests.
 */
package jp.co.ixdenix.swak.web.filter;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;

/**
 * サーブレットフィルタでリクエストの文字コードを設定.
 */
@Singleton
public class SetCharacterEncodingFilter implements Filter {

    /** Logger. */
    @Inject
    private static Logger logger;

    /** {@link FilterConfig}. */
    private FilterConfig filterConfig;

    /** キャラクタエンコーディング. */
    private String encoding;

    @Override
    public void init(final FilterConfig pFilterConfig) throws ServletException {
        this.filterConfig = pFilterConfig;
        // The value is null when the init parameter is absent.
        this.encoding = this.filterConfig.getInitParameter("encoding");
    }

    /**
     * The filter must run before anything reads request parameters or the body, since after that
     * the servlet API ignores setCharacterEncoding.
     */
    @Override
    public void doFilter(final ServletRequest pRequest, final ServletResponse pResponse, final FilterChain pChain) throws IOException, ServletException {

        // キャラクタエンコーディング設定.
        pRequest.setCharacterEncoding(this.encoding);
        logger.debug("request.setCharacterEncoding({})", this.encoding);

        // 次処理.
        pChain.doFilter(pRequest, pResponse);
    }

    @Override
    public void destroy() {

    }
}
