/*
 * Tests ExDBTransactional: commit on normal return, rollback when the code throws, optimistic lock
 * failure, duplicate keys surfacing as DuplicatedKeyException, and the one-shot insert, update and
 * delete of ExDBTransactionalUtil. The static helpers tx and get are shared with the other tests
 * in this package, and each test starts from an empty Item table.
 */
package jp.co.ixdenix.swak.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.persistence.OptimisticLockException;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.exception.DuplicatedKeyException;

import org.junit.Before;
import org.junit.Test;

/** D1 transactions, D2 one-shot insert/update/delete. */
public class ExDBTransactionalTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/db");
    }

    /** The two run overloads are ambiguous for lambdas: these pick one. */
    static void tx(ExDBTransactional.TransactionalCode code) {
        ExDBTransactional.run(code);
    }

    /**
     * Runs the function in its own transaction and returns its value; load uses it so each read
     * happens after the previous transaction has ended.
     */
    static <T> T get(ExDBTransactional.TransactionalFunction<T> function) {
        return ExDBTransactional.run(function);
    }

    @Before
    public void clean() {
        tx(em -> em.removeAll(Item.class));
    }

    private static Item load(int id) {
        return get(em -> em.findByPK(new ItemPK(id)));
    }

    @Test
    public void commitsAndRollsBack() {
        tx(em -> em.persist(new Item(1, "apple", 3)));
        assertEquals("apple", load(1).getName());
        // A newly persisted row starts at version 0.
        assertEquals(Long.valueOf(0), load(1).getVersion());

        try {
            tx(em -> {
                em.persist(new Item(2, "pear", 1));
                // The exception escapes after the persist, so the insert of pear is rolled back
                // and the same exception reaches the caller.
                throw new IllegalStateException("boom");
            });
            fail();
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }
        assertNull(load(2));
    }

    @Test
    public void concurrentUpdateIsOptimisticLockFailure() {
        tx(em -> em.persist(new Item(1, "apple", 3)));
        try {
            tx(em -> {
                Item mine = em.findByPK(new ItemPK(1));
                // another transaction commits first
                tx(other -> other.findByPK(new ItemPK(1)).setQty(9));
                // The outer copy was read at version 0, but the row is now at 1, so the outer
                // commit fails the version check and qty stays 9.
                mine.setQty(5);
            });
            fail();
        } catch (OptimisticLockException e) {
            // thrown as is, not wrapped in RollbackException
        }
        assertEquals(Integer.valueOf(9), load(1).getQty());
    }

    @Test
    public void duplicateKeyIsDuplicatedKeyException() {
        tx(em -> em.persist(new Item(1, "apple", 3)));
        try {
            // Id 2 is new, but the name apple collides with the unique name column, so the failure
            // comes from the unique constraint.
            tx(em -> em.persist(new Item(2, "apple", 1)));
            fail();
        } catch (DuplicatedKeyException e) {
            assertTrue(e.getCause() != null);
        }
        assertNull(load(2));
    }

    @Test
    public void oneShotInsertUpdateDelete() {
        // update/delete take entities read through the thread's injected manager
        ExDBEntityManager injected = SWAKInjector.getInstance(ExDBEntityManager.class);
        ExDBTransactionalUtil.insert(new Item(1, "apple", 3));
        Item item = injected.findByPK(new ItemPK(1));
        item.setQty(7);
        ExDBTransactionalUtil.update(item);
        assertEquals(Integer.valueOf(7), load(1).getQty());

        // Read at version 1; the next transaction moves the row to 2, so deleting this copy fails
        // with both versions in the message.
        Item stale = injected.findByPK(new ItemPK(1));
        tx(em -> em.findByPK(new ItemPK(1)).setQty(8));
        try {
            ExDBTransactionalUtil.delete(stale);
            fail();
        } catch (OptimisticLockException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("old.version=1, new.version=2"));
        }
        ExDBTransactionalUtil.delete(injected.findByPK(new ItemPK(1)));
        assertNull(load(1));
    }
}
