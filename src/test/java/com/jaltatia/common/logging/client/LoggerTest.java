/*
 * Checks the Logger wrapper through StandardFormatter lines. It covers priority per level,
 * dropping below the logger's level, traces when throwable is on, and non-ASCII text under an
 * ISO-8859-1 default charset. It also covers cleaning and fallback of header fields, and how
 * setters on one logger become defaults for loggers made later while instance setters touch only
 * one key. capture is also used by the other tests in this package.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.nio.charset.Charset;
import java.rmi.server.UID;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LoggerTest {

    private static final String NL = System.lineSeparator();
    /**
     * The groups are priority, host, process name with id, offset or -NoSet, year, product type
     * and message. Three millisecond digits and format 1 come between the year and the product
     * type, and " | 0 " marks a plain message.
     */
    private static final Pattern SYSLOG = Pattern.compile("<(\\d+)>[A-Z][a-z]{2} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d "
            + "(\\S+) (\\S+): (\\S+) (\\d{4}) \\d{3} 1 (\\S+) \\| 0 (.*)");

    static StringWriter capture(Logger logger, StandardFormatter formatter) {
        StringWriter out = new StringWriter();
        // Appenders add up on a named logger, so a second capture on the same logger gets the same
        // lines in another writer. Additivity off keeps the lines away from the parent loggers'
        // appenders.
        logger.addAppender(new WriterAppender(formatter, out));
        logger.setAdditivity(false);
        return out;
    }

    private static Matcher syslog(String line) {
        Matcher matcher = SYSLOG.matcher(line);
        assertTrue(line, matcher.matches());
        return matcher;
    }

    private static String lastLine(StringWriter out) {
        String[] lines = out.toString().split(NL);
        return lines[lines.length - 1];
    }

    @Test
    public void plainMessagesAtEachLevelAreSyslogLines() {
        Logger logger = Logger.getLogger("levels");
        // FINEST lets all eight calls through.
        logger.setLevel(LogLevel.FINEST);
        StandardFormatter formatter = new StandardFormatter();
        formatter.setFacility(16);
        StringWriter out = capture(logger, formatter);
        logger.setInstanceHostname("host1");
        logger.setInstanceProcessName("worker");
        logger.setInstanceProcessId("77");
        logger.setInstanceLogProductType("com.jaltatia.voice");

        logger.fatal("m0");
        logger.error("m3");
        logger.warn("m4");
        logger.info("m6");
        logger.debug("m7");
        logger.fine("fine");
        logger.finer("finer");
        logger.finest("finest");

        String[] lines = out.toString().split(NL);
        assertEquals(8, lines.length);
        String[] messages = { "m0", "m3", "m4", "m6", "m7", "fine", "finer", "finest" };
        // FINE, FINER and FINEST share DEBUG's severity 7. Priority is facility 16 times 8 plus
        // severity, so WARN gives 128 + 4 = 132.
        int[] severities = { 0, 3, 4, 6, 7, 7, 7, 7 };
        for (int i = 0; i < lines.length; i++) {
            Matcher line = syslog(lines[i]);
            assertEquals(String.valueOf(8 * 16 + severities[i]), line.group(1));
            assertEquals("host1", line.group(2));
            assertEquals("worker[77]", line.group(3));
            assertEquals("-NoSet", line.group(4));
            assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), line.group(5));
            assertEquals("com.jaltatia.voice", line.group(6));
            assertEquals(messages[i], line.group(7));
        }
    }

    @Test
    public void levelBelowTheLoggersIsDroppedAndThrowableAppendsTheTrace() {
        Logger logger = Logger.getLogger("dropped");
        logger.setLevel(Level.INFO);
        StandardFormatter formatter = new StandardFormatter();
        formatter.setThrowable(true);
        StringWriter out = capture(logger, formatter);

        logger.debug("hidden");
        logger.finest("hidden");
        logger.error("failed", new IllegalStateException("boom"));

        String[] lines = out.toString().split(NL);
        assertFalse(out.toString().contains("hidden"));
        // 11 is facility 1 times 8 plus ERROR's 3. With throwable on, ">" closes the message, each
        // trace line starts with "- ", and an end marker closes the trace.
        assertTrue(lines[0], lines[0].startsWith("<11>") && lines[0].endsWith(" | 0 failed>"));
        assertEquals("- java.lang.IllegalStateException: boom", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("- \tat " + LoggerTest.class.getName()));
        assertEquals("=== End of Stack Trace ===", lines[lines.length - 1]);

        Logger quiet = Logger.getLogger("dropped.quiet");
        StringWriter quietOut = capture(quiet, new StandardFormatter());
        quiet.error("failed", new IllegalStateException("boom"));
        // With throwable off, only the message is written.
        assertEquals("failed", syslog(quietOut.toString().trim()).group(7));
    }

    @Test
    public void nonAsciiMessageIsKeptWhenTheDefaultCharsetIsNotUtf8() {
        // Passes only when the JVM runs with ISO-8859-1 as its default charset. The euro sign is
        // outside that charset, so it survives only if the text is not sent through
        // default-charset bytes.
        assertEquals("ISO-8859-1", Charset.defaultCharset().name());
        Logger logger = Logger.getLogger("charset");
        StringWriter out = capture(logger, new StandardFormatter());
        logger.info("caf\u00e9 \u20ac");
        assertEquals("caf\u00e9 \u20ac", syslog(out.toString().trim()).group(7));
    }

    @Test
    public void headerFieldsAreCleanedOrFallBack() {
        Logger logger = Logger.getLogger("cleaned");
        StringWriter out = capture(logger, new StandardFormatter());
        logger.setInstanceHostname("build host");
        logger.setInstanceProcessName("indexer-2");
        logger.setInstanceProcessId("");
        logger.setInstanceLogProductType("");
        logger.info("unset");
        Matcher line = syslog(lastLine(out));
        assertEquals("build_host", line.group(2));
        // "indexer-2" is cut at its hyphen. An empty process id drops the brackets, and an empty
        // product type gives the caller's class name.
        assertEquals("indexer", line.group(3));
        assertEquals(LoggerTest.class.getName(), line.group(6));

        logger.setInstanceProcessName("-x");
        logger.setInstanceLogProductType("com.jaltatia.bad_type");
        logger.info("invalid");
        line = syslog(lastLine(out));
        // A process name that starts with a hyphen leaves nothing before the cut, so noProcessName
        // is written. The product type with an underscore is rejected and the class name is
        // written instead.
        assertEquals("noProcessName", line.group(3));
        assertEquals(LoggerTest.class.getName(), line.group(6));

        logger.setInstanceLogProductType(".voice");
        logger.info("relative");
        // A product type starting with a dot is appended to the package prefix seen in the
        // expected value.
        assertEquals("com.jaltatia.voice", syslog(lastLine(out)).group(6));
    }

    @Test
    public void recordFieldsShowInTheNextLineAndBecomeDefaults() {
        // The default time zone is set for the whole JVM and is not restored; the offset then
        // shows as +05:30.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        Logger first = Logger.getLogger("fields.first");
        StringWriter out = capture(first, new StandardFormatter());
        // These setters store the record with CommonLogManager.updateLogRecordJDO, so their values
        // become the defaults for later keys.
        first.setHostname("db1");
        first.setProcessId("4242");
        first.setProcessName("indexer");
        first.setLogProductType("com.jaltatia.index");
        first.setTimeZone(TimeZone.getDefault());
        assertEquals("db1", first.getHostname());
        assertEquals(TimeZone.getDefault(), first.getTimeZone());

        first.info("indexed");
        Matcher line = syslog(lastLine(out));
        assertEquals("db1", line.group(2));
        assertEquals("indexer[4242]", line.group(3));
        assertEquals("+05:30", line.group(4));
        assertEquals("com.jaltatia.index", line.group(6));

        Logger later = Logger.getLogger("fields.later");
        // A logger made later copies the defaults when its key is first seen.
        assertEquals("db1", later.getHostname());
        assertEquals("4242", later.getProcessId());
        assertEquals("indexer", later.getProcessName());
        assertEquals("com.jaltatia.index", later.getLogProductType());

        later.setInstanceProcessName("loader");
        later.setInstanceHostname("db2");
        assertEquals("loader", later.getInstanceProcessName());
        assertEquals("db2", later.getInstanceHostname());
        assertEquals("indexer", first.getProcessName());
        // The instance setters changed only later's record: first keeps indexer, and a new logger
        // still gets db1.
        assertEquals("db1", Logger.getLogger("fields.afterInstance").getHostname());

        UID id = new UID();
        Logger a = Logger.getLogger("fields.a", id);
        // Both loggers are registered under the UID's text, so they share one record, and a's
        // instance setters show in b's lines.
        Logger b = Logger.getLogger(LoggerTest.class, id);
        StringWriter bOut = capture(b, new StandardFormatter());
        a.setInstanceProcessId("99");
        a.setInstanceLogProductType("com.jaltatia.shared");
        b.warn("no time zone");
        // The defaults carry no time zone, so the shared record starts with none.
        assertEquals("-NoSet", syslog(lastLine(bOut)).group(4));
        a.setInstanceTimeZone(TimeZone.getDefault());
        assertEquals(TimeZone.getDefault(), b.getInstanceTimeZone());
        b.warn("shared");
        line = syslog(lastLine(bOut));
        assertEquals("indexer[99]", line.group(3));
        assertEquals("+05:30", line.group(4));
        assertEquals("com.jaltatia.shared", line.group(6));
        // first's record is not touched by the instance setters on the shared key.
        assertEquals("4242", first.getInstanceProcessId());
    }
}
