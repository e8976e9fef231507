/*
 * Turns java.util.logging records into text in one of three shapes: a syslog-style line, an Oracle
 * insert statement or a PostgreSQL insert statement. format reads the clock for the date fields,
 * then looks up a LogRecordJDO by logger name through CommonLogManager; when one exists it
 * supplies severity, host, process, time zone, product type, message and database type. Each value
 * is cleaned by the private helpers and falls back to a shared static default when it fails their
 * checks. The record's database type then picks the output shape. Flags set through the setters
 * (stack trace, localized message, class-path prefix, facility) steer each later call, and format
 * is synchronized so one instance can serve several threads.
 */
package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.common.logging.helper.LogRecordJDO;
import com.jaltatia.common.logging.helper.ParameterCoder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import org.apache.log4j.helpers.LogLog;

/**
 * Formats log records as syslog lines, or as SQL insert statements when the
 * log record targets a database.
 */
public class JbossLoggingFormatter
    extends Formatter
{

    /**
     * Number of trailing digits kept from the epoch-millisecond timestamp, which is the
     * millisecond within the current second.
     */
    private static final int MAX_MILLIS_LENGTH = 3;

    /**
     * The defaults below are static builders shared by every call, so format only ever replaces
     * them and never appends to them.
     */
    private static final StringBuilder HOSTNAME_DEFAULT = new StringBuilder( "noHostName" );
    private static final StringBuilder LOG_FORMAT_DEFAULT = new StringBuilder( "1" );
    private static final StringBuilder PROCESS_NAME_DEFAULT = new StringBuilder( "noProcessName" );
    /**
     * A null process ID means the process name is written without a "[pid]" suffix.
     */
    private static final StringBuilder PROCESS_ID_DEFAULT = null;
    /**
     * Written when the record has no time zone or the offset comes back empty.
     */
    private static final StringBuilder UTC_OFFSET_DEFAULT =  new StringBuilder( "-NoSet" );
    private static final StringBuilder YEAR_DEFAULT = new StringBuilder( "0000" );
    private static final StringBuilder MILLIS_DEFAULT = new StringBuilder( "000" );
    private static final StringBuilder LOG_PRODUCT_TYPE_DEFAULT = new StringBuilder( "noProductType" );
    private static final StringBuilder EVENT_ID_DEFAULT = new StringBuilder( "" );

	  /**
	   * Shared empty placeholder; like the defaults, it must never be appended to.
	   */
	  private static final StringBuilder EMPTY_STRING = new StringBuilder();
    private static final StringBuilder SEPARATOR = new StringBuilder( " " );
    private static final StringBuilder MARKER = new StringBuilder( "|" );

    /**
     * Syslog facility, kept in the range 0 to 23 by setFacility and combined with severity into
     * PRI on every format call.
     */
    private int facility = FACILITY_DEFAULT;

    private static final int PRI_DEFAULT = 15;
    private static final int SEVERITY_DEFAULT = 7;
    private static final int FACILITY_DEFAULT = 1;
    private static final int MAX_FACILITY = 23;
    private static final int MIN_FACILITY = 0;
    private static final int MAX_SEVERITY = 7;
    private static final int MIN_SEVERITY = 0;

    // Maximum length of the message stored in the database.
    private static final int MAX_MESSAGE_LENGTH = 2000;

    /**
     * Option flag to modify whether to display the complete stack trace.
     * Default is false.
     */
    private boolean throwable = false;

    /**
     * Option flag to display the message in the current regions language.
     * Default to false to retain original intent of syslog.
     */
    private boolean localize = false;

    /**
     * Option flag to display the fully qualified path of the class in the message.
     * Default to false.
     */
    private boolean displayPath = false;

    /**
     * Option to set what value the this application will override the setting being sent in.
     */
    private boolean overwriteSyslogSeverity = false;

    private String jdoOverwrite = null;

    // ----------------------------------------------------------------------------------------------------
    // Create log record
    // ----------------------------------------------------------------------------------------------------

    public synchronized String format( LogRecord event )
    {

        // needed fields for log string
        int severity = SEVERITY_DEFAULT;
        // format fills these fields with defaults, overrides them from the clock, the event and
        // the registered LogRecordJDO, and then assembles them according to the database type; PRI
        // stays 8*1+7 = 15 unless a severity or facility changes it.
        int PRI = PRI_DEFAULT;
        StringBuilder dateString = EMPTY_STRING;
        StringBuilder hostname = HOSTNAME_DEFAULT;
        StringBuilder processName = PROCESS_NAME_DEFAULT;
        StringBuilder processId = PROCESS_ID_DEFAULT;
        StringBuilder utcOffset = UTC_OFFSET_DEFAULT;
        StringBuilder year = YEAR_DEFAULT;
        StringBuilder millis = MILLIS_DEFAULT;
        StringBuilder logProductType = LOG_PRODUCT_TYPE_DEFAULT;
        StringBuilder logFormat = EMPTY_STRING;
      	StringBuilder eventId = EVENT_ID_DEFAULT;
        StringBuilder message = EMPTY_STRING;
		    StringBuilder finalMessage = EMPTY_STRING;
		    LogRecordJDO.Database database = LogRecordJDO.Database.NONE;
        // Process name, plus "[pid]" when a valid process ID is known; this is what follows the
        // hostname in the syslog line.
        StringBuilder processString = PROCESS_NAME_DEFAULT;
        StringBuilder nameSpace = EMPTY_STRING;
		    // Payload prefix written after the "|" marker: the message format number, followed by
		    // namespace and event code for coded messages.
		    StringBuilder addToPayLoad = EMPTY_STRING;
        // The source class name is used with displayPath and as the product type fallback; an
        // event without one takes the default product type.
        StringBuilder loggingProgramName = new StringBuilder( event.getSourceClassName() != null ? event.getSourceClassName() : LOG_PRODUCT_TYPE_DEFAULT.toString() );
        // Table that both insert statements target.
        StringBuilder tableName = new StringBuilder( "LOG_STORE" );
        // 0 for a plain text message, 1 for a localized decoded event message, 2 for an event
        // message in parameter form.
        int messageFormat = 0;

        StringBuilder stackTrace = null;

        // The trace is captured up front but added to the message only when the throwable flag is
        // set.
        if ( event.getThrown() != null )
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );

            event.getThrown().printStackTrace(pw);
            pw.flush();
            pw.close();

            if ( sw.toString() != null )
            {
                stackTrace = new StringBuilder( sw.toString() );
            }
        }


        boolean isCodedMsg = false;

        // Log format version written into every output.
        logFormat = LOG_FORMAT_DEFAULT;

        /*
         * The date handling below builds the date in the syslog format "Mmm dd hh:mm:ss",
         * with a leading space instead of a leading zero in the day.
         */
        Date date = new Date();

        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so tokens 2, 3, 4 and 6 are
        // month, day, time and year; the weekday and zone tokens are skipped.
        StringBuilder month = null, day = null, time = null;
        StringTokenizer st =  new StringTokenizer( date.toString(), " " );
        int tokenCount = 0;
        while ( st.hasMoreTokens() )
        {
            tokenCount++;
            String token = st.nextToken();
            switch ( tokenCount)
            {
                case 2:
                    month = new StringBuilder( token );
                    break;
                case 3:
                    // A day token such as "05" becomes " 5", the space-padded day that syslog
                    // dates use.
                    if ( token.charAt(0) == '0')
                    {
                        day = new StringBuilder( " " ).append( token.charAt( 1 ));
                    }
                    else
                    {
                        day = new StringBuilder( token );
                    }
                    break;
                case 4:
                    time = new StringBuilder( token );
                    break;
                case 6:
                    year = new StringBuilder( token );
                    break;
            }
        }
        // Builds "Mmm dd hh:mm:ss" from the pieces above; the time is the clock's at format time,
        // not the event's.
        dateString = new StringBuilder( month).append( " " ).append( day ).append( " " ).append( time );

        // Taken from the same Date object, so the millisecond and timestamp columns agree with the
        // date string.
        long timestamp = date.getTime();
        millis = getMillis( timestamp );

        // check to see if it is a formated message
        Object messageObject = event.getMessage();
        // Without a registered record for this logger name, only the event's own message and the
        // defaults are used.
        LogRecordJDO aLogRecord = CommonLogManager.getLogRecordJDO( event.getLoggerName() );

        if ( aLogRecord != null )
        {
            severity = aLogRecord.getSeverity();

            // Severities outside 0 to 7 fall back to 7, so PRI stays a valid syslog priority.
            if ( severity > MAX_SEVERITY || severity < MIN_SEVERITY )
            {
                severity = SEVERITY_DEFAULT;
            }

            // For example, facility 1 and severity 3 give PRI 8*1+3 = 11.
            PRI = ( 8*facility + severity );

            // check the standard syslog fields
            if ( aLogRecord.getHostname() != null )
            {
                // Spaces in the hostname become underscores so the hostname stays a single
                // space-separated field.
                hostname = new StringBuilder( removeWhiteSpace( aLogRecord.getHostname() ) );
            }

            // A hostname that is empty after cleaning falls back to the default.
            if ( ! validateHostname( hostname ) )
            {
                hostname = HOSTNAME_DEFAULT;
            }

            if ( aLogRecord.getProcessName() != null )
            {
                // Only the leading run of ASCII letters and digits is kept; a name that starts
                // with any other character becomes empty and then fails validation.
                processName = new StringBuilder( truncateAtNonAlphaCharacter( aLogRecord.getProcessName() ) );
            }

            if ( ! validateProcessName( processName ) )
            {
                processName = PROCESS_NAME_DEFAULT;
            }

            if ( aLogRecord.getProcessId() != null )
            {
                // Spaces in the process ID become underscores, keeping it a single field.
                processId = new StringBuilder( removeWhiteSpace( aLogRecord.getProcessId() ) );
            }

            if ( ! validateProcessID( processId ) )
            {
                processId = PROCESS_ID_DEFAULT;
            }

            // Identity comparison with the null default, which is true only when no valid process
            // ID was found.
            if ( processId == PROCESS_ID_DEFAULT )
            {
                // No copy is made here because nothing is appended to processString on this path.
                processString = processName;
            }
            else
            {
                // A fresh builder keeps the shared default from being changed; for example, name
                // "worker" and ID "42" give "worker[42]".
                processString = new StringBuilder( processName );
                processString.append( "[" + processId + "]" );
            }

            TimeZone timeZone = aLogRecord.getTimeZone();
            // A null time zone yields null here and so the "-NoSet" default.
            utcOffset = convertTimeZoneToUtcOffset( timeZone );

            if ( utcOffset == null || utcOffset.length() == 0 )
            {
                utcOffset = UTC_OFFSET_DEFAULT;
            }

            // check the standard syslog fields
            logProductType = updateLogProductType( aLogRecord.getLogProductType(), loggingProgramName.toString() );

            // Before this, the product type was cleaned, with the source class name as fallback,
            // by updateLogProductType.
            Object logMessage = aLogRecord.getLogMessage();

            if ( logMessage instanceof EventMsg )
            {
                //It is coded message
                if ( logMessage != null )
                {
                    // Event code and namespace fill the payload prefix and the event columns of
                    // the insert statements.
                    eventId = new StringBuilder( ((EventMsg) logMessage).getEventCode().getCode() );
                    nameSpace = new StringBuilder( ((EventMsg) logMessage).getEventCode().getNameSpace() );
                    if ( localize )
                    {
                        // With localize set, the decoded message text is used and the format
                        // number is 1; otherwise it is the parameter form with number 2.
                        messageFormat = 1;
                        message = new StringBuilder( ((EventMsg) logMessage).getDecodedMsg() );
                    }
                    else
                    {
                        messageFormat = 2;
                        message = new StringBuilder( ((EventMsg) logMessage).getParameterMsg() );
                    }
                    // For example, format 2 with namespace "ns" and code "E1" gives the payload "2
                    // ns E1".
                    addToPayLoad = new StringBuilder( messageFormat + "" );
                    addToPayLoad.append(  SEPARATOR ).append( nameSpace  ).append( SEPARATOR ).append( eventId );
                }
                else
                {
                    messageFormat = 0;
                    message = new StringBuilder("");
                    addToPayLoad = new StringBuilder( messageFormat + "" );
                    LogLog.debug( "null EventMsg object was recieved by StandardFormatter" );
                    if ( displayPath )
                    {
                        message = new StringBuilder( loggingProgramName.toString() + SEPARATOR + message.toString() );
                    }
                }
            }
            else if ( logMessage instanceof String )
            {
                messageFormat = 0;
                addToPayLoad = new StringBuilder( messageFormat + "" );
                // Plain text messages are written with format 0 and no namespace or event code.
                message = new StringBuilder( logMessage.toString() );

                // An empty message in the record falls back to the event's own message text, if it has one.
                if ( message.toString().equalsIgnoreCase( "" ) && messageObject != null )
                {
                    message = new StringBuilder( messageObject.toString() );
                }

                if ( displayPath )
                {
                    // With displayPath set, the source class name is written in front of the
                    // message.
                    message = new StringBuilder( loggingProgramName.toString() + SEPARATOR + message.toString() );
                }
            }
            else
            {
                // A message object of any other type is written as an empty message with format 0.
                messageFormat = 0;
                message = new StringBuilder("");
                addToPayLoad = new StringBuilder(messageFormat + "");
                LogLog.debug("logMessage was unrecognizable in StandardFormatter");
                if ( displayPath )
                {
                    message = new StringBuilder( loggingProgramName.toString() + SEPARATOR + message.toString() );
                }
            }

            // Decides below whether a syslog line or an insert statement is produced.
            database = aLogRecord.getDatabaseType();

        }
        else // end if ( aLogRecord != null )
        {
            // Without a record the severity stays 7, so PRI depends only on the configured
            // facility.
            PRI = ( 8*facility + severity );
            messageFormat = 0;
            if (messageObject != null)
            {
                // The event's raw message is used as is; no parameter substitution is done here.
                message = new StringBuilder( messageObject.toString() );
            }
            else
            {
                message = new StringBuilder("");
            }

            addToPayLoad = new StringBuilder( messageFormat + "");
            LogLog.debug( "messageObject was not a LogRecordJDO type in StandardFormatter" );
            if ( displayPath )
            {
                message = new StringBuilder( loggingProgramName.toString() + SEPARATOR + message.toString() );
            }
        }

        if ( throwable )
        {
           if ( null != stackTrace )
           {
              // The trace goes after a ">" and a line break, each line of the first trace line
              // prefixed by "- ", and is closed by an end marker line.
              message.append( ">" );
              message.append( System.getProperty("line.separator") ).append("- ").append( stackTrace );
              message.append( System.getProperty("line.separator") ).append("=== End of Stack Trace ===");
           }
        } // end if throwable

        // Round-trip the message through its UTF-8 bytes.
        try
        {
            // Encodes the message as UTF-8 and decodes it again into a new builder.
            String utf8String = new String( message.toString().getBytes( "UTF-8" ), "UTF-8" );
            message = new StringBuilder( utf8String );
        }
        catch ( UnsupportedEncodingException uee )
        {
            LogLog.debug( "Log Message could not be converted to UTF-8 in StandardFormatter" );
        }

          if ( database == LogRecordJDO.Database.NONE )
          {
            // Example shape: "<15>Mmm dd hh:mm:ss host proc[1]: +01:00 yyyy 123 1 product | 0
            // text", followed by the platform line separator.
            finalMessage = new StringBuilder( "<").append(PRI).append(">" ).append( dateString ).append( SEPARATOR ).append( hostname ).append( SEPARATOR ).
                append( processString ).append(":" ).append( SEPARATOR ).append( utcOffset ).append( SEPARATOR ).append( year ).append( SEPARATOR ).
                append( millis ).append( SEPARATOR ).append( logFormat ).append( SEPARATOR ).append( logProductType ).append( SEPARATOR ).append( MARKER ).
                append( SEPARATOR ).append( addToPayLoad.toString() ).append( SEPARATOR ).append( message );

            return finalMessage.toString() + System.getProperty( "line.separator" );
          }
          else if ( database == LogRecordJDO.Database.ORACLE )
          {
            // The message is cut to 2000 characters before it is escaped, so quote doubling
            // happens only on the kept part.
            StringBuilder sqlStatement = EMPTY_STRING;
            // truncate the message to the length that can be stored
            if ( message.length() > MAX_MESSAGE_LENGTH )
            {
              message = new StringBuilder( message.substring(0, MAX_MESSAGE_LENGTH) );
            }
            // Severity, facility, PRI, timestamp, year and message format are written as unquoted
            // numbers; text values go in single quotes, and the message fills both the log and
            // English text columns.
            sqlStatement = new StringBuilder( "insert into " ).append(tableName).
              append( " (PRIORITY_NUM, FACILITY_NUM, PRIORITY_FACILITY_NUM, LOG_TIMESTAMP_NUM, HOST_NAME, PROCESS_NAME, " ).
              append( "UTC_OFFSET_DESC, LOG_YEAR_NUM, LOG_MILLISECOND_TEXT, LOG_FORMAT_DESC, PRODUCT_LOG_TEXT," ).
              append( " MESSAGE_FORMAT_IND, LOCAL_NAME_SPACE_TEXT, EVENT_MESSAGE_CODE, " ).
              append( " LOG_MESSAGE_TEXT, ENGLISH_MESSAGE_TEXT) values") .append("(").append( severity ).append( "," ).
              append( facility ).append( "," ).append( PRI ).append( ", " ).append( timestamp ).append( ", " ).append(  "'" ).
              append( escapeSqlLiteral( hostname ) ).append(  "', " ).append( "'" ).append( escapeSqlLiteral( processString ) ).append( "', " ).append( "'" ).
              append( utcOffset ).append(  "', " ).append(  Integer.parseInt( year.toString() ) ).append(  ", " ).append( "'" ).
              append( millis ).append(  "', " ).append( "'" ).append( logFormat ).append(  "', " ).append( "'" ).
              append( escapeSqlLiteral( logProductType ) ).append(  "', " ).append(  messageFormat ).append(  ", " ).append( "'" ).
              append( escapeSqlLiteral( nameSpace ) ).append(  "', " ).append( "'" ).append( escapeSqlLiteral( eventId ) ).append(  "', " ).append( "'" ).
              append( escapeSqlLiteral( message ) ).append(  "', " ).append( "'" ).append( escapeSqlLiteral( message ) ).append(  "')" );

              // Oracle statements carry no trailing line separator.
              return sqlStatement.toString();
          }
          else if ( database == LogRecordJDO.Database.POSTGRES )
          {
            StringBuilder sqlStatement = EMPTY_STRING;
            // Same 2000-character cut as the Oracle branch.
            if ( message.length() > MAX_MESSAGE_LENGTH )
            {
              message = new StringBuilder( message.substring(0, MAX_MESSAGE_LENGTH) );
            }
            // Same values and order as the Oracle statement, with lower-case column names.
            sqlStatement = new StringBuilder( "insert into " ).append(tableName).
              append( " (priority_num, facility_num, priority_facility_num, log_timestamp_num, host_name, process_name, " ).
              append( "utc_offset_desc, log_year_num, log_millisecond_text, log_format_desc, product_log_text,"  ).
              append( " message_format_ind, local_name_space_text, event_message_code, " ).
              append( " log_message_text, english_message_text ) values" ).append( "(" ).append( severity ).append( "," ).
              append( facility ).append( ", " ).append( PRI ).append( ", " ).append( timestamp ).append( ", " ).append(  "'" ).
              append( escapeSqlLiteral( hostname ) ).append(  "', " ).append( "'" ).append( escapeSqlLiteral( processString ) ).append(  "', " ).append( "'" ).
              append( utcOffset ).append(  "', " ).append(  Integer.parseInt( year.toString() ) ).append(  ", " ).append( "'" ).
              append( millis ).append(  "', " ).append( "'" ).append( logFormat ).append(  "', " ).append( "'" ).
              append( escapeSqlLiteral( logProductType ) ).append(  "', " ).append(  messageFormat ).append(  ", " ).append( "'" ).
              append( escapeSqlLiteral( nameSpace ) ).append(  "', " ).append( "'" ).append( escapeSqlLiteral( eventId ) ).append(  "', " ).append( "'" ).
              append( escapeSqlLiteral( message ) ).append(  "', " ).append( "'" ).append( escapeSqlLiteral( message ) ).append(  "')" );

              return sqlStatement.toString();
          }

        // Any database type other than NONE, ORACLE or POSTGRES yields null.
        return null;
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     */
    private String escapeSqlLiteral( Object aValue )
    {
        // String.valueOf turns a null value into "null"; for example, "it's" becomes "it''s".
        return String.valueOf( aValue ).replace( "'", "''" );
    }

    public void activateOptions()
    {
        // Only writes a debug line; format reads its options directly from the fields.
        LogLog.debug("FileLayout.activateOptions()");
    }

    /**
     * Always returns false.
     */
    public boolean ignoresThrowable()
    {
        return false;
    }

    /**
     * Returns the last three digits of the given timestamp.
     */
    private StringBuilder getMillis( long timestamp )
    {
        // Keeps the last three digits of the epoch millisecond count; for example, 1700000000123
        // gives "123".
        StringBuilder millis = new StringBuilder( Long.toString( timestamp ) );
        int length = millis.length();
        millis = new StringBuilder( millis.substring( length-MAX_MILLIS_LENGTH, length ) );

        return  millis;
    }

    /**
     * Returns the zone's offset as "+hh:mm" or "-hh:mm", or null when no zone is given.
     */
    private StringBuilder convertTimeZoneToUtcOffset( TimeZone aTimeZone )
    {
        String sign = "";
        String strHour = "";
        String strMinute = "";

        if ( aTimeZone == null )
        {
            return null;
        }

        // The calendar is in the JVM default zone, so year, month and day are today's local date;
        // its 0-based month matches what TimeZone.getOffset expects.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime( new Date() );

        // Offset at midnight of today's date in the given zone, in seconds; the time of day is 0 ms.
        int offset = aTimeZone.getOffset( GregorianCalendar.AD, gc.get( Calendar.YEAR ), gc.get( Calendar.MONTH ),
                gc.get( Calendar.DAY_OF_MONTH ), gc.get( Calendar.DAY_OF_WEEK ), 0 )/1000;

        // The sign is split off so hour and minute are computed from a positive number.
        if ( offset < 0 )
        {
            sign = "-";
            offset = offset * -1;
        }
        else
        {
            sign = "+";
        }

        // For example, an offset of -19800 seconds becomes 19800, then hour 5 and minute
        // (19800-18000)/60 = 30, giving "-05:30".
        int hour = offset / 3600;
        strHour = Integer.toString( hour );


        int minute = (offset - (hour*3600))/60;
        strMinute = Integer.toString( minute );

        // Both parts are padded to two digits, so 1 hour 0 minutes is written "01:00".
        if (hour < 10)
        {
            strHour = "0" + strHour;
        }

        if ( minute < 10)
        {
            strMinute = "0" + strMinute;
        }

        return new StringBuilder( sign + strHour + ":" + strMinute );
    }

    /**
     * Replaces every space character in the given string with an underscore.
     *
     * ** NOTE ** Only the ASCII space character is replaced; other white-space characters are left as they are.
     */
    private String removeWhiteSpace( String aString )
    {
        if ( aString == null )
        {
            return null;
        }

        return aString.replace( ' ', '_' );
    }

    private String truncateAtNonAlphaCharacter( String aString )
    {
        if ( aString == null )
        {
            return null;
        }

        char currChar;
        int i;

        // Stops at the first character that is not an ASCII letter or digit, leaving i at that
        // index or at the length.
        for ( i = 0; i < aString.length(); i++ )
        {
            //ASCII ranges are used to check for letters and digits.
            currChar =  aString.charAt( i );
            if ( ( currChar < 97 || currChar > 122 ) &&
                    ( currChar < 65 || currChar > 90 ) &&
                    ( currChar < 48 || currChar > 57 )   )
            { //If the character not a lowercase letter, uppercase letter or a number then exit.
                break;
            }
        }

        // For example, "my-app 2" gives "my" and "-x" gives "".
        return aString.substring( 0 , i ); //To accept more characters, e.g. underscore ('_', or 0x5f),
        // the check in the if statement above would have to be extended.
    }

	//Validation of the main syslog fields.

    private boolean validateHostname( StringBuilder aHostname )
    {
        // Accepts any non-empty hostname; its content is not checked.
        if ( aHostname == null )
        {
            return false;
        }
        if ( aHostname.length() == 0 )
        {
            return false;
        }

        return true;
    }

    /**
     * Accepts any non-empty process name; format has already cut it to letters and digits.
     */
    private boolean validateProcessName( StringBuilder aProcessName )
    {
        if ( aProcessName == null )
        {
            return false;
        }
        if ( aProcessName.length() == 0 )
        {
            return false;
        }

        return true;
    }

    /**
     * Accepts any non-empty ID; no digits are required.
     */
    private boolean validateProcessID( StringBuilder aProcessID )
    {
        if ( aProcessID == null )
        {
            return false;
        }
        if ( aProcessID.length() == 0 )
        {
            return false;
        }

        return true;
    }

    /**
     * Returns the cleaned product type, or the logging program name when the type is null, empty,
     * has no dot, or has a character other than a letter, digit or hyphen after its last dot.
     */
    private StringBuilder updateLogProductType( String aProductType, String theLoggingProgramName )
    {
        // Spaces are not allowed in the product type, they are replaced by underscores.
        aProductType = removeWhiteSpace( aProductType );

        if ( aProductType == null || aProductType.length() ==0 || aProductType.indexOf(".") == -1 )
        {
          return new StringBuilder( theLoggingProgramName );
        }
        else
        { //The last part of the name after the final '.' may only contain letters, digits and hyphens;
          // otherwise the logging program name is used instead.
            int i;
            char currChar;

            // Only the part after the last dot is checked; for example, "a.b.svc-1" passes,
            // "a.b_c.x_y" fails on the underscore, and a type ending in "." passes with nothing to
            // check.
            for ( i = aProductType.lastIndexOf( '.' ) + 1; i < aProductType.length(); i++ )
            {
                //ASCII ranges are used to check for letters and digits.
                currChar =  aProductType.charAt( i );
                //If the character not a lowercase letter, uppercase letter, a number or a hyphen then exit.
                if ( ( currChar < 97 || currChar > 122 ) &&
                        ( currChar < 65 || currChar > 90 ) &&
                        ( currChar < 48 || currChar > 57 ) &&
                         currChar != 45  )
                {
                    return new StringBuilder( theLoggingProgramName );
                }
            }

            //A name starting with '.' gets the com.jaltatia prefix
            if( aProductType.charAt( 0 ) == '.' )
            {
                // For example, ".svc" becomes "com.jaltatia.svc".
                aProductType = "com.jaltatia" + aProductType;
            }

            return new StringBuilder( aProductType );
        }
    }

    /**
     * Gets a string representation of the stack trace for the given
     * <code>Throwable</code> object.
     *
     * @param childException An exception object
     */
    public static String getExceptionString( Throwable childException )
    {
        StringWriter sw = new StringWriter();

        // The whole trace, including any causes that printStackTrace prints, goes into one string.
        childException.printStackTrace( new PrintWriter( sw ) );

        return sw.toString();
    }

    // ----------------------------------------------------------------------------------------------------
    // Trivial setters and getters for various attributes.
    // ----------------------------------------------------------------------------------------------------

    public void setThrowable( boolean newThrowable )
    {
        throwable = newThrowable;
    }

    public boolean getThrowable()
    {
        return throwable;
    }

    public void setLocalizedMessage( boolean localizeMessage )
    {
        localize = localizeMessage;
    }

    public boolean getLocalizedMessage()
    {
        return localize;
    }

    public void setOverwriteSyslogSeverity( boolean overwriteSyslogSeverity )
    {
        this.overwriteSyslogSeverity = overwriteSyslogSeverity;
    }

    public boolean getOverwriteSyslogSeverity()
    {
        return overwriteSyslogSeverity;
    }

    public void setJdoOverwrite( String jdoOverwrite )
    {
        this.jdoOverwrite = jdoOverwrite;
    }

    public String getJdoOverwrite()
    {
        return jdoOverwrite;
    }

    /**
     * Out-of-range values do not raise an error; for example, 30 or -1 sets facility 1.
     */
    public void setFacility( int facility )
    {
        if ( facility > MAX_FACILITY || facility < MIN_FACILITY )
        {
            facility = FACILITY_DEFAULT;
        }

        this.facility = facility;
    }

    public int getFacility()
    {
        return facility;
    }

    /**
     * Controls whether format puts the source class name in front of messages that are not coded
     * event messages.
     */
    public void setDisplayPathOnDebug( boolean displayPath )
    {
        this.displayPath = displayPath;
    }

    public boolean getDisplayPathOnDebug()
    {
        return displayPath;
    }

    public String getParameterMsg( Object[] argumentList )
    {
      // Delegates to ParameterCoder; format itself does not call this method.
      return ParameterCoder.decodeParameters( argumentList );
    }

}
