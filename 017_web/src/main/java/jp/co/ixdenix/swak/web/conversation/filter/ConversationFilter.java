/*
 * Wraps each request in conversation handling: ConversationContext.startup runs before the rest of
 * the chain and ConversationContext.shutdown runs after it, even when the chain throws. If startup
 * throws one of its three checked conversation exceptions, the injected request-log properties are
 * marked as a logic exception with a fixed forward name and the error is rethrown unchecked, so
 * the chain never runs and shutdown is not called for that request.
 */
package jp.co.ixdenix.swak.web.conversation.filter;

import java.io.IOException;

import javax.inject.Singleton;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationMulitPostException;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationTimeoutException;
import jp.co.ixdenix.swak.web.conversation.exception.ConversationTokenException;
import jp.co.ixdenix.swak.web.filter.RequestLogFilter;

/**
 * リクエスト単位でconversationの開始と終了を行うフィルタです。<br />
 * <br />
 * - リクエスト処理開始時<br />
 *   -  ConversationContextを開始する。失敗時はリクエストログに<br />
 *      ロジック例外を記録して例外をスローする。<br />
 * <br />
 * - リクエスト処理完了時<br />
 *   -  ConversationContextを終了する。<br />
 */
@Singleton
public class ConversationFilter implements Filter {

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {

        try {
            ConversationContext.startup();
        } catch(ConversationTimeoutException | ConversationTokenException | ConversationMulitPostException e) {
            RequestLogFilter.RequestLogProps props = SWAKInjector.getInstance(RequestLogFilter.RequestLogProps.class);
            props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
            props.setForwardName("Exception:ConversationError");
            // doFilter may only throw IOException or ServletException, so the checked conversation
            // exception is wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
        try {
            chain.doFilter(request, response);
        } finally {
            // In finally so the context is closed both after normal completion and after any
            // exception from the chain.
            ConversationContext.shutdown();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
    }

}
