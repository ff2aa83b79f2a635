package jp.co.ixdenix.swak.web.filter;

import com.google.common.base.Optional;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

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
        //  先にフィルタ処理を行う。
        pChain.doFilter(pRequest, pResponse);

        //  キャッシュ制御を行うかを判定する。
        final boolean noCache;
        if (pResponse instanceof HttpServletResponse) {
            noCache = Boolean.valueOf(Optional.fromNullable(pRequest.getAttribute("NoCache")).or("false").toString());
            // キャッシュ制御を行う場合はパラメータを設定する。
            if (noCache) {
                final HttpServletResponse res = (HttpServletResponse) pResponse;
                res.setHeader("Cache-Control",
                        "private"
                        + // プロキシサーバ利用時、他者の格納しているものに触らないように
                        ",no-store"
                        + // キャッシュ書き込み禁止
                        ",no-cache" + // キャッシュから読み出し禁止
                        ",must-revalidate"); // 強制検証
                res.setHeader("Pragma", "no-cache");
                res.setIntHeader("Expires", -1);
            }
        } else {
            // 未対応のプロトコルの場合そのまま
            noCache = false;
        }
        log.trace("◇ NoCache = {}", noCache);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        // 処理なし
    }
}
