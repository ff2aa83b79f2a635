/*
 * Adds no-cache headers when the request attribute NoCache reads as true. doFilter wraps an HTTP
 * response in NoCacheResponse, whose getWriter, getOutputStream and flushBuffer call applyNoCache
 * before handing over, so the headers are set before output can commit the response. After the
 * chain returns, applyNoCache runs once more for responses that produced no output, and its result
 * is traced.
 */
package jp.co.ixdenix.swak.web.filter;

import com.google.common.base.Optional;

import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.slf4j.Logger;

/**
 * キャッシュコントロールを行うフィルタ。
 */
@Singleton
public class NoCacheFilter implements Filter {

    /** ロガー。 */
    @Inject
    private static Logger log;

    /** {@inheritDoc} */
    @Override
    public void init(final FilterConfig pFilterConfig) throws ServletException {
        //  処理なし
    }

    /** {@inheritDoc} */
    @Override
    public void doFilter(final ServletRequest pRequest, final ServletResponse pResponse, final FilterChain pChain)
            throws IOException, ServletException {
        //  属性 NoCache はフィルタ処理中に設定されるため、出力の開始時（レスポンス確定前）に判定できるようレスポンスを包む。
        pChain.doFilter(pRequest, pResponse instanceof HttpServletResponse
                ? new NoCacheResponse(pRequest, (HttpServletResponse) pResponse) : pResponse);

        //  出力がなかった場合はここで設定する。
        log.trace("◇ NoCache = {}", applyNoCache(pRequest, pResponse));
    }

    /**
     * キャッシュ制御を行うかを判定し、行う場合はヘッダを設定する。
     */
    private static boolean applyNoCache(final ServletRequest pRequest, final ServletResponse pResponse) {
        //  キャッシュ制御を行うかを判定する。
        final boolean noCache;
        if (pResponse instanceof HttpServletResponse) {
            // The attribute is read through toString and Boolean.valueOf, so Boolean.TRUE and
            // "TRUE" both count. A missing attribute or any other text counts as false.
            noCache = Boolean.valueOf(Optional.fromNullable(pRequest.getAttribute("NoCache")).or("false").toString());
            // キャッシュ制御を行う場合はパラメータを設定する。
            if (noCache) {
                final HttpServletResponse res = (HttpServletResponse) pResponse;
                // setHeader replaces earlier values, so the repeated calls from the wrapper and
                // from doFilter leave a single copy of each header.
                res.setHeader("Cache-Control",
                        "private"
                        + // プロキシサーバ利用時、他者の格納しているものに触らないように
                        ",no-store"
                        + // キャッシュ書き込み禁止
                        ",no-cache" + // キャッシュから読み出し禁止
                        ",must-revalidate"); // 強制検証
                res.setHeader("Pragma", "no-cache");
                // Expires is sent as the integer -1 rather than as a date.
                res.setIntHeader("Expires", -1);
            }
        } else {
            // 未対応のプロトコルの場合そのまま
            noCache = false;
        }
        return noCache;
    }

    /**
     * 出力を開始する前にキャッシュ制御のヘッダを設定するレスポンス。
     */
    private static class NoCacheResponse extends HttpServletResponseWrapper {

        /**
         * The request is kept so that each check reads the attribute as it stands at the moment
         * output starts.
         */
        private final ServletRequest request;

        NoCacheResponse(final ServletRequest request, final HttpServletResponse response) {
            super(response);
            this.request = request;
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            // getResponse returns the wrapped response, so the headers go onto the underlying
            // response rather than back through this wrapper.
            applyNoCache(request, getResponse());
            return super.getWriter();
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            applyNoCache(request, getResponse());
            return super.getOutputStream();
        }

        @Override
        public void flushBuffer() throws IOException {
            // A flush can commit the response, so the check runs before it as well.
            applyNoCache(request, getResponse());
            super.flushBuffer();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        // 処理なし
    }
}
