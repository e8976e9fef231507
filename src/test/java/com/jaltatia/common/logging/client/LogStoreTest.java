/*
 * The record class named by JdoOverwrite supplies the header fields and the database type. The
 * layout's output is run by the appender as the insert statement. Each test writes through a
 * logger set up by storingLogger and reads back one row, checking columns, cutting of long text,
 * plain log4j calls, and statements from JbossLoggingFormatter that run directly on the
 * connection.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.LogRecordJDO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rows written by a log4j JDBCAppender with StandardFormatter as its layout, into an in-memory H2 database (PostgreSQL
 * mode) whose LOG_STORE table is created from the shipped schema.
 */
public class LogStoreTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
     * appender's connections and db see one table.
     */
    private static final String URL = "jdbc:h2:mem:logs;MODE=PostgreSQL;DB_CLOSE_DELAY=-1";
    private static Connection db;

    /**
     * The constructor arguments seen in the rows are hostname, process name, process id and
     * product type.
     */
    public static class PostgresRecord extends LogRecordJDO {
        public PostgresRecord() {
            super("db host", "loader", "12", "com.jaltatia.store", null, "");
            setDatabaseType(Database.POSTGRES);
        }
    }

    public static class OracleRecord extends LogRecordJDO {
        public OracleRecord() {
            // The hyphen in this hostname is kept in the row, while the space in the Postgres
            // hostname becomes an underscore.
            super("ora-host", "loader", "12", "com.jaltatia.store", null, "");
            setDatabaseType(Database.ORACLE);
        }
    }

    @BeforeClass
    public static void createTable() throws SQLException {
        db = DriverManager.getConnection(URL, "sa", "");
        // RUNSCRIPT is H2's command for running a SQL script, here read from the class path.
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/sql/log_store.sql'");
    }

    @Before
    public void emptyTable() throws SQLException {
        // The table lives for the whole class, so it is emptied before each test.
        db.createStatement().execute("delete from LOG_STORE");
    }

    /**
     * The README's configuration: a JDBCAppender on the named logger with StandardFormatter and the JdoOverwrite class.
     */
    private static Logger storingLogger(String name, Class<?> record) {
        Properties config = new Properties();
        // ALL lets every level reach the appender, and additivity off keeps the lines away from
        // the root appenders.
        config.setProperty("log4j.logger." + name, "ALL, db");
        config.setProperty("log4j.additivity." + name, "false");
        config.setProperty("log4j.appender.db", "org.apache.log4j.jdbc.JDBCAppender");
        config.setProperty("log4j.appender.db.URL", URL);
        config.setProperty("log4j.appender.db.driver", "org.h2.Driver");
        config.setProperty("log4j.appender.db.user", "sa");
        config.setProperty("log4j.appender.db.password", "");
        config.setProperty("log4j.appender.db.layout", StandardFormatter.class.getName());
        config.setProperty("log4j.appender.db.layout.JdoOverwrite", record.getName());
        PropertyConfigurator.configure(config);
        return Logger.getLogger(name);
    }

    private static ResultSet row(String where) throws SQLException {
        ResultSet row = db.createStatement().executeQuery("select * from LOG_STORE where " + where);
        // Fails with the where clause as its message when no row matches.
        assertTrue(where, row.next());
        return row;
    }

    private static void assertStored(String host, Logger logger) throws SQLException {
        long before = System.currentTimeMillis();
        logger.warn("it's done");
        logger.logEvent(new EventCode("2001", "com.jaltatia.test", Level.ERROR), "nightly");

        ResultSet row = row("HOST_NAME = '" + host + "' and MESSAGE_FORMAT_IND = 0");
        assertEquals(4, row.getInt("PRIORITY_NUM"));
        assertEquals(1, row.getInt("FACILITY_NUM"));
        // Priority-facility 12 is facility 1 times 8 plus WARN's severity 4.
        assertEquals(12, row.getInt("PRIORITY_FACILITY_NUM"));
        // Process name and id are joined as name[id].
        assertEquals("loader[12]", row.getString("PROCESS_NAME"));
        assertEquals("-NoSet", row.getString("UTC_OFFSET_DESC"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), row.getInt("LOG_YEAR_NUM"));
        long millis = row.getLong("LOG_TIMESTAMP_NUM");
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        // The millisecond text is the timestamp modulo 1000, padded to three digits; a timestamp
        // ending in 42 gives "042".
        assertEquals(String.format("%03d", millis % 1000), row.getString("LOG_MILLISECOND_TEXT"));
        // The apostrophe in "it's done" has to survive the generated statement to be stored
        // unchanged.
        assertEquals("1", row.getString("LOG_FORMAT_DESC"));
        assertEquals("com.jaltatia.store", row.getString("PRODUCT_LOG_TEXT"));
        assertEquals("it's done", row.getString("LOG_MESSAGE_TEXT"));
        assertEquals("it's done", row.getString("ENGLISH_MESSAGE_TEXT"));
        // Only one plain row is expected for each host.
        assertTrue(!row.next());

        row = row("HOST_NAME = '" + host + "' and MESSAGE_FORMAT_IND = 2");
        // An ERROR event has severity 3, and its quoted payload is stored as the message.
        assertEquals(3, row.getInt("PRIORITY_NUM"));
        assertEquals("com.jaltatia.test", row.getString("LOCAL_NAME_SPACE_TEXT"));
        assertEquals("2001", row.getString("EVENT_MESSAGE_CODE"));
        assertEquals("\"nightly\" ", row.getString("LOG_MESSAGE_TEXT"));
    }

    @Test
    public void postgresRecordsLandAsRows() throws SQLException {
        assertStored("db_host", storingLogger("store.postgres", PostgresRecord.class));
    }

    @Test
    public void oracleRecordsLandAsRows() throws SQLException {
        assertStored("ora-host", storingLogger("store.oracle", OracleRecord.class));
    }

    @Test
    public void messageLongerThanTheColumnIsCut() throws SQLException {
        Logger logger = storingLogger("store.long", PostgresRecord.class);
        // Of the 2500 characters, both message columns keep the first 2000.
        logger.error("x".repeat(2500));

        ResultSet row = row("PRIORITY_NUM = 3");
        assertEquals("x".repeat(2000), row.getString("LOG_MESSAGE_TEXT"));
        assertEquals("x".repeat(2000), row.getString("ENGLISH_MESSAGE_TEXT"));
    }

    @Test
    public void plainLog4jMessageIsStoredWithTheCustomRecord() throws SQLException {
        storingLogger("store.plain", PostgresRecord.class);
        // A plain log4j logger of the same name uses the same appender and layout, so the custom
        // record still fills the row.
        org.apache.log4j.Logger.getLogger("store.plain").error("from plain log4j");

        assertEquals("from plain log4j", row("HOST_NAME = 'db_host'").getString("LOG_MESSAGE_TEXT"));
    }

    @Test
    public void jbossStatementForAStoredRecordRuns() throws SQLException {
        Logger.getLogger("store.jboss").setInstanceHostname("jboss-host");
        // getLogRecordJDO returns a copy, so a change takes effect only once
        // updateInstanceLogRecordJDO stores it back. The instance update leaves the defaults of
        // other loggers alone.
        LogRecordJDO record = CommonLogManager.getLogRecordJDO("store.jboss");
        record.setDatabaseType(LogRecordJDO.Database.ORACLE);
        CommonLogManager.updateInstanceLogRecordJDO("store.jboss", record);
        String statement = JbossLoggingFormatterTest.julLine("store.jboss", new JbossLoggingFormatter(), "from jul", null);

        // With the ORACLE type, the formatter's output is an insert statement that runs as written
        // and adds exactly one row.
        assertEquals(1, db.createStatement().executeUpdate(statement));
        assertEquals("from jul", row("HOST_NAME = 'jboss-host'").getString("LOG_MESSAGE_TEXT"));

        record.setDatabaseType(LogRecordJDO.Database.POSTGRES);
        // The stored message replaces the java.util.logging one. The apostrophe has to be escaped
        // in the statement for the row to be found by its 'pg' prefix.
        record.setLogMessage("pg's row");
        CommonLogManager.updateInstanceLogRecordJDO("store.jboss", record);
        statement = JbossLoggingFormatterTest.julLine("store.jboss", new JbossLoggingFormatter(), "from jul", null);
        assertEquals(1, db.createStatement().executeUpdate(statement));
        assertEquals("pg's row", row("LOG_MESSAGE_TEXT like 'pg%'")
                .getString("ENGLISH_MESSAGE_TEXT"));
    }
}
