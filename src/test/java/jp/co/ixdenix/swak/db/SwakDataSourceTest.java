/*
 * Checks that database access passes through the logging JDBC layer and that batch writes behave.
 * Hibernate, SwakDataSource and a DriverManager URL starting with jdbc:swak: all produce access
 * log lines, unknown connection names fail with ConfigurationNotFoundException, EntityInserter
 * flushes and detaches in batches, and EntityPreparedStatement inserts a list as a JDBC batch. The
 * accesslog logger is captured at INFO, and each test clears the Item table and then the captured
 * events.
 */
package jp.co.ixdenix.swak.db;

import static jp.co.ixdenix.swak.db.ExDBTransactionalTest.get;
import static jp.co.ixdenix.swak.db.ExDBTransactionalTest.tx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import jp.co.ixdenix.swak.core.LogCapture;
import jp.co.ixdenix.swak.core.exception.configuration.ConfigurationNotFoundException;
import jp.co.ixdenix.swak.db.jdbc.datasource.SwakDataSource;
import jp.co.ixdenix.swak.db.jdbc.driver.SwakJdbcDriver;
import jp.co.ixdenix.swak.db.util.EntityPreparedStatement;

import org.junit.Before;
import org.junit.Test;

/** D9 bulk writes, D10 JDBC batch, D11 SwakDataSource, D12 jdbc:swak: driver, D13 Hibernate on SwakDataSource. */
public class SwakDataSourceTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/db");
    }

    /**
     * Captured per test instance; clean empties its list after the table wipe, so the delete's own
     * log lines are not counted.
     */
    private final LogCapture accessLog = LogCapture.capture("accesslog", Level.INFO);

    @Before
    public void clean() {
        tx(em -> em.removeAll(Item.class));
        accessLog.list.clear();
    }

    /** The kind of the access log line whose first argument (the SQL) starts with the text. */
    private String logged(String sql) {
        // Returns the message of the first event, in logged order, whose first argument begins
        // with the text; events without arguments are skipped, and null means no match.
        for (ILoggingEvent e : accessLog.list) {
            if (e.getArgumentArray() != null && String.valueOf(e.getArgumentArray()[0]).startsWith(sql)) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Test
    public void hibernateAndPoolGoThroughLoggingDriver() throws Exception {
        tx(em -> em.persist(new Item(1, "apple", 3)));
        // A single insert logs exactly two events, the insert and then the commit.
        assertEquals(Arrays.asList("DB-Insert", "DB-Commit"), accessLog.messages());
        assertEquals("DB-Insert", logged("insert into Item"));

        try (Connection con = new SwakDataSource("main").getConnection();
                ResultSet rs = con.createStatement().executeQuery("select NAME from ITEM")) {
            assertTrue(rs.next());
            assertEquals("apple", rs.getString(1));
        }
        assertEquals("DB-Select", logged("select NAME from ITEM"));

        // The name mainConn after the prefix selects the connection; commit is called before
        // Hibernate reads QTY 4 back.
        try (Connection con = DriverManager.getConnection("jdbc:swak:mainConn", "sa", "")) {
            con.createStatement().executeUpdate("update ITEM set QTY = 4");
            con.commit();
        }
        assertEquals("DB-Update", logged("update ITEM set QTY = 4"));
        assertEquals(Integer.valueOf(4), get(em -> em.findByPK(new ItemPK(1)).getQty()));

        // the name after jdbc:swak: selects the connection (the real driver answers)
        assertNotNull(SwakJdbcDriver.instance.getPropertyInfo("jdbc:swak:mainConn", new Properties()));
        // the driver is itself among the registered drivers it asks
        assertTrue(SwakJdbcDriver.instance.jdbcCompliant());
    }

    @Test
    public void unknownNamesAreConfigurationErrors() throws SQLException {
        try {
            // Both an unknown connection name in the URL and an unknown data source name fail, and
            // the message carries the name.
            DriverManager.getConnection("jdbc:swak:noSuchConn", "sa", "");
            fail();
        } catch (ConfigurationNotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("noSuchConn"));
        }
        try {
            new SwakDataSource("noSuchDs").getConnection();
            fail();
        } catch (ConfigurationNotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("noSuchDs"));
        }
    }

    @Test
    public void inserterFlushesAndDetachesEveryUpdateBatch() {
        // runInBizLogicTransaction provides the transaction the inserter works in; the count
        // afterwards shows all four rows were written.
        ExDBTransactional.runInBizLogicTransaction(em -> {
            try (EntityInserter<Item> inserter = new EntityInserter<>()) {
                Item first = new Item(1, "a", 1);
                inserter.add(first);
                inserter.add(new Item(2, "b", 1));
                inserter.add(new Item(3, "c", 1));
                assertTrue(em.getEntityManager().contains(first));
                // updateBatchSize=3: the 4th add flushes and detaches the first three
                inserter.add(new Item(4, "d", 1));
                assertFalse(em.getEntityManager().contains(first));
            }
        });
        assertEquals(Long.valueOf(4), get(em -> em.countAll(Item.class)));
    }

    @Test
    public void jdbcBatchInsert() throws Exception {
        List<Item> items = Arrays.asList(new Item(1, "a", 1), new Item(2, "b", 2));
        for (Item item : items) {
            // Versions are set to 0, the value persist gives a new row, because these rows are
            // inserted by JDBC rather than by Hibernate.
            item.setVersion(0L);
        }
        try (Connection con = new SwakDataSource("main").getConnection();
                EntityPreparedStatement<Item> ps = EntityPreparedStatement.createBatchInsert(con, items.get(0))) {
            ps.addBatch(items);
            // executeBatch returns one update count per row added, two here.
            assertEquals(2, ps.executeBatch().length);
            con.commit();
        }
        assertEquals("b", get(em -> em.findByPK(new ItemPK(2)).getName()));
    }
}
