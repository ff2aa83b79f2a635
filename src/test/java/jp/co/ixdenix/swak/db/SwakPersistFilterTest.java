/*
 * Checks that the persistence filter scopes the injected EntityManager to one request. Within one
 * doFilter call, every lookup returns the same open manager. Once the call returns, that manager
 * is closed, and the next request gets a different one.
 */
package jp.co.ixdenix.swak.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.servlet.filter.SwakPersistFilter;

import org.junit.Test;

/** D15: one EntityManager per request through SwakPersistFilter. */
public class SwakPersistFilterTest {

    static {
        // The configuration directory is set in the static initializer, so it is in place before
        // the injector is first used by any test.
        System.setProperty("swak.confdir", "src/test/resources/db");
    }

    @Test
    public void eachRequestIsOneUnitOfWork() throws Exception {
        SwakPersistFilter filter = SWAKInjector.getInstance(SwakPersistFilter.class);
        filter.init(null);
        List<EntityManager> seen = new ArrayList<>();
        for (int request = 0; request < 2; request++) {
            filter.doFilter(null, null, (req, res) -> {
                EntityManager em = SWAKInjector.getInstance(EntityManager.class);
                assertSame(em, SWAKInjector.getInstance(EntityManager.class));
                assertTrue(em.isOpen());
                seen.add(em);
            });
        }
        // Two loop iterations give two distinct managers, and both must be closed once their own
        // doFilter call has finished.
        assertNotSame(seen.get(0), seen.get(1));
        assertFalse(seen.get(0).isOpen());
        assertFalse(seen.get(1).isOpen());
        filter.destroy();
    }
}
