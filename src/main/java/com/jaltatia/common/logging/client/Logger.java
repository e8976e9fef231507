/*
 * Wraps a log4j logger so that messages are logged as LogRecordJDO objects carrying host, process,
 * product and time zone details, which CommonLogManager keeps under a key string. The static
 * factories leave creation to CommonLogManager, and the protected constructors bind the wrapped
 * log4j logger before calling setErrorHandler. All the level methods and logEvent send their
 * message to log. For a plain message, log fills the stored record with the message and its syslog
 * severity, writes it back as the instance record and passes it to log4j. The field setters, the
 * getters and log all look up the record by jdoId, so setJDO or initializeJDO must run before any
 * of them.
 */
package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.common.logging.helper.LogRecordJDO;

import java.rmi.server.UID;
import java.util.Enumeration;
import java.util.TimeZone;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.varia.FallbackErrorHandler;

public class Logger {

    /**
     * Passed to log4j as the caller's fully qualified class name, so log4j skips this wrapper's
     * frames when it works out caller location for a layout.
     */
    static StringBuilder FQCN = new StringBuilder(Logger.class.getName());

    /**
     * This class does not extend org.apache.log4j.Logger; it holds a reference to one and delegates to it, passing
     * its own class name as the caller FQCN when logging.
     */
    protected org.apache.log4j.Logger log4jLogger;
    /**
     * Key under which CommonLogManager holds this logger's record. It is null until setJDO or
     * initializeJDO runs, and every method that reads the record calls toString on it.
     */
    private StringBuilder jdoId = null;

    /**
     * Creating or finding the logger is left entirely to CommonLogManager.
     */
    public static Logger getLogger(String aName) {
        return CommonLogManager.getLogger(aName);
    }

    /**
     * The class's fully qualified name, such as com.jaltatia.Foo, becomes the logger name.
     */
    public static Logger getLogger(Class<?> aClass) {
        return CommonLogManager.getLogger(aClass.getName());
    }

    /**
     * The UID is passed to CommonLogManager along with the name; any link between it and the
     * record key is made there.
     */
    public static Logger getLogger(String aName, UID jdoId) {
        return CommonLogManager.getLogger(aName, jdoId);
    }

    public static Logger getLogger(Class<?> aClass, UID jdoId) {
        return CommonLogManager.getLogger(aClass.getName(), jdoId);
    }

    public static Logger getRootLogger() {
        return CommonLogManager.getRootLogger();
    }

    /**
     * setErrorHandler runs last, so an override in a subclass finds log4jLogger already set.
     */
    protected Logger(String aName) {
        log4jLogger = org.apache.log4j.Logger.getLogger(aName);
        setErrorHandler();
    }

    /**
     * Wraps log4j's root logger rather than a named one.
     */
    protected Logger() {
        log4jLogger = org.apache.log4j.Logger.getRootLogger();
        setErrorHandler();
    }

    /**
     * Fetches the current record by key; jdoId must be set first.
     */
    protected LogRecordJDO getLogRecordJDO() {
        return CommonLogManager.getLogRecordJDO(jdoId.toString());
    }

    /**
     * When no key is set, the log4j logger name becomes the key, so loggers with the same name
     * share one record. The four values are then copied onto that record, which is written back
     * with updateLogRecordJDO.
     */
    protected void initializeJDO(String hostname, String processId, String processName, String logProductType) {
        if (jdoId == null) {
            jdoId = new StringBuilder(log4jLogger.getName());
        }
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setHostname(hostname);
        logRecordJDO.setProcessId(processId);
        logRecordJDO.setProcessName(processName);
        logRecordJDO.setLogProductType(logProductType);
        CommonLogManager.updateLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    /**
     * Replaces the key, so later reads and writes go to the record stored under the new string.
     */
    protected void setJDO(String jdoId) {

        this.jdoId = new StringBuilder(jdoId);
    }

    /**
     * Walks up from the given category through its parents and returns true at the first one that
     * has an appender. A logger with no appenders under a root that has a console appender yields
     * true; the result is false only when no ancestor has an appender.
     */
    protected boolean hasAppender(Category logger) {
        boolean returnValue = false;
        Enumeration<?> appenders = logger.getAllAppenders();
        if (appenders.hasMoreElements()) {
            returnValue = true;
        } else {
            if (logger.getParent() != null) {
                returnValue = hasAppender(logger.getParent());
            }
        }
        return returnValue;
    }

    /**
     * On the given category and then on each ancestor, swaps every appender's OnlyOnceErrorHandler
     * for a FallbackErrorHandler bound to that appender and to this wrapper's log4j logger.
     * Handlers of any other type are left unchanged.
     */
    protected void setFallBackErrorHandler(Category logger) {
        Enumeration<?> appenders = logger.getAllAppenders();
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            ErrorHandler appenderEH = appender.getErrorHandler();
            if (appenderEH instanceof OnlyOnceErrorHandler) {
                FallbackErrorHandler fallbackEH = new FallbackErrorHandler();
                fallbackEH.setAppender(appender);
                fallbackEH.setLogger(log4jLogger);
                appender.setErrorHandler(fallbackEH);
            }
        }
        if (logger.getParent() != null) {
            setFallBackErrorHandler(logger.getParent());
        }
    }

