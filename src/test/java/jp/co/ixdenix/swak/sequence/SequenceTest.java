/*
 * Defines three sequences in the SeqDef table once before all tests. The tests then draw numbers
 * through RenbanUtil and SequenceManager and read the stored SeqValue rows to see how much was
 * reserved. Sequence "10" caches 5 values, "11" steps by 2 from 10 with zero padding to 5 digits
 * and key parts, and "12" stops at 2. Each test draws from its own sequence, so the order of the
 * tests does not affect any result.
 */
package jp.co.ixdenix.swak.sequence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import example.batch.entity.SeqDef;
import example.batch.entity.SeqValue;
import example.batch.entity.SeqValuePK;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.ExDBTransactional;

import org.junit.BeforeClass;
import org.junit.Test;

/** Numbering through RenbanUtil / SequenceManager on the example's tables (H2, src/test/resources/batch). */
public class SequenceTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/batch");
        System.setProperty("batch.mode", "true");
    }

    @BeforeClass
    public static void defineSequences() {
        ExDBTransactional.run((ExDBTransactional.TransactionalCode) em -> {
            // The arguments are id, increment, start, maximum, cache size, zero padding and pad
            // length, in the order used by def.
            em.persist(def("10", 1, 1, 999, 5, false, 0));
            em.persist(def("11", 2, 10, 999, 0, true, 5));
            em.persist(def("12", 1, 1, 2, 0, false, 0));
        });
    }

    @Test
    public void cachedSequenceReservesBlocksInTheDatabase() {
        assertArrayEquals(new long[] {1, 2, 3}, RenbanUtil.getRenbans(3, 10));
        // Drawing 3 values with a cache of 5 reserves 1 to 5 in the database. The stored current
        // value is therefore 5, though only 1 to 3 were handed out.
        assertEquals(5, stored("10", "_DEFAULT_"));
        assertArrayEquals(new long[] {4, 5, 6, 7}, RenbanUtil.getRenbans(4, 10));
        // 4 and 5 still come from the cache, and the next block reserves 6 to 10, so the stored
        // value becomes 10 and the next single value is 8.
        assertEquals(10, stored("10", "_DEFAULT_"));
        assertEquals(8, RenbanUtil.getRenban(10));
    }

    @Test
    public void prefixPaddingAndKeys() {
        // Sequence "11" starts at 10, padded to 5 digits after the prefix: "X" + "00010".
        assertEquals("X00010", RenbanUtil.getRenbanAsString("X", 11, "2024", "A"));
        // The next value is 12, placed after the numeric prefix 12 and padded to 5 digits: "12" +
        // "00012" = 1200012.
        assertEquals(1200012, RenbanUtil.getRenban(12L, 11, "2024", "A"));
        // The stored key is the key parts joined by a comma, "2024,A", which is why keys that
        // contain a comma are refused below.
        assertEquals(12, stored("11", "2024,A"));
        // Key "B" has its own counter starting at 10, so two values give 10 and 12.
        assertArrayEquals(new String[] {"P00010", "P00012"},
                SWAKInjector.getInstance(SequenceManager.class).getNextValuesAsString("11", new String[] {"B"}, 2, "P"));
        try {
            RenbanUtil.getRenban(11, "a,b", "c");
            fail();
        } catch (IllegalArgumentException e) {
            // a comma inside one of several keys
        }
        try {
            RenbanUtil.getRenban(11, "a,b");
            fail();
        } catch (IllegalArgumentException e) {
            // a comma inside a single key
        }
    }

    @Test
    public void overMaxValueAndUnknownSequenceFail() {
        // With a maximum of 2, the values 1 and 2 use the sequence up. The next request fails with
        // a message that names id 12.
        assertArrayEquals(new long[] {1, 2}, RenbanUtil.getRenbans(2, 12));
        try {
            RenbanUtil.getRenban(12);
            fail();
        } catch (PersistenceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("id = 12"));
        }
        try {
            RenbanUtil.getRenban(99);
            fail();
        } catch (PersistenceException e) {
            assertEquals("sequence[id = 99] is not found.", e.getMessage());
        }
    }

    private static long stored(String seqId, String keys) {
        // Reads the current value of one key row in its own transaction.
        return ExDBTransactional.run((ExDBTransactional.TransactionalFunction<SeqValue>) em -> em.findByPK(new SeqValuePK(seqId, keys)))
                .getCurrentValue();
    }

    private static SeqDef def(String id, int increment, long start, long max, int cache, boolean padding, int length) {
        SeqDef def = new SeqDef();
        def.setSeqId(id);
        def.setIncrementBy(increment);
        def.setStartWith(start);
        def.setMaxNumber(max);
        def.setCacheSize(cache);
        def.setZeroPadding(padding);
        def.setPadLength(length);
        return def;
    }
}
