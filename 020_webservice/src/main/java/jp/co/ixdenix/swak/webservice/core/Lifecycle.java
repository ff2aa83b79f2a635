/*
 * Brackets each request. begin opens the Guice unit of work and then the thread's Transaction, and
 * end closes them in reverse order.
 */
package jp.co.ixdenix.swak.webservice.core;

import com.google.inject.persist.UnitOfWork;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;

/**
 * ライフサイクルを担当するクラスです。<br>
 * <p>
 *
 */
@Singleton
public class Lifecycle {

    /**
     * 開始します。
     */
    public void begin() {
        SWAKInjector.getInstance(UnitOfWork.class)
                .begin();
        SWAKInjector.getInstance(Transaction.class).begin();
    }

    /**
     * 終了します。
     */
    public void end() {
        try {
            SWAKInjector.getInstance(Transaction.class).end();
        } finally {
            // In finally, so the unit of work ends and thread-local context is removed even when
            // commit or rollback throws.
            SWAKInjector.getInstance(UnitOfWork.class)
                    .end();
            ThreadLocalContext.remove();
        }
    }
}
