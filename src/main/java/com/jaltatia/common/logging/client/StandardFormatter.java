package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.common.logging.helper.LogRecordJDO;
import com.jaltatia.common.logging.helper.ParameterCoder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j Layout that renders each event either as one syslog line or as an SQL insert statement,
 * depending on the record's database type.
 */
public class StandardFormatter extends Layout {
    // Constants
    private static final int FACILITY_DEFAULT = 1;
    private static final int SEVERITY_DEFAULT = 7;
    /**
     * Equals 8*FACILITY_DEFAULT + SEVERITY_DEFAULT.
     */
    private static final int PRI_DEFAULT = 15;
    private static final int MAX_FACILITY = 23;
    private static final int MIN_FACILITY = 0;
    private static final int MAX_SEVERITY = 7;
    private static final int MIN_SEVERITY = 0;
    private static final int MAX_MESSAGE_LENGTH = 2000;
    private static final int MAX_MILLIS_LENGTH = 3;

    private static final StringBuilder HOSTNAME_DEFAULT = new StringBuilder ("noHostName");
    private static final StringBuilder LOG_FORMAT_DEFAULT = new StringBuilder ("1");
    private static final StringBuilder PROCESS_NAME_DEFAULT = new StringBuilder ("noProcessName");
    /**
     * A null id means no "[id]" suffix is added to the process name.
     */
    private static final StringBuilder PROCESS_ID_DEFAULT = null;
    private static final StringBuilder UTC_OFFSET_DEFAULT = new StringBuilder ("-NoSet");
    private static final StringBuilder YEAR_DEFAULT = new StringBuilder ("0000");
    private static final StringBuilder MILLIS_DEFAULT = new StringBuilder ("000");
    private static final StringBuilder LOG_PRODUCT_TYPE_DEFAULT = new StringBuilder ("noProductType");
    private static final StringBuilder EVENT_ID_DEFAULT = new StringBuilder ("");
    /**
     * These static builders are shared by every call and every instance. They may be replaced but
     * must never be appended to, or later log lines would inherit the text.
     */
    private static final StringBuilder EMPTY_STRING = new StringBuilder ("");
    private static final StringBuilder SEPARATOR = new StringBuilder (" ");
    private static final StringBuilder MARKER = new StringBuilder ("|");

    // Variables

    private boolean throwable = false;
    private boolean localize = false;
    private boolean displayPath = false;
    private int facility = FACILITY_DEFAULT;
    private String jdoOverwrite = null;
    private boolean overwriteSyslogSeverity = false;

    // This method format() is called for each log message.
    // Without a database type the message format is as follows:
    //
    // <PRI>TIMESTAMP HOSTNAME PROCESS[PROCESS-ID]: UTC-OFFSET YEAR TIMESTAMP-MILLISECONDS LOG-FORMAT-VERSION PRODUCT-LOG-TYPE
    //                  | MESSAGE-FORMAT [NAME-SPACE EVENT-CODE] SIMPLE-LOG-MESSAGE
    //
    // With an ORACLE or POSTGRES database type an SQL insert statement is returned instead.

