/*
 * Checks JbossLoggingFormatter, a java.util.logging formatter that builds the same syslog-style
 * line as StandardFormatter. It takes the header from the LogRecordJDO kept under the record's
 * logger name and uses defaults when no record exists. After a logEvent on a Logger of that name,
 * it writes that event's payload instead of the java.util.logging message.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.ResourceKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import org.apache.log4j.varia.NullAppender;
import org.junit.Test;

public class JbossLoggingFormatterTest {

    private static final String NL = System.lineSeparator();
    /**
     * Matches the priority in angle brackets, a three-letter month, a day padded with a space, and
     * the time.
     */
    private static final String HEADER = "<(\\d+)>[A-Z][a-z]{2} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d ";

    /**
     * Logs one line through the java.util.logging logger of that name, to a handler using the formatter.
     */
    static String julLine(String name, JbossLoggingFormatter formatter, String message, Throwable thrown) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(out, formatter);
        java.util.logging.Logger julLogger = java.util.logging.Logger.getLogger(name);
        // Turning off parent handlers keeps the line out of the console handler.
        julLogger.setUseParentHandlers(false);
        julLogger.addHandler(handler);
        julLogger.log(Level.WARNING, message, thrown);
        // Closing flushes the stream handler so that out holds the whole line. Removing the
        // handler stops later calls on the same name from writing into this buffer.
        handler.close();
        julLogger.removeHandler(handler);
        return out.toString();
    }

    @Test
    public void recordOfTheLoggerNameFillsTheHeaderAndThrowableAppendsTheTrace() {
        Logger logger = Logger.getLogger("jul.header");
        logger.setInstanceHostname("app host");
        logger.setInstanceProcessName("jboss");
        logger.setInstanceProcessId("314");
        logger.setInstanceLogProductType("com.jaltatia.server");
        JbossLoggingFormatter formatter = new JbossLoggingFormatter();
        formatter.setFacility(16);
        formatter.setThrowable(true);

        String[] lines = julLine("jul.header", formatter, "disk low", new IOException("disk")).split(NL);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The space in the hostname becomes an underscore and the process id goes in brackets.
        // With no time zone set the offset is -NoSet, followed by the year, three millisecond
        // digits and format 1. With throwable on, a ">" ends the message.
        assertTrue(lines[0], lines[0].matches(HEADER + "app_host jboss\\[314\\]: -NoSet " + year
                + " \\d{3} 1 com.jaltatia.server \\| 0 disk low>"));
        // 135 is facility 16 times 8 plus severity 7.
        assertTrue(lines[0], lines[0].startsWith("<135>"));
        assertEquals("- java.io.IOException: disk", lines[1]);
        assertEquals("=== End of Stack Trace ===", lines[lines.length - 1]);
    }

    @Test
    public void nameWithoutARecordGivesTheDefaultsAndTheEventsMessage() {
        // No Logger was made under this name, so every header field falls back to its default.
        // With throwable off, the IOException adds no lines.
        String line = julLine("jul.unknown", new JbossLoggingFormatter(), "plain jul", new IOException("hidden"));

        assertTrue(line, line.matches(HEADER + "noHostName noProcessName: -NoSet \\d{4} \\d{3} 1 noProductType "
                + "\\| 0 plain jul" + NL));
        // 15 is the default facility 1 times 8 plus 7.
        assertTrue(line, line.startsWith("<15>"));
    }

    @Test
    public void eventWithoutSourceClassOrMessageStillGivesItsLine() {
        // Made only so that a record exists under the name.
        Logger.getLogger("jul.bare");
        JbossLoggingFormatter formatter = new JbossLoggingFormatter();
        LogRecord record = new LogRecord(Level.INFO, "caf\u00e9");
        record.setLoggerName("jul.bare");
        record.setSourceClassName(null);
        String line = formatter.format(record);
        // With no source class, the product type falls back to noProductType. A non-ASCII message
        // passes through unchanged.
        assertTrue(line, line.endsWith(" noProductType | 0 caf\u00e9" + NL));

        record = new LogRecord(Level.INFO, null);
        record.setLoggerName("jul.bare");
        record.setSourceClassName(JbossLoggingFormatterTest.class.getName());
        line = formatter.format(record);
        // Here the product type is the source class name, and a null message gives an empty text.
        assertTrue(line, line.endsWith(" " + JbossLoggingFormatterTest.class.getName() + " | 0 " + NL));
    }

    @Test
    public void lineAfterLogEventCarriesTheEventPayload() {
        Logger logger = Logger.getLogger("jul.event");
        logger.addAppender(new NullAppender());
        // The NullAppender with additivity off keeps the log4j line out of other output. The
        // record under the name still keeps the event for the formatter.
        logger.setAdditivity(false);
        logger.logEvent(new EventCode("2001", "com.jaltatia.test", org.apache.log4j.Level.ERROR), "nightly", 3,
                new ResourceKey("node.primary"));

        String line = julLine("jul.event", new JbossLoggingFormatter(), "ignored", null);
        // 11 is facility 1 times 8 plus ERROR's severity 3; the event's level sets the priority,
        // whatever level java.util.logging is given.
        assertTrue(line, line.startsWith("<11>"));
        assertTrue(line, line.endsWith(" | 2 com.jaltatia.test 2001 \"nightly\" 3 node.primary " + NL));

        JbossLoggingFormatter localized = new JbossLoggingFormatter();
        localized.setLocalizedMessage(true);
        line = julLine("jul.event", localized, "ignored", null);
        assertTrue(line, line.endsWith(" | 1 com.jaltatia.test 2001 Job nightly ended after 3 retries on the primary node"
                + NL));
    }
}
