/*
 * Exercises the query side of ExDBEntityManager against the Item table: lookups by key and by
 * example, counts, merge and remove, typesafe JPQL and native SQL built from QItem metas, free
 * JPQL and SQL with paging, and streaming through ExDBResults with a filter. Before each test the
 * table is refilled with apple (qty 3), pear and plum (qty 5), which every assertion counts on.
 */
package jp.co.ixdenix.swak.db;

import static jp.co.ixdenix.swak.db.ExDBTransactionalTest.get;
import static jp.co.ixdenix.swak.db.ExDBTransactionalTest.tx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.ixdenix.swak.db.typesafe.ExDBJPQLUtil;

import org.junit.Before;
import org.junit.Test;

/** D3 CRUD/example/counts, D4 typesafe JPQL, D5 typesafe native SQL, D6/D7 free JPQL and SQL, D8 streaming. */
public class ExDBQueryTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/db");
    }

    @Before
    public void fill() {
        tx(em -> {
            // Removing first makes each test start from exactly these three rows, whatever an
            // earlier test left behind.
            em.removeAll(Item.class);
            em.persist(Arrays.asList(new Item(1, "apple", 3), new Item(2, "pear", 5), new Item(3, "plum", 5)));
        });
    }

    /**
     * Keeps the ids in list order, so assertions check both which rows came back and their order.
     */
    private static List<Integer> ids(List<Item> items) {
        List<Integer> ids = new ArrayList<>();
        for (Item item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void crudByExampleAndCounts() {
        tx(em -> {
            assertEquals("pear", em.findByPK(new ItemPK(2)).getName());
            assertNull(em.findByPK(new ItemPK(9)));
            assertEquals(3, em.findAll(Item.class).size());
            assertEquals(3L, em.countAll(Item.class));

            // Null properties are left out of the example, so this matches on qty 5 alone and
            // finds pear and plum.
            Item example = new Item(null, null, 5);
            assertEquals(Arrays.asList(2, 3), ids(em.findListBy(example)));
            assertEquals(2L, em.countBy(example));
            assertEquals("apple", em.findBy(new Item(null, "apple", null)).getName());

            Item detached = new Item(1, "apricot", 4);
            // Version 0 is what the stored row has after persist, so merge copies the new name and
            // qty instead of failing the version check.
            detached.setVersion(0L);
            em.merge(detached);
            em.remove(new ItemPK(2));
        });
        tx(em -> {
            assertEquals("apricot", em.findByPK(new ItemPK(1)).getName());
            assertEquals(2L, em.countAll(Item.class));
            em.removeAll(Item.class);
        });
        assertEquals(Long.valueOf(0), get(em -> em.countAll(Item.class)));
    }

    @Test
    public void typesafeJpqlAndNativeSql() {
        tx(em -> {
            QItem i = new QItem("i");
            // Items with qty 5 in descending name order: plum (3) before pear (2).
            List<Item> found = em.selectJPQL(i).where(i.qty.eq(5)).orderBy(i.name.desc()).buildSelect().getResultList();
            assertEquals(Arrays.asList(3, 2), ids(found));
            QItem c = new QItem("c"); // a meta holds its binds: one per query
            assertEquals(Arrays.asList(2L), em.selectJPQL(c).where(c.name.like("p%")).buildSelectCount().getResultList());

            QItem o = new QItem("o"); // a count drops the ORDER BY of the builder
            assertEquals(Arrays.asList(3L), em.selectJPQL(o).orderBy(o.name.asc()).buildSelectCount().getResultList());

            QItem n = new QItem("n");
            List<Item> nat = em.selectNativeSQL(n).where(n.qty.eq(5)).orderBy(n.id.asc()).buildSelect().getResultList();
            assertEquals(Arrays.asList(2, 3), ids(nat));

            QItem u = new QItem("u");
            // The UPDATE text is assembled from the meta's expressions, so bind(u) attaches their
            // values before executing; both qty-5 rows become 6, giving a count of 2.
            assertEquals(2, em.createJPQL("UPDATE " + u.getAliasExpression() + ExDBJPQLUtil.$SET(u.qty.eq(6)) + " WHERE " + u.qty.eq(5))
                    .bind(u).executeUpdate());
        });
    }

    @Test
    public void freeJpqlAndSql() {
        tx(em -> {
            // Of the two qty-5 items sorted by id, skipping the first leaves only plum (3).
            List<Item> byJpql = em.createJPQL("select i from Item i where i.qty = :q order by i.id").setParameter("q", 5)
                    .setFirstResult(1).setMaxResults(5).getResultList();
            assertEquals(Arrays.asList(3), ids(byJpql));
            // Here getSingleResult returns null when no row matches.
            assertNull(em.createJPQL("select i from Item i where i.id = 99").getSingleResult());

            List<Object[]> rows = em.createNativeSQL("select ID, NAME from ITEM where NAME = :n").setParameter("n", "pear")
                    .getResultList();
            assertEquals("pear", rows.get(0)[1]);
            // {i.*} expands to the ITEM columns under alias i, and addEntity maps those columns
            // back to Item objects.
            List<Item> entities = em.createNativeSQL("select {i.*} from ITEM i where i.QTY = :q order by i.ID")
                    .setParameter("q", 5).addEntity("i", Item.class).getResultList();
            assertEquals(Arrays.asList(2, 3), ids(entities));
        });
    }

    @Test
    public void streamsAndDetachesEverySelectBatch() {
        tx(em -> {
            List<Item> seen = new ArrayList<>();
            try (ExDBResults<Item> results = em.createJPQL("select i from Item i order by i.id").getResults()) {
                for (Item item : results) {
                    seen.add(item);
                }
            }
            assertEquals(Arrays.asList(1, 2, 3), ids(seen));
            for (Item item : seen) {
                // selectBatchSize=2: rows are detached in batches and on close
                assertFalse(em.getEntityManager().contains(item));
            }

            try (ExDBResults<Item> results = em.createJPQL("select i from Item i order by i.id").getResults()) {
                // Records for which match returns true are left out: pear and plum have qty 5, so
                // only apple (1) is kept.
                results.setFilter(new ExDBResultsFilter() {
                    @Override
                    public <T> boolean match(T record) {
                        return ((Item) record).getQty() == 5;
                    }
                });
                List<Item> kept = new ArrayList<>();
                results.forEach(kept::add);
                assertEquals(Arrays.asList(1), ids(kept));
            }
            // The filter only hides rows from iteration; the table still holds all three.
            assertTrue(em.countAll(Item.class) == 3);
        });
    }
}