    public synchronized String format(LoggingEvent event) {
        // These defaults are used for any field the record leaves null or empty.
        int severity = SEVERITY_DEFAULT;
        int PRI = PRI_DEFAULT;
        // TIMESTAMP
        StringBuilder dateString = EMPTY_STRING;
        // HOSTNAME
        StringBuilder hostname = HOSTNAME_DEFAULT;
        // PROCESS-NAME
        StringBuilder processName = PROCESS_NAME_DEFAULT;
        // PROCESS-ID
        StringBuilder processId = PROCESS_ID_DEFAULT;
        // UTC-OFFSET
        StringBuilder utcOffset = UTC_OFFSET_DEFAULT;
        // TIMESTAMP-YEAR
        StringBuilder year = YEAR_DEFAULT;
        // TIMESTAMP-MILLISECONDS
        StringBuilder millis = MILLIS_DEFAULT;
        // LOG-PRODUCT-TYPE
        StringBuilder logProductType = LOG_PRODUCT_TYPE_DEFAULT;
        // LOG-FORMAT-VERSION
        StringBuilder logFormat = EMPTY_STRING;
        // EVENT-CODE
        StringBuilder eventId = EVENT_ID_DEFAULT;

        // its own builder: the trace below is appended to it
        StringBuilder message = new StringBuilder("");
        StringBuilder finalMessage = EMPTY_STRING;
        LogRecordJDO.Database database = LogRecordJDO.Database.NONE;
        StringBuilder processString = PROCESS_NAME_DEFAULT;
        StringBuilder nameSpace = EMPTY_STRING;
        StringBuilder addToPayLoad = EMPTY_STRING;
        // use class name as default loggingProgramName
        StringBuilder loggingProgramName = new StringBuilder(event.getLocationInformation().getClassName());
        StringBuilder tableName = new StringBuilder("LOG_STORE");
        // MESSAGE-FORMAT-TYPE (FORMAT=1 indicates localized Message is received while FORMAT=2 indicates parameterized messages are received)
        int messageFormat = 0;

        // This is null when the event carries no throwable, which skips the trace block below.
        String[] stackTrace = event.getThrowableStrRep(); // a quick way to check if an exception is being thrown.

        boolean isCodedMsg = false;

        // defaults for Jaltatia platform
        logFormat = LOG_FORMAT_DEFAULT;

        // set up the timestamp
        Date date = new Date();

        StringBuilder month = null;
        StringBuilder day = null;
        StringBuilder time = null;
        // Date.toString() gives "EEE MMM dd HH:mm:ss zzz yyyy". Tokens 2, 3, 4 and 6 are month,
        // day, time and year.
        StringTokenizer st = new StringTokenizer (date.toString(), " ");
        int tokenCount = 0;
        while (st.hasMoreTokens()) {
            tokenCount++;
            String token = st.nextToken();
            switch (tokenCount) {
            case 2:
                month = new StringBuilder (token);
                break;
            case 3:
                // Syslog pads the day with a space rather than a zero, so "05" becomes " 5".
                if (token.charAt(0) == '0') {
                    day = new StringBuilder (" ").append(token.charAt(1));
                } else {
                    day = new StringBuilder (token);
                }
                break;
            case 4:
                time = new StringBuilder (token);
                break;
            case 6:
                year = new StringBuilder (token);
                break;
            default: ; // do nothing
                break;
            }
        }
        // For example, this gives "Mar  5 14:03:07", with two spaces before a single-digit day.
        dateString = new StringBuilder (month).append(" ").append(day).append(" ").append(time);
        // date partial format: Month <space> Day <Space> Hours:Minutes:Seconds

        // set up the milliseconds part of the timestamp
        long timestamp = date.getTime();
        millis = getMillis (timestamp);

        LogRecordJDO customJDO = null;

        // overwrite the jdo object with a configured custom class
        if (null != jdoOverwrite) {
            try {
                // The custom class is instantiated again on every event. Load and access failures
                // are swallowed and the event's own record is used instead.
                customJDO = (LogRecordJDO) Class.forName(jdoOverwrite).newInstance();
            } catch (InstantiationException ex) {
                // caught exception while trying to load the customer JDO class
            } catch (IllegalAccessException ex) {
                // caught exception while trying to load the customer JDO class
            } catch (ClassNotFoundException ex) {
                // caught exception while trying to load the customer JDO class
            }
        }

        LogRecordJDO aLogRecord = null;
        Object messageObject = event.getMessage();
        if (messageObject instanceof LogRecordJDO) {
            aLogRecord = (LogRecordJDO) messageObject;
        }
        // Copy information from passed in LogRecordJDO to custom JDO
        if (null != customJDO) {
            // Only the message and severity are carried over. Every other field comes from the
            // custom class itself.
            if (null != aLogRecord) {
                customJDO.setLogMessage(aLogRecord.getLogMessage());
                customJDO.setSeverity(aLogRecord.getSeverity());
            } else if (null != messageObject) {
                // a plain message is carried over as its text, as it is logged without the custom class
                customJDO.setLogMessage(messageObject.toString());
            }
            aLogRecord = customJDO;
        }

        // see if messageObject is a CodedMsg
        if (null != codedMsgClass) {
            // A CodedMsg is wrapped in a record, either the custom one or a new one, so the JDO
            // path below formats it. Its message is then read back through getLogMessage.
            isCodedMsg = codedMsgClass.isInstance(messageObject);
            if (isCodedMsg) {
                if (null == customJDO) {
                    aLogRecord = new LogRecordJDO();
                }
                aLogRecord.setLogMessage(messageObject);
            }
        }

        // the log message is a log record jdo and must use jdo to get all the log info
        if (null != aLogRecord) {
            // set up severity and priority
            severity = aLogRecord.getSeverity();
            // Syslog severities run from 0 to 7. Anything outside that range is logged as 7.
            if (severity > MAX_SEVERITY || severity < MIN_SEVERITY) { // this is an invalid severity value according to syslog spec
            	severity = SEVERITY_DEFAULT;
            }

            // compute PRI for syslog
            PRI = (8*facility)+severity;

            // set up the hostname
            if (aLogRecord.getHostname() != null) { // hostname is present
                // Fields in the syslog line are space-separated, so spaces become underscores, for
                // example "my host" becomes "my_host".
                hostname = new StringBuilder (removeWhiteSpace(aLogRecord.getHostname()));
            }
            if (validateHostname(hostname) == false) { // the hostname is empty
                hostname = HOSTNAME_DEFAULT;
            }

            // set up the process name
            if (aLogRecord.getProcessName() != null) { // processName is present
                // Cut at the first character that is not a letter or digit, so "my-app" becomes
                // "my". A leading "-" gives "", which falls back to the default below.
                processName = new StringBuilder (truncateAtNonAlphaCharacter(aLogRecord.getProcessName()));
            }
            if (validateProcessName(processName) == false) { // the processName is empty
                processName = PROCESS_NAME_DEFAULT;
            }

            // set up the process ID
            if (aLogRecord.getProcessId() != null) { // processId is present
                processId = new StringBuilder (removeWhiteSpace(aLogRecord.getProcessId()));
            }
            if (validateProcessID(processId) == false) { // the processId is empty
                processId = null; // processId is an optional field in syslog, hence no default value is used.
            }

            // check for empty process id
            if (null == processId) {
                processString = processName;
            } else {
                // copy so that the shared default process name is not modified
                processString = new StringBuilder(processName);
                // For example, "app" with id "1234" gives "app[1234]".
                processString.append("["+processId+"]");
            }

            // convert time zone to UTC offset
            TimeZone timeZone = aLogRecord.getTimeZone();
            // The record's time zone only decides whether an offset is produced; the value itself
            // comes from the JVM default zone. A null zone gives null here, and that becomes
            // "-NoSet".
            utcOffset = convertTimeZoneToUtcOffset (timeZone);
            // An empty offset is treated the same as a missing one.
            if (utcOffset == null || utcOffset.length() == 0) {
                utcOffset = UTC_OFFSET_DEFAULT;
            }

            // set up the product type
            logProductType = updateLogProductType (aLogRecord.getLogProductType(), loggingProgramName.toString());

            // retrieve the messageObject from the record
            Object logMessage = aLogRecord.getLogMessage();

            // event messages carry an event code and a name space
            if (logMessage instanceof EventMsg) {
                if (null != logMessage) {
                    eventId = new StringBuilder (((EventMsg)logMessage).getEventCode().getCode());
                    nameSpace = new StringBuilder (((EventMsg)logMessage).getEventCode().getNameSpace());

                    if (localize) {
                        messageFormat = 1;
                        message = new StringBuilder (((EventMsg)logMessage).getDecodedMsg());
                    } else {
                        messageFormat = 2;
                        message = new StringBuilder (((EventMsg)logMessage).getParameterMsg());
                    }
                    // The payload has the form "<format> <namespace> <code>", for example "2 com.x
                    // 1001".
                    addToPayLoad = new StringBuilder (messageFormat + ""); // convert int to String
                    addToPayLoad.append(SEPARATOR).append(nameSpace).append(SEPARATOR).append(eventId);

                } else {
                    messageFormat = 0;
                    message = new StringBuilder ("");
                    addToPayLoad = new StringBuilder (messageFormat + ""); // convert int to String
                    LogLog.debug("null EventMsg object was recieved by StandardFormatter");
                    // if displayPath On Debug is set in StandardFormatter.java then display caller path of log message.
                    if (displayPath) {
                        message = new StringBuilder (loggingProgramName.toString() + SEPARATOR + message.toString());
                    }
                }
            } else if (logMessage instanceof String) {
                messageFormat = 0;
                addToPayLoad = new StringBuilder(messageFormat + ""); // convert int to String
                message = new StringBuilder(logMessage.toString());
                if (displayPath) {
                    message = new StringBuilder (loggingProgramName.toString() + SEPARATOR + message.toString());
                }
            } else if (isCodedMsg) {
                if (null != logMessage) {
                    try {
                        // MsgCode is looked up on every coded message. If it is absent, the
                        // message fields keep their defaults.
                        Class<?> msgCodeClass = Class.forName("com.jaltatia.coreservice.logging.MsgCode");
                        Method getMsgCode = codedMsgClass.getMethod("getMsgCode");
                        Method getCode = msgCodeClass.getMethod("getCode");
                        Method getResourceBundleName = msgCodeClass.getMethod("getResourceBundleName");

                        // retrieve eventcode
                        Object msgCode = getMsgCode.invoke(logMessage);
                        eventId = new StringBuilder((String)getCode.invoke(msgCode));
                        // retrieve localName
                        nameSpace = new StringBuilder((String)getResourceBundleName.invoke(msgCode));
                        // drop the last segment of the resource bundle name
                        nameSpace = new StringBuilder(nameSpace.substring(0, nameSpace.lastIndexOf(".")));

                        // The localized variant always renders in English, whatever the default
                        // locale is.
                        if (localize) { // set up message field to reflect ENGLISH Message.
                            messageFormat = 1;
                            // retrieve logMessage representing localized-message
                            Method getLocalizedMsg = codedMsgClass.getMethod("getLocalizedMsg", Locale.class);
                            message = new StringBuilder((String)getLocalizedMsg.invoke(logMessage, Locale.ENGLISH));
                        } else { // set up message field to reflect parameterized message
                            messageFormat = 2;
                            // retrieve logMessage representing parameterized-message
                            Method getArguments = codedMsgClass.getMethod("getArguments");
                            // The parameterized variant encodes the raw arguments through
                            // ParameterCoder.
                            message = new StringBuilder(getParameterMsg((Object[])getArguments.invoke(logMessage)));
                        }
                    } catch (ClassNotFoundException ex) {
                        // MsgCode is not available; keep the defaults.
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Same payload layout as the EventMsg case. If reflection failed early, the
                    // namespace and code keep their empty defaults.
                    addToPayLoad = new StringBuilder (messageFormat + ""); // convert int to String
                    addToPayLoad.append(SEPARATOR).append(nameSpace).append(SEPARATOR).append(eventId);

                } else {
                    messageFormat = 0;
                    message = new StringBuilder ("");
                    addToPayLoad = new StringBuilder (messageFormat + ""); // convert int to String
                    LogLog.debug("null CodedMsg object was recieved by StandardFormatter");
                    // if displayPath On Debug is set in StandardFormatter.java then display caller path of log message.
                    if (displayPath) {
                        message = new StringBuilder (loggingProgramName.toString() + SEPARATOR + message.toString());
                    }
                }
            } else { // the logMessage is of an unrecognized type and an empty message is used.
                messageFormat = 0;
                message = new StringBuilder("");
                addToPayLoad = new StringBuilder (messageFormat + ""); // convert int to String
                LogLog.debug("logMessage was unrecognizable in StandardFormatter"); // flush to debug log
                // if displayPath On Debug is set in StandardFormatter.java then display caller path of log message.
                if (displayPath) {
                    message = new StringBuilder (loggingProgramName.toString() + SEPARATOR + message.toString());
                }
            }
            // reset database type from the record
            database = aLogRecord.getDatabaseType();
        } else { // this is a plain message object; its toString() is used as the log message.
            // A plain message has no severity, so the default of 7 is used. With facility 1 this
            // gives 15.
            PRI = (8*facility)+severity;
            messageFormat = 0;
            if (null != messageObject) {
                message = new StringBuilder(messageObject.toString());
            } else {
                message = new StringBuilder ("");
            }
            addToPayLoad = new StringBuilder (messageFormat + ""); // convert int to String
            LogLog.debug("messageObject was not a LogRecordJDO type in StandardFormatter"); // flush to debug log
            // if displayPath On Debug is set in StandardFormatter.java then display caller path of log message.
            if (displayPath) {
                message = new StringBuilder (loggingProgramName.toString() + SEPARATOR + message.toString());
            }
        }

        // append stack trace lines to end of log message
        if (throwable && stackTrace != null) {
            // The ">" marks where the trace begins. Each trace line goes on its own line with a "-
            // " prefix.
            message.append(">");
            for (int i = 0; i < stackTrace.length; i++) {
                message.append(System.getProperty("line.separator")).append("- ").append(stackTrace[i]);
            }
            message.append(System.getProperty("line.separator")).append("=== End of Stack Trace ===");
        }

        // round-trip the message through its UTF-8 bytes, decoded as UTF-8 whatever the platform charset
        try {
            String utf8String = new String (message.toString().getBytes("UTF-8"), "UTF-8");
            message = new StringBuilder(utf8String);
        } catch (UnsupportedEncodingException ex) {
            LogLog.debug("Log Message could not be converted to UTF-8 in StandardFormatter");
        }

        // Only the syslog line ends with a line separator. The SQL statements do not.
        if (database == LogRecordJDO.Database.NONE) {
            // compute message string
            finalMessage = new StringBuilder ("<").append(PRI).append(">")
                            .append(dateString).append(SEPARATOR).append(hostname).append(SEPARATOR)
                            .append(processString).append(":").append(SEPARATOR).append(utcOffset).append(SEPARATOR)
                            .append(year).append(SEPARATOR).append(millis).append(SEPARATOR)
                            .append(logFormat).append(SEPARATOR).append(logProductType).append(SEPARATOR)
                            .append(MARKER).append(SEPARATOR).append(addToPayLoad.toString()).append(SEPARATOR)
                            .append(message);
            return finalMessage.toString() + System.getProperty("line.separator");
        } else if (database == LogRecordJDO.Database.ORACLE) {
            StringBuilder sqlStatement = EMPTY_STRING;
            // Both text columns receive the same message, cut to 2000 characters.
            if (message.length() > MAX_MESSAGE_LENGTH) {
                message = new StringBuilder (message.substring(0, MAX_MESSAGE_LENGTH));
            }
            // Every text value is passed through escapeSql, while numbers are appended as they
            // are. The year token comes from Date.toString(), so parseInt sees four digits.
            sqlStatement = new StringBuilder("insert into ").append(tableName).append(" (PRIORITY_NUM, ").append("FACILITY_NUM, ")
                                .append("PRIORITY_FACILITY_NUM, ").append("LOG_TIMESTAMP_NUM, ").append("HOST_NAME, ")
                                .append("PROCESS_NAME, ").append("UTC_OFFSET_DESC, ").append("LOG_YEAR_NUM, ")
                                .append("LOG_MILLISECOND_TEXT, ").append("LOG_FORMAT_DESC, ").append("PRODUCT_LOG_TEXT,")
                                .append(" MESSAGE_FORMAT_IND, ").append("LOCAL_NAME_SPACE_TEXT, ").append("EVENT_MESSAGE_CODE, ")
                                .append(" LOG_MESSAGE_TEXT, ").append("ENGLISH_MESSAGE_TEXT) values(").append(severity).append(",")
                                .append(facility).append(",").append(PRI).append(", ").append(timestamp).append(", ")
                                .append("'").append(escapeSql(hostname)).append("', ").append("'").append(escapeSql(processString)).append("', ")
                                .append("'").append(escapeSql(utcOffset)).append("', ").append(Integer.parseInt(year.toString())).append(", ")
                                .append("'").append(escapeSql(millis)).append("', ").append("'").append(escapeSql(logFormat)).append("', ").append("'")
                                .append(escapeSql(logProductType)).append("', ").append(messageFormat).append(", ").append("'").append(escapeSql(nameSpace))
                                .append("', ").append("'").append(escapeSql(eventId)).append("', ").append("'").append(escapeSql(message)).append("', ")
                                .append("'").append(escapeSql(message)).append("')");
            return sqlStatement.toString();
        } else if (database == LogRecordJDO.Database.POSTGRES) {
            StringBuilder sqlStatement = EMPTY_STRING;
            if (message.length() > MAX_MESSAGE_LENGTH) {
                message = new StringBuilder (message.substring(0, MAX_MESSAGE_LENGTH));
            }
            sqlStatement = new StringBuilder("insert into ").append(tableName).append(" (priority_num, ").append("facility_num, ")
                                .append("priority_facility_num, ").append("log_timestamp_num, ").append("host_name, ")
                                .append("process_name, ").append("utc_offset_desc, ").append("log_year_num, ")
                                .append("log_millisecond_text, ").append("log_format_desc, ").append("product_log_text,")
                                .append(" message_format_ind, ").append("local_name_space_text, ").append("event_message_code, ")
                                .append(" log_message_text, ").append("english_message_text ) values(").append(severity).append(",")
                                .append(facility).append(", ").append(PRI).append(", ").append(timestamp).append(", ").append("'")
                                .append(escapeSql(hostname)).append("', ").append("'").append(escapeSql(processString)).append("', ").append("'")
                                .append(escapeSql(utcOffset)).append("', ").append(Integer.parseInt(year.toString())).append(", ").append("'")
                                .append(escapeSql(millis)).append("', ").append("'").append(escapeSql(logFormat)).append("', ").append("'")
                                .append(escapeSql(logProductType)).append("', ").append(messageFormat).append(", ").append("'").append(escapeSql(nameSpace))
                                .append("', ").append("'").append(escapeSql(eventId)).append("', ").append("'").append(escapeSql(message)).append("', ")
                                .append("'").append(escapeSql(message)).append("')");
            return sqlStatement.toString();
        }
        // A database type other than NONE, ORACLE or POSTGRES yields null.
        return null;
    }

    /**
       * Escape a value for use inside a single-quoted SQL string literal.
       * @param value
       * @return the value with single quotes doubled
       */
    private static String escapeSql (CharSequence value) {
        // For example, it's becomes it''s. Only single quotes are changed.
        return value.toString().replace("'", "''");
    }

    // Variables and methods required for log4j Layout API
    public void activateOptions() {
        LogLog.debug("FileLayout.activateOptions()"); //$NON-NLS-1$
    }

    /**
     * Returning false tells log4j that this layout renders the throwable itself, through the
     * Throwable option.
     */
    public boolean ignoresThrowable() {
        return false;
    }

    // The integration with log4j requires that the StandardFormatter set its values directly.
    // This is done using the log4j configuration file.
    //
    //   name                    Type       Default
    //   Throwable               Boolean    false
    //   LocalizedMessage        Boolean    false
    //   Facility                int        1
    //   JdoOverwrite            Custom JDO* none
    //   DisplayPathOnDebug      Boolean    false
    //   OverwriteSyslogSeverity Boolean    false
    //
    // * Custom JDO class (based on LogRecordJDO) may have special code to overwrite defaults with business logic

    /**
       * Extract the millis from the timestamp -- formated per syslog spec.
       * @param timestamp
       * @return a string formated for syslog
       */
    private StringBuilder getMillis (long timestamp) {
        StringBuilder millis = new StringBuilder(Long.toString(timestamp));
        // The length minus three is the start of the last three digits.
        int length = millis.length();
        // Keeps the last three digits of epoch milliseconds, so 1700000000123 gives "123". The
        // timestamp needs at least three digits.
        millis = new StringBuilder (millis.substring(length-MAX_MILLIS_LENGTH, length));

        return millis;
    }

    /**
       * Compute the UTC offset string of the virtual machine's default time zone.
       * If the time zone is null, then return null.
       * @param timeZone
       * @return The time zone formated in the RFC 3339 UTC offset.
       */
    private StringBuilder convertTimeZoneToUtcOffset (TimeZone timeZone) {
        String sign = ""; // either '+' or '-'
        String strHour = "";
        String strMinute = "";

        if (timeZone == null) {
            return null; // no time zone given
        }

        // get time zone of the current virtual machine.
        // compute the difference in seconds from UTC
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date());

        // Offset in milliseconds at local midnight of today, including any daylight saving in
        // force then, divided down to seconds. For example, -18000 gives "-05:00" and 19800 gives
        // "+05:30".
        int offset = SimpleTimeZone.getDefault().getOffset(GregorianCalendar.AD, gc.get(GregorianCalendar.YEAR),
                                                           gc.get(GregorianCalendar.MONTH), gc.get(GregorianCalendar.DATE),
                                                           gc.get(GregorianCalendar.DAY_OF_WEEK), 0) / 1000;

        //look for sign
        if (offset < 0) {
            sign = "-";
            offset = offset * -1;
        } else {
            sign = "+";
        }

        // compute the hour and minute component of the time in seconds
        int hour = offset / 3600;
        strHour = Integer.toString(hour);

        int minute = (offset - (hour*3600))/60;
        strMinute = Integer.toString(minute);
        // values below 10 are padded with a leading zero
        if (hour < 10) {
            strHour = "0"+strHour;
        }

        if (minute < 10) {
            strMinute = "0"+strMinute;
        }

        return new StringBuilder(sign+strHour+":"+strMinute);
    }