    /**
     * Hook called at the end of both constructors; this class gives it no body.
     */
    protected void setErrorHandler() {
    }

    /**
     * The level, appender and additivity methods act directly on the wrapped log4j logger and
     * never touch the record.
     */
    public void setLevel(Level level) {
        log4jLogger.setLevel(level);
    }

    public Enumeration getAllAppenders() {
        return log4jLogger.getAllAppenders();
    }

    public void addAppender(Appender newAppender) {
        log4jLogger.addAppender(newAppender);
    }

    public void removeAppender(Appender appender) {
        log4jLogger.removeAppender(appender);
    }

    public Appender getAppender(String appenderName) {
        return log4jLogger.getAppender(appenderName);
    }

    public void setAdditivity(boolean additive) {
        log4jLogger.setAdditivity(additive);
    }

    /**
     * Each one-argument level method passes a null throwable to its two-argument form, which hands
     * the level to log.
     */
    public void error(Object aMsg) {
        error(aMsg, null);
    }

    public void error(Object aMsg, Throwable aThrowable) {
        log(aMsg, aThrowable, Level.ERROR);
    }

    public void debug(Object aMsg) {
        debug(aMsg, null);
    }

    public void debug(Object aMsg, Throwable aThrowable) {
        log(aMsg, aThrowable, Level.DEBUG);
    }

    public void fatal(Object aMsg) {
        fatal(aMsg, null);
    }

    public void fatal(Object aMsg, Throwable aThrowable) {
        log(aMsg, aThrowable, Level.FATAL);
    }

    /**
     * fine, finer and finest use LogLevel's custom levels in place of log4j's built-in Level
     * values.
     */
    public void fine(Object aMsg) {
        fine(aMsg, null);
    }

    public void fine(Object aMsg, Throwable aThrowable) {
        log(aMsg, aThrowable, LogLevel.FINE);
    }

    public void finer(Object aMsg) {
        finer(aMsg, null);
    }

    public void finer(Object aMsg, Throwable aThrowable) {
        log(aMsg, aThrowable, LogLevel.FINER);
    }

    public void finest(Object aMsg) {
        finest(aMsg, null);
    }

    public void finest(Object aMsg, Throwable aThrowable) {
        log(aMsg, aThrowable, LogLevel.FINEST);
    }

    public void info(Object aMsg) {
        info(aMsg, null);
    }

    public void info(Object aMsg, Throwable aThrowable) {
        log(aMsg, aThrowable, Level.INFO);
    }

    public void warn(Object aMsg) {
        warn(aMsg, null);
    }

    public void warn(Object aMsg, Throwable aThrowable) {
        log(aMsg, aThrowable, Level.WARN);
    }

    public boolean isEnabledFor(Priority level) {
        return log4jLogger.isEnabledFor(level);
    }

    /**
     * The answer follows the wrapped logger's effective level, compared against LogLevel's custom
     * levels.
     */
    public boolean isFineEnabled() {
        return log4jLogger.isEnabledFor(LogLevel.FINE);
    }

    public boolean isFinerEnabled() {
        return log4jLogger.isEnabledFor(LogLevel.FINER);
    }

    public boolean isFinestEnabled() {
        return log4jLogger.isEnabledFor(LogLevel.FINEST);
    }

    public boolean isInfoEnabled() {
        return log4jLogger.isEnabledFor(Level.INFO);
    }

    /**
     * Wraps the code and arguments in an EventMsg and logs it at the level the event code carries,
     * so the caller chooses no level.
     */
    public void logEvent(EventCode eventCode, Object... aArgument) {
        EventMsg eventMsg = new EventMsg(eventCode, aArgument);
        log(eventMsg, null, eventCode.getLogLevel());
    }

