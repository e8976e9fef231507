package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.LogRecordJDO;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.rmi.server.UID;
import java.util.HashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.Loader;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;

/**
 * Creates the Logger wrappers and keeps the LogRecordJDO of each logger under its key. All members are static and
 * synchronized on this class, so loggers of every thread share one set of records.
 */
public class CommonLogManager {

    /**
     * Records by key: a logger's name, or the UID given to getLogger.
     */
    static HashMap<String, LogRecordJDO> logRecords = new HashMap<String, LogRecordJDO>();
    /**
     * The last record stored with updateLogRecordJDO, at first a new LogRecordJDO. Its hostname, process id, process
     * name and product type initialise the records of keys seen later.
     */
    static LogRecordJDO defaultRecord = new LogRecordJDO();

    /**
     * The log4j configuration file watched by checkConfig. It is looked up once, at the first check; -1 means its
     * modification time is not yet read.
     */
    static URL configURL = null;
    static boolean configLookedUp = false;
    static long configModificationTime = -1;

    public static synchronized Logger getLogger(String aName) {
        return register(new Logger(aName), aName);
    }

    public static synchronized Logger getLogger(String aName, UID jdoId) {
        return register(new Logger(aName), jdoId.toString());
    }

    public static synchronized Logger getRootLogger() {
        Logger logger = new Logger();
        return register(logger, logger.log4jLogger.getName());
    }

    /**
     * Gives the logger its key. A key seen for the first time gets a new record, initialised with the defaults; a
     * known key keeps its record.
     */
    private static Logger register(Logger logger, String key) {
        logger.setJDO(key);
        if (!logRecords.containsKey(key)) {
            logRecords.put(key, new LogRecordJDO());
            logger.initializeJDO(defaultRecord.getHostname(), defaultRecord.getProcessId(),
                    defaultRecord.getProcessName(), defaultRecord.getLogProductType());
        }
        return logger;
    }

    /**
     * Returns a copy of the record stored under the key, or null when there is none. Changes to the copy take effect
     * once it is stored back with an update.
     */
    public static synchronized LogRecordJDO getLogRecordJDO(String key) {
        LogRecordJDO logRecordJDO = logRecords.get(key);
        if (logRecordJDO == null) {
            return null;
        }
        return logRecordJDO.clone();
    }

    /**
     * Stores the record under the key and makes its hostname, process id, process name and product type the
     * defaults of loggers made later.
     */
    public static synchronized void updateLogRecordJDO(String key, LogRecordJDO logRecordJDO) {
        logRecords.put(key, logRecordJDO);
        defaultRecord = logRecordJDO;
    }

    /**
     * Stores the record under the key alone.
     */
    public static synchronized void updateInstanceLogRecordJDO(String key, LogRecordJDO logRecordJDO) {
        logRecords.put(key, logRecordJDO);
    }

    /**
     * Reloads log4j's configuration when its file has changed since the last check. The file is the one log4j's
     * default initialisation reads; only a "file" URL is watched.
     */
    public static synchronized void checkConfig() {
        if (!configLookedUp) {
            configURL = findConfigURL();
            configLookedUp = true;
        }
        if (configURL == null || !configURL.getProtocol().equals("file")) {
            return;
        }

        long modificationTime = new File(URLDecoder.decode(configURL.getFile().replace("+", "%2B"), StandardCharsets.UTF_8)).lastModified();

        if (configModificationTime == -1) {
            configModificationTime = modificationTime;
        } else if (modificationTime > configModificationTime) {
            configModificationTime = modificationTime;
            LogLog.debug("Reloading the changed configuration " + configURL);
            OptionConverter.selectAndConfigure(configURL,
                    OptionConverter.getSystemProperty("log4j.configuratorClass", null),
                    LogManager.getLoggerRepository());
        }
    }

    /**
     * The system property log4j.configuration as a URL or a class path resource, else log4j.xml, else
     * log4j.properties on the class path.
     */
    private static URL findConfigURL() {
        String configuration = OptionConverter.getSystemProperty("log4j.configuration", null);
        if (configuration == null) {
            URL url = Loader.getResource("log4j.xml");
            if (url == null) {
                url = Loader.getResource("log4j.properties");
            }
            return url;
        }
        try {
            return new URL(configuration);
        } catch (MalformedURLException e) {
            return Loader.getResource(configuration);
        }
    }
}
