/*
 * Keeps a per-session count raised by increment and lowered by decrement, and checkLogout throws
 * LogoutException whenever that count exceeds one.
 */
package jp.co.ixdenix.swak.web.auth.logout;

import com.google.inject.servlet.SessionScoped;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * logoutチェック用チェッカー.
 */
@SessionScoped
public class LogoutChecker implements Serializable {

    private static final long serialVersionUID = 639895239927946416L;

    private AtomicInteger counter = new AtomicInteger(0);

    /**
     * アクセス数.
     */
    public void increment() {
        counter.incrementAndGet();
    }

    /**
     * アクセス数.
     */
    public void decrement() {
        // The count never drops below zero, so a decrement with no matching increment has no
        // effect.
        if (counter.get() > 0) {
            counter.decrementAndGet();
        }
    }

    /**
     * logoutかチェックする.
     */
    public void checkLogout() throws LogoutException {
        // Two increments with no decrement give 2, which throws; a single one gives 1, which
        // passes.
        if (counter.get() > 1) {
            throw new LogoutException();
        }
    }
}
