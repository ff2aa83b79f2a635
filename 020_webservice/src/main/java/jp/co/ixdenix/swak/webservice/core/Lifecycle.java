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
        ((UnitOfWork) SWAKInjector.getInstance(UnitOfWork.class))
                .begin();
        ((Transaction) SWAKInjector.getInstance(Transaction.class)).begin();
    }

    /**
     * 終了します。
     */
    public void end() {
        try {
            ((Transaction) SWAKInjector.getInstance(Transaction.class)).end();
        } finally {
            ((UnitOfWork) SWAKInjector.getInstance(UnitOfWork.class))
                    .end();
            ThreadLocalContext.remove();
        }
    }
}
