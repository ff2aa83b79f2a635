/*
 * Runs logback's DBAppender table script against an in-memory H2 database and attaches a
 * SwakDbAppender to a logger through a DriverManagerConnectionSource. It then logs one INFO line
 * with an MDC value and one ERROR line with an exception, and reads the tables back to check the
 * message, level, property and exception rows.
 */
package jp.co.ixdenix.swak.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.db.DriverManagerConnectionSource;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;

import jp.co.ixdenix.swak.db.logger.SwakDbAppender;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/** D16: SwakDbAppender writes log events into the logback tables. */
public class SwakDbAppenderTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * the tables created first are still there for the appender and the checks.
     */
    private static final String URL = "jdbc:h2:mem:log;DB_CLOSE_DELAY=-1";

    @Test
    public void writesEventRowsWithPropertiesAndException() throws Exception {
        try (Connection con = DriverManager.getConnection(URL, "sa", "");
                InputStream in = DBAppenderScript.open();
                Statement st = con.createStatement()) {
            // The \A delimiter makes next() return the whole stream; lines starting with # are
            // blanked, then the text is split on semicolons into statements.
            String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^#.*$", "");
            for (String sql : script.split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        DriverManagerConnectionSource source = new DriverManagerConnectionSource();
        source.setContext(context);
        source.setDriverClass("org.h2.Driver");
        source.setUrl(URL);
        source.setUser("sa");
        source.start();
        SwakDbAppender appender = new SwakDbAppender();
        appender.setContext(context);
        appender.setConnectionSource(source);
        appender.start();
        Logger logger = context.getLogger("dblog");
        // Non-additive, so events go only to this appender and not also to the root logger's
        // appenders.
        logger.setAdditive(false);
        logger.setLevel(ch.qos.logback.classic.Level.INFO);
        logger.addAppender(appender);

        // The MDC entry is taken with both events and stored as a property row under key user.
        org.slf4j.MDC.put("user", "taro");
        logger.info("hello {}", "db");
        logger.error("failed", new IllegalStateException("x"));
        org.slf4j.MDC.clear();

        try (Connection con = DriverManager.getConnection(URL, "sa", "");
                Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("select formatted_message, level_string from logging_event order by event_id");
            assertTrue(rs.next());
            assertEquals("hello db", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("ERROR", rs.getString(2));
            rs = st.executeQuery("select mapped_value from logging_event_property where mapped_key = 'user'");
            assertTrue(rs.next());
            assertEquals("taro", rs.getString(1));
            rs = st.executeQuery("select count(*) from logging_event_exception");
            rs.next();
            // Only a nonzero count is checked, not an exact number of rows.
            assertTrue(rs.getInt(1) > 0);
        }
        appender.stop();
    }

    /** The H2 DDL that logback ships for its DBAppender tables. */
    static final class DBAppenderScript {
        static InputStream open() {
            return ch.qos.logback.classic.db.DBAppender.class.getResourceAsStream("script/h2.sql");
        }
    }
}