    /**
       * Replace spaces in a string with underscores.
       * @param aString
       * @return the string with spaces replaced
       */
    private String removeWhiteSpace (String aString) {
        if (aString == null) {
            return null;
        } else {
            return aString.replace(' ', '_');
        }
    }

    /**
       * Given a string -- truncate the string ending on the first non-alphanumeric character.
       * @param aString
       * @return a string truncated on a non-alphanumeric character
       */
    private String truncateAtNonAlphaCharacter (String aString) {
        if (aString == null) {
            return null;
        }

        int index = 0;
        for ( ; index < aString.length(); index++) {
            char ch = aString.charAt(index);
            if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') ) {
                break;
            }
        }
        // Returns the whole string when every character is alphanumeric, and "" when the first one
        // is not.
        return aString.substring(0,index);
    }

    /**
       * Check if a host name is valid
       * @param hostname
       * @return true if a hostname is valid, false if there is an error in the hostname
       */
    private boolean validateHostname (StringBuilder hostname) {
        // Null and empty are both treated as missing, so the caller substitutes the default.
        if (hostname == null) {
            return false;
        }

        if (hostname.length() == 0) {
            return false;
        }

        return true;
    }

    /**
       * Check if a processname is valid
       * @param processName
       * @return true if processName is valid, false if there is an error
       */
    private boolean validateProcessName (StringBuilder processName) {
        if (processName == null) {
            return false;
        }

        if (processName.length() == 0) {
            return false;
        }

        return true;
    }

    /**
       * Check if a process id is valid
       * @param processId
       * @return true if processId is valid, false if there is an error.
       */
    private boolean validateProcessID (StringBuilder processId) {
        // Process id is optional, so returning false here drops the id rather than substituting a
        // default.
        if (processId == null) {
            return false;
        }

        if (processId.length() == 0) {
            return false;
        }

        return true;
    }

    /**
       * Set up the log product type. If the part after the last dot consists of alphanumeric characters or '-' the string is kept,
       * otherwise the string is replaced by the class name of the logging program.
       * @param productType
       * @return the updated log product type
       */
    private StringBuilder updateLogProductType (String productType, String loggingProgramName) {
        productType = removeWhiteSpace (productType);

        // A null or empty product type, or one with no dot, falls back to the caller's class name.
        if (productType == null || productType.length() == 0 || productType.indexOf(".") == -1) {
            return new StringBuilder(loggingProgramName);
        }

        // check the last dot is followed by alphabets, digits or '-'
        int lastIndex = productType.lastIndexOf('.');
        // The last segment may hold only letters, digits and '-'. Spaces were already turned into
        // '_', so "com.x.my app" falls back to the class name. A trailing dot leaves an empty
        // segment, which passes.
        for (int index = lastIndex+1; index < productType.length(); index++) {
            char ch = productType.charAt(index);
            if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && ch != '-') {
                return new StringBuilder(loggingProgramName);
            }
        }

        // if product type begins with dot then prefix it with com.jaltatia
        if (productType.charAt(0) == '.') {
            // For example, ".voice" becomes "com.jaltatia.voice".
            productType = "com.jaltatia"+productType;
        }

        return new StringBuilder(productType);
    }

    /**
       * Convert an exception to a String format that is the same as what is written to the log file by stderror
       * @param childException
       * @return String representation of the childException
       */
    public static String getExceptionString(Throwable childException) {
        StringWriter sw = new StringWriter();
        // The result matches what printStackTrace writes to stderr, including causes.
        childException.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public void setThrowable(boolean throwable) {
        this.throwable = throwable;
    }

    public boolean getThrowable() {
        return throwable;
    }

    public void setLocalizedMessage(boolean localize) {
        this.localize = localize;
    }

    public boolean getLocalizedMessage() {
        return localize;
    }

    public void setOverwriteSyslogSeverity (boolean overwrite) {
        this.overwriteSyslogSeverity = overwrite;
    }

    public boolean getOverwriteSyslogSeverity() {
        return overwriteSyslogSeverity;
    }

    public void setJdoOverwrite (String jdoOverwrite) {
        this.jdoOverwrite = jdoOverwrite;
    }
    public String getJdoOverwrite () {
        return jdoOverwrite;
    }

    public void setFacility(int facility) {
        // Syslog facilities run from 0 to 23. Out-of-range values fall back to 1 instead of
        // failing configuration.
        if (facility > MAX_FACILITY || facility < MIN_FACILITY) {
            facility = FACILITY_DEFAULT;
        }
        this.facility = facility;
    }

    public int getFacility() {
        return facility;
    }

    public void setDisplayPathOnDebug(boolean displayPath) {
        this.displayPath = displayPath;
    }

    public boolean getDisplayPathOnDebug() {
        return displayPath;
    }

    /**
     * Get parameter sensitive message from the parameters.
     *
     * @param argumentList The arguments with the message
     * @return String Parameter sensitive message
     */
    public String getParameterMsg(Object[] argumentList) {
        return ParameterCoder.decodeParameters(argumentList);
    }

    // If CodedMsg class is in the classpath, this will be non-null.
    private static Class<?> codedMsgClass = null;
    static {
        try {
            // Looked up once, when the class loads. If CodedMsg is absent, codedMsgClass stays
            // null and coded messages are never recognized.
            codedMsgClass = Class.forName("com.jaltatia.coreservice.logging.CodedMsg");
        } catch (Exception ex) {
            // CodedMsg support is optional.
        }
    }
}
