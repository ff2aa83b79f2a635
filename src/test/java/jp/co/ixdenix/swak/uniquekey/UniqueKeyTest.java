/*
 * Generates keys through the UnitUniqueKeyGenerator bound by UnitModule, whose unit id comes from
 * LeasedIdentifier. A key is the identifier "z" followed by 15 base-36 characters, whose decimal
 * form begins with the current time in milliseconds. The identifier is requested once and its
 * lease is then refreshed in the background. LeasedIdentifier keeps static records of requests and
 * refreshes, so the tests can observe those calls on the singleton.
 */
package jp.co.ixdenix.swak.uniquekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.uniquekey.inject.UniqueKeyGeneratorModule;

import org.junit.Test;

/** Keys of a UnitUniqueKeyGenerator whose unit id comes from a leased application identifier. */
public class UniqueKeyTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/batch/uniquekey");
    }

    /** Module of the test configuration. */
    public static class UnitModule extends UniqueKeyGeneratorModule {
        @Override
        protected UniqueKeyGenerator getUniqueKeyGenerator() {
            return new UnitUniqueKeyGenerator();
        }

        @Override
        protected Class<? extends AppIdentifierManager> getAppIdentifierManagerClass() {
            return LeasedIdentifier.class;
        }
    }

    /** Hands out "z" and records the lease refreshes, every 100 ms. */
    @Singleton
    public static class LeasedIdentifier extends AbstractAppIdentifierManager {
        static final List<String> requests = new CopyOnWriteArrayList<>();
        static final BlockingQueue<String> refreshes = new LinkedBlockingQueue<>();

        @Override
        protected String requestIdentifier() {
            // The tests expect the first identifier to be "z", the value countUp gives for "y".
            String id = countUp("y");
            requests.add(id);
            return id;
        }

        @Override
        protected void refresh(String identifier, int interval) {
            // Each refresh is queued as identifier/interval so a test can wait for it.
            refreshes.add(identifier + "/" + interval);
        }

        @Override
        protected int getInterval() {
            return 100;
        }
    }

    @Test
    public void keysCarryTheUnitIdAndTheTime() {
        UniqueKeyGenerator generator = SWAKInjector.getInstance(UniqueKeyGenerator.class);
        long before = System.currentTimeMillis();
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            keys.add(generator.generateUniqueKey());
        }
        long after = System.currentTimeMillis();
        // 1000 distinct keys show that keys made within the same millisecond still differ.
        assertEquals(1000, keys.size());
        for (String key : keys) {
            assertTrue(key, key.matches("z[0-9a-z]{15}"));
            // The 15 characters after "z" are read in base 36 and printed in decimal. Everything
            // except the last 10 digits must be a time between before and after: with a 23-digit
            // decimal, the first 13 digits are the milliseconds.
            String decimal = new BigInteger(key.substring(1), 36).toString();
            long millis = Long.parseLong(decimal.substring(0, decimal.length() - 10));
            assertTrue(key, before <= millis && millis <= after);
        }
        // Each injection of the UNIQUE_KEY string produces a new key.
        assertNotEquals(SWAKInjector.getInstance(String.class, UniqueKeyGenerator.UNIQUE_KEY),
                SWAKInjector.getInstance(String.class, UniqueKeyGenerator.UNIQUE_KEY));
    }

    @Test
    public void identifierIsRequestedOnceAndItsLeaseRefreshed() throws Exception {
        LeasedIdentifier manager = (LeasedIdentifier) SWAKInjector.getInstance(AppIdentifierManager.class);
        assertEquals("z", manager.getIdentifier());
        // Waits up to 5 seconds for each of two refreshes, both for "z".
        assertEquals("z/600100", LeasedIdentifier.refreshes.poll(5, TimeUnit.SECONDS));
        assertEquals("z/600100", LeasedIdentifier.refreshes.poll(5, TimeUnit.SECONDS));
        assertEquals("z", manager.getIdentifier());
        // Lease refreshes do not request a new identifier, so there is still only one request.
        assertEquals(1, LeasedIdentifier.requests.size());
        assertEquals("0", manager.countUp("z"));
    }
}