    /**
     * The throwable comes before the varargs because varargs must be the last parameter; otherwise
     * it would be treated as one more argument.
     */
    public void logEvent(EventCode eventCode, Throwable aThrowable, Object... aArgument) {
        EventMsg eventMsg = new EventMsg(eventCode, aArgument);
        log(eventMsg, aThrowable, eventCode.getLogLevel());
    }

    /**
     * The level's syslog equivalent becomes the record's severity. For example, log4j's ERROR
     * gives 3 and INFO gives 6.
     */
    protected void log(Object aMsg, Throwable aThrowable, Priority logLevel) {
        int syslogEquivalent = logLevel.getSyslogEquivalent();
        // Runs on every message, before the record is touched or log4j is called.
        CommonLogManager.checkConfig();
        // A LogRecordJDO passed in is logged as it is, with only its severity overwritten. Any
        // other message is wrapped in the record stored under jdoId, and that record is written
        // back with the instance update before logging.
        if (aMsg instanceof LogRecordJDO) {
            ((LogRecordJDO) aMsg).setSeverity(syslogEquivalent);
            log4jLogger.log(FQCN.toString(), logLevel, aMsg, aThrowable);
        } else {
            LogRecordJDO logMessage = CommonLogManager.getLogRecordJDO(jdoId.toString());
            logMessage.setLogMessage(aMsg);
            logMessage.setSeverity(syslogEquivalent);
            CommonLogManager.updateInstanceLogRecordJDO(jdoId.toString(), logMessage);
            // The record, not the raw message, becomes the message object of the log4j event, so
            // layouts and appenders receive the whole record.
            log4jLogger.log(FQCN.toString(), logLevel, logMessage, aThrowable);
        }
    }

    /**
     * The plain setters write back with updateLogRecordJDO. The setInstance forms write back with
     * updateInstanceLogRecordJDO, the same call log uses. Both kinds read the record under jdoId
     * first.
     */
    public void setHostname(String hostname) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setHostname(hostname);
        CommonLogManager.updateLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public void setInstanceHostname(String hostname) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setHostname(hostname);
        CommonLogManager.updateInstanceLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public String getHostname() {
        // Getters read through getLogRecordJDO, so they need jdoId to be set first.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getHostname();
    }

    public String getInstanceHostname() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getHostname();
    }

    /**
     * Follows the same read, change and write-back pattern as setHostname, applied to the process
     * id.
     */
    public void setProcessId(String processId) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setProcessId(processId);
        CommonLogManager.updateLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public String getProcessId() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getProcessId();
    }

    public void setInstanceProcessId(String processId) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setProcessId(processId);
        CommonLogManager.updateInstanceLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public String getInstanceProcessId() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getProcessId();
    }

    /**
     * Follows the same pattern for the process name, writing back through updateLogRecordJDO.
     */
    public void setProcessName(String processName) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setProcessName(processName);
        CommonLogManager.updateLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public String getProcessName() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getProcessName();
    }

    public void setInstanceProcessName(String processName) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setProcessName(processName);
        CommonLogManager.updateInstanceLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public String getInstanceProcessName() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getProcessName();
    }

    /**
     * Follows the same pattern for the product type field that initializeJDO also sets.
     */
    public void setLogProductType(String logProductType) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setLogProductType(logProductType);
        CommonLogManager.updateLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public String getLogProductType() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getLogProductType();
    }

    public void setInstanceLogProductType(String logProductType) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setLogProductType(logProductType);
        CommonLogManager.updateInstanceLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public String getInstanceLogProductType() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getLogProductType();
    }

    /**
     * Stores the TimeZone object on the record under jdoId and writes it back with
     * updateLogRecordJDO.
     */
    public void setTimeZone(TimeZone timeZone) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setTimeZone(timeZone);
        CommonLogManager.updateLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public TimeZone getTimeZone() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getTimeZone();
    }

    /**
     * Instance form of setTimeZone, written back with updateInstanceLogRecordJDO.
     */
    public void setInstanceTimeZone(TimeZone timeZone) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        logRecordJDO.setTimeZone(timeZone);
        CommonLogManager.updateInstanceLogRecordJDO(jdoId.toString(), logRecordJDO);
    }

    public TimeZone getInstanceTimeZone() {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(jdoId.toString());
        return logRecordJDO.getTimeZone();
    }
}
