/*
 * Reads the comma-separated excludes init parameter once at init, keeps an empty array when the
 * parameter is absent, and lists each entry at trace level. For each request it then fetches the
 * HTTP session, which the no-argument getSession creates if none exists, and passes the request on
 * down the filter chain.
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;

/**
 * 認証・認可を行うフィルタ。
 */
@Singleton
public class AuthFilter implements Filter {

    /** ロガー。 */
    @Inject
    private static Logger logger;

    /**
     * 除外URLパターン。
     *
     * <pre>
     * 以下の形式で指定する。
     * カンマ区切りの文字列
     * （先頭の'/'以降を記入）
     * 例)DSA001S00.do,jquery/,script/,themes/,user/,public/
     * </pre>
     */
    private String[] excludes;

    /** {@inheritDoc} */
    @Override
    public void init(final FilterConfig pFilterConfig) throws ServletException {
        // 初期パラメータをロード
        final String excludesParam = pFilterConfig.getInitParameter("excludes");
        // A null parameter gives an empty array. split keeps spaces around entries, so "a, b"
        // yields " b", and it drops trailing empty pieces.
        excludes = excludesParam == null ? new String[0] : excludesParam.split(",");
        // 除外パターンの一覧を出力
        if (logger.isTraceEnabled()) {
            logger.trace("AuthFilter.excludes");
            for (final String exclude : excludes) {
                logger.trace("  |{}", exclude);
            }
            logger.trace("  -");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void doFilter(final ServletRequest pRequest, final ServletResponse pResponse,
            final FilterChain pChain) throws IOException, ServletException {
        // リクエストからセッションを取得
        final HttpSession session = ((HttpServletRequest) pRequest).getSession();

        if (session != null) {
            session.getAttribute("");
        }
        // The request and response go on to the rest of the chain unchanged in every case.
        pChain.doFilter(pRequest, pResponse);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        // 特に何もしない
    }
}
