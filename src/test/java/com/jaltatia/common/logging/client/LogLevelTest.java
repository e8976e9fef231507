/*
 * Checks LogLevel, which adds FINE, FINER and FINEST below log4j's levels. It tests lookup by name
 * and number, and a level named in a log4j configuration.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

public class LogLevelTest {

    @Test
    public void extraLevelsByNameAndNumber() {
        assertSame(LogLevel.FINEST, LogLevel.toLevel("finest"));
        assertSame(LogLevel.FINER, LogLevel.toLevel("Finer"));
        assertSame(LogLevel.FINE, LogLevel.toLevel("FINE"));
        assertSame(LogLevel.FINEST, LogLevel.toLevel(9800));
        assertSame(LogLevel.FINER, LogLevel.toLevel(9900));
        // FINE has the same number as DEBUG, 10000, yet lookup by that number returns FINE.
        assertSame(LogLevel.FINE, LogLevel.toLevel(10000));
        assertSame(Level.WARN, LogLevel.toLevel("warn"));
        // An unknown name gives INFO, and an unknown number gives the default that is passed in.
        assertSame(Level.INFO, LogLevel.toLevel("no such level"));
        assertSame(Level.ERROR, LogLevel.toLevel(12345, Level.ERROR));
    }

    @Test
    public void extraLevelNamedInAConfiguration() {
        Properties config = new Properties();
        // The text after '#' names the class that turns the level name into a level when log4j
        // reads the configuration.
        config.setProperty("log4j.logger.configured", "FINER#com.jaltatia.common.logging.client.LogLevel");
        PropertyConfigurator.configure(config);

        Logger logger = Logger.getLogger("configured");
        StringWriter out = LoggerTest.capture(logger, new StandardFormatter());
        logger.finest("dropped");
        logger.finer("kept");

        String[] lines = out.toString().split(System.lineSeparator());
        assertEquals(1, lines.length);
        // FINER is kept and FINEST dropped. Priority 15 is facility 1 times 8 plus severity 7.
        assertTrue(lines[0], lines[0].startsWith("<15>") && lines[0].endsWith(" | 0 kept"));
    }
}
