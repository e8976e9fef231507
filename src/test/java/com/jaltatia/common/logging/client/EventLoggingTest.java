/*
 * Exercises Logger.logEvent. The event code's level decides whether a line is kept, and the
 * parameters are written as a payload: strings quoted and escaped, numbers and resource keys bare,
 * each followed by a space. With localized messages on, the text comes from the namespace's
 * EventCodes bundle. The tests cover unknown codes and unresolved resource keys, a bundle file
 * under the JALTATIA_LOG folder, a comma locale, and a bundle rewritten on disk.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.ResourceKey;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.apache.log4j.Level;
import org.junit.Test;

public class EventLoggingTest {

    private static final String NS = "com.jaltatia.test";

    /**
     * Splits captured output on the platform line separator, the same separator the appender
     * writes.
     */
    private static String[] lines(StringWriter out) {
        return out.toString().split(System.lineSeparator());
    }

    @Test
    public void codedEventLogsAtItsLevelWithTheParameterPayload() {
        Logger logger = Logger.getLogger("events.plain");
        logger.setLevel(Level.INFO);
        StringWriter out = LoggerTest.capture(logger, new StandardFormatter());

        // An EventCode built without a level is expected to log below INFO, so only the WARN event
        // passes the logger's INFO level.
        logger.logEvent(new EventCode("2001", NS), "dropped at FINEST");
        logger.logEvent(new EventCode("2001", NS, Level.WARN), "nightly \"full\"", 3, new ResourceKey("node.primary"));

        String[] lines = lines(out);
        assertEquals(1, lines.length);
        // Priority 12 is facility 1 times 8 plus WARN's severity 4.
        assertTrue(lines[0], lines[0].startsWith("<12>"));
        // Inner quotes are escaped with a backslash, the integer stays bare, and the ResourceKey
        // is written as its key.
        assertTrue(lines[0], lines[0].endsWith(" | 2 " + NS + " 2001 \"nightly \\\"full\\\"\" 3 node.primary "));
    }

    @Test
    public void localizedEventTakesItsTextFromTheBundle() throws IOException {
        Logger logger = Logger.getLogger("events.localized");
        StandardFormatter formatter = new StandardFormatter();
        formatter.setLocalizedMessage(true);
        StringWriter out = LoggerTest.capture(logger, formatter);
        EventCode jobEnded = new EventCode("2001", NS, Level.ERROR);

        logger.logEvent(jobEnded, "nightly", 3, new ResourceKey("node.primary"));
        // A resource key with no entry in the bundle is written as the key itself.
        logger.logEvent(jobEnded, "nightly", 3, new ResourceKey("node.unknown"));
        // A code missing from the bundle keeps marker 1 but falls back to the quoted payload.
        logger.logEvent(new EventCode("2999", NS, Level.ERROR), "nightly");
        // The plugin namespace's text is expected to come from the fallback file that is checked
        // as closed below.
        logger.logEvent(new EventCode("3001", "com.jaltatia.plugin", Level.ERROR), "alpha");
        logger.logEvent(new EventCode("3999", "com.jaltatia.plugin", Level.ERROR), "beta");

        String[] lines = lines(out);
        assertTrue(lines[0], lines[0].endsWith(" | 1 " + NS + " 2001 Job nightly ended after 3 retries on the primary node"));
        assertTrue(lines[1], lines[1].endsWith(" 2001 Job nightly ended after 3 retries on node.unknown"));
        assertTrue(lines[2], lines[2].endsWith(" | 1 " + NS + " 2999 \"nightly\" "));
        assertTrue(lines[3], lines[3].endsWith(" | 1 com.jaltatia.plugin 3001 Plugin alpha loaded"));
        assertTrue(lines[4], lines[4].endsWith(" | 1 com.jaltatia.plugin 3999 \"beta\" "));
        // the fallback file is closed, also when the code is not in it
        assertFalse(isOpen(Paths.get(System.getenv("JALTATIA_LOG"), "mgmt/resource/com/jaltatia/plugin/EventCodes.properties")));
    }

    /**
     * Works only where /proc exists. Each entry in /proc/self/fd is a symbolic link to a file this
     * process holds open, and each link target is compared with the resolved path. A descriptor
     * that closes during the listing throws and counts as no match.
     */
    private static boolean isOpen(Path file) throws IOException {
        Path real = file.toRealPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (IOException gone) {
                    return false;
                }
            });
        }
    }

    @Test
    public void numbersAreCodedAndDecodedUnderACommaLocale() {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma and groups digits with dots. The coded
        // payload is expected to stay 2.5, while the localized text follows the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Logger logger = Logger.getLogger("events.numbers");
            StringWriter out = LoggerTest.capture(logger, new StandardFormatter());
            StandardFormatter formatter = new StandardFormatter();
            formatter.setLocalizedMessage(true);
            StringWriter localizedOut = LoggerTest.capture(logger, formatter);

            // The BigInteger is larger than Long.MAX_VALUE, so the test shows that numbers which
            // do not fit in a long still come through whole, both coded and localized.
            logger.logEvent(new EventCode("2001", NS, Level.ERROR), 2.5, Double.NaN, new BigInteger("123456789012345678901"));

            assertTrue(out.toString(), out.toString().endsWith(" | 2 " + NS + " 2001 2.5 NaN 123456789012345678901 "
                    + System.lineSeparator()));
            assertTrue(localizedOut.toString(), localizedOut.toString().endsWith(
                    " 2001 Job 2,5 ended after NaN retries on 123.456.789.012.345.678.901" + System.lineSeparator()));
        } finally {
            // Restores the locale so that later tests format numbers as before.
            Locale.setDefault(before);
        }
    }

    @Test
    public void equalEventCodesAreOneHashKey() {
        HashSet<EventCode> codes = new HashSet<EventCode>(List.of(new EventCode("2001", NS, Level.WARN)));
        assertTrue(codes.contains(new EventCode("2001", NS, Level.WARN)));
        // DEBUG and FINE share the number 10000, as LogLevelTest shows, so equal hashes hold
        // whether the hash uses the level's number or leaves the level out.
        assertEquals(new EventCode("2001", NS, Level.DEBUG).hashCode(), new EventCode("2001", NS, LogLevel.FINE).hashCode());
    }

    @Test
    public void changedBundleFileIsReloaded() throws Exception {
        // The bundle is written under the class path root, where the lookup finds the namespace's
        // EventCodes file. It is deleted afterwards so that other tests do not see it.
        File bundle = new File(new File(EventLoggingTest.class.getResource("/").toURI()),
                "com/jaltatia/reload/EventCodes.properties");
        bundle.getParentFile().mkdirs();
        Files.writeString(bundle.toPath(), "5001=first {0}\n");
        try {
            Logger logger = Logger.getLogger("events.reload");
            StandardFormatter formatter = new StandardFormatter();
            formatter.setLocalizedMessage(true);
            StringWriter out = LoggerTest.capture(logger, formatter);
            EventCode code = new EventCode("5001", "com.jaltatia.reload", Level.ERROR);

            logger.logEvent(code, "text");
            Files.writeString(bundle.toPath(), "5001=second {0}\n");
            // The time is moved 5 seconds ahead so that a coarse file clock still sees the rewrite
            // as newer and the bundle is read again.
            bundle.setLastModified(bundle.lastModified() + 5000);
            logger.logEvent(code, "text");

            String[] lines = lines(out);
            assertTrue(lines[0], lines[0].endsWith(" 5001 first text"));
            assertTrue(lines[1], lines[1].endsWith(" 5001 second text"));
        } finally {
            bundle.delete();
        }
    }
}
