/*
 * Tests AbstractDao insert, select, update and delete against H2, through a one-line ItemDao
 * subclass bound to the Item entity. Writes run between begin and commit on the injected
 * ExDBEntityManager. The reads after dao.rollback() still see the committed rows.
 */
package jp.co.ixdenix.swak.bizinfr.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.Item;
import jp.co.ixdenix.swak.db.ItemPK;

import org.junit.Test;

/** AbstractDao CRUD on H2 through the injected ExDBEntityManager (the db tests' Item entity). */
public class AbstractDaoTest {

	static {
		System.setProperty("swak.confdir", "src/test/resources/core/dao");
	}

	public static class ItemDao extends AbstractDao<Item> {
		public ItemDao() {
			super(Item.class);
		}
	}

	@Test
	public void crudOnH2() {
		ItemDao dao = SWAKInjector.getInstance(ItemDao.class);
		ExDBEntityManager em = SWAKInjector.getInstance(ExDBEntityManager.class);
		em.getTransaction().begin();
		// Both rows are inserted in one transaction and committed together.
		dao.insert(Arrays.asList(new Item(1, "apple", 3), new Item(2, "pear", 1)));
		em.getTransaction().commit();
		dao.rollback();

		assertEquals(2, dao.selectAll().size());
		Item apple = dao.selectPk(new ItemPK(1));
		assertEquals("apple", apple.getName());
		// full key: the other set properties must match too
		assertNull(dao.selectOne(new Item(1, "pear", null)));
		// no key: found by the set properties
		assertEquals(Integer.valueOf(2), dao.selectOne(new Item(null, "pear", null)).getId());

		em.getTransaction().begin();
		apple.setQty(5);
		dao.update(apple);
		// The delete shares the update's transaction, so both take effect at the commit below.
		dao.delete(dao.selectPk(new ItemPK(2)));
		em.getTransaction().commit();
		dao.rollback();
		assertEquals(Integer.valueOf(5), dao.selectPk(new ItemPK(1)).getQty());
		assertNull(dao.selectPk(new ItemPK(2)));
	}
}
