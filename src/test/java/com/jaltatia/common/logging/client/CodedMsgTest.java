/*
 * Logs CodedMsg objects straight through a plain log4j logger and checks how StandardFormatter
 * writes them, once as raw code and arguments and once as bundle text. It also checks that a
 * failed bundle lookup does not leak into the lines that follow.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.coreservice.logging.CodedMsg;
import com.jaltatia.coreservice.logging.MsgCode;

import java.io.StringWriter;

import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class CodedMsgTest {

    @Test
    public void codedMsgLoggedToLog4jRendersItsCodeAndArgumentsOrText() {
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("coded");
        StringWriter out = new StringWriter();
        logger.addAppender(new WriterAppender(new StandardFormatter(), out));
        StandardFormatter localized = new StandardFormatter();
        localized.setLocalizedMessage(true);
        StringWriter localizedOut = new StringWriter();
        // A second appender on the same logger lets one event be seen under both formatter
        // settings.
        logger.addAppender(new WriterAppender(localized, localizedOut));

        logger.error(new CodedMsg(new MsgCode("2001", "com.jaltatia.test.EventCodes"), "nightly", 3, "the primary node"));

        String line = out.toString().trim();
        // Marker 2 is followed by the namespace, which is the package of the bundle name, then the
        // code, then each argument. Strings are quoted and numbers are written bare.
        assertTrue(line, line.endsWith(" | 2 com.jaltatia.test 2001 \"nightly\" 3 \"the primary node\""));
        line = localizedOut.toString().trim();
        // With localized messages on, the marker becomes 1 and the bundle pattern is filled with
        // the arguments.
        assertTrue(line, line.endsWith(" | 1 com.jaltatia.test 2001 Job nightly ended after 3 retries on the primary node"));
    }

    @Test
    public void failedLookupOfACodedMsgLeavesTheNextLinesClean() {
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("unpackaged");
        StandardFormatter formatter = new StandardFormatter();
        formatter.setThrowable(true);
        StringWriter out = new StringWriter();
        logger.addAppender(new WriterAppender(formatter, out));
        // a bundle name without a package gives no namespace, so the lookup fails
        CodedMsg unpackaged = new CodedMsg(new MsgCode("2001", "EventCodes"), "nightly");

        logger.error(unpackaged, new IllegalStateException("first"));
        // The same coded message is logged again with another throwable. The assertion that ":
        // first" occurs only once shows the first trace is not repeated in the second line.
        logger.error(unpackaged, new IllegalStateException("second"));

        String text = out.toString();
        assertEquals(text, text.indexOf(": first"), text.lastIndexOf(": first"));
    }
}
