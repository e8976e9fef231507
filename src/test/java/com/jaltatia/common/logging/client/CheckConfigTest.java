/*
 * Checks that a log4j configuration file is read again once its modification time grows, so that
 * raising the root level in the file changes which lines the next log call keeps, with no restart.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void changedConfigurationFileTakesEffectOnTheNextLogCall() throws Exception {
        File config = folder.newFile("log4j.properties");
        Files.writeString(config.toPath(), "log4j.rootLogger=INFO\n");
        // A "file" URL, the only kind CommonLogManager.checkConfig watches; it reads this property
        // when it first looks up the configuration.
        System.setProperty("log4j.configuration", config.toURI().toURL().toString());

        Logger logger = Logger.getLogger("watched");
        StringWriter out = LoggerTest.capture(logger, new StandardFormatter());
        // The root level is INFO, so this line is dropped. The first check only stores the file's
        // modification time as the base for later comparisons.
        logger.debug("before");

        Files.writeString(config.toPath(), "log4j.rootLogger=DEBUG\n");
        // The time is pushed 5 seconds ahead because file systems can store modification times
        // coarsely. A rewrite within the same tick would then not be strictly newer than the
        // stored time, and no reload would happen.
        config.setLastModified(config.lastModified() + 5000);
        logger.debug("after");

        String[] lines = out.toString().split(System.lineSeparator());
        assertEquals(1, lines.length);
        // The single line is "after"; the 0 after the bar marks a plain message.
        assertTrue(lines[0], lines[0].endsWith(" | 0 after"));
    }
}
