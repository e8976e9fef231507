package com.jaltatia.common.logging.client;

import org.apache.log4j.Level;

/**
extends Log4j Level for the new levels FINEST, FINER and FINE
 */
public class LogLevel extends Level
{

    /**
     * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These values lie below log4j's DEBUG (10000), and FINE uses that same value. FINEST is the
	 * least severe of the three.
	 */
	public static final int FINEST_INT = 9800;
    public static final int FINER_INT = 9900;
    public static final int FINE_INT = 10000;
    static final StringBuilder FINEST_STR = new StringBuilder( "FINEST" );
    static final StringBuilder FINER_STR = new StringBuilder( "FINER" );
    static final StringBuilder FINE_STR = new StringBuilder( "FINE" );

    public static final LogLevel FINEST = new LogLevel( FINEST_INT, FINEST_STR.toString() );
    public static final LogLevel FINER = new LogLevel( FINER_INT, FINER_STR.toString() );
    public static final LogLevel FINE = new LogLevel( FINE_INT, FINE_STR.toString() );

    /**
     * Instantiate a level object with syslog equivalent 7 (debug).
     *@see Level
     *@param aLevel any integer value
     *@param aStrLevel any String
     */
    private LogLevel( int aLevel, String aStrLevel )
    {
        // All three levels map to syslog severity 7 (debug).
        super( aLevel, aStrLevel, 7 );
    }


    /**
     *Convert an String to a LogLevel, or a String (upcased) that matches the level name exactly.
     *@see Level for conventional values, or any values given
     *@param aLevelString the String to match to the LogLevel
     *@see Level#toLevel( String )
     *@return the corresponding LogLevel
     */
    public static Level toLevel( String aLevelString )
    {
        return toLevel( aLevelString, INFO );
    }


    public static Level toLevel( String aLevelString, Level aDefaultLevel )
    {
        if ( aLevelString == null )
        {
            // A null name returns the default level.
            return aDefaultLevel;
        }

        // The match ignores case; "fine" and "FINE" both give FINE.
        String upperCaseName = aLevelString.toUpperCase();
        if ( upperCaseName.equals( FINEST_STR.toString() ) )
        {
            return LogLevel.FINEST;
        }
        if ( upperCaseName.equals( FINER_STR.toString() ) )
        {
            return LogLevel.FINER;
        }
        if ( upperCaseName.equals( FINE_STR.toString() ) )
        {
            return LogLevel.FINE;
        }

        // Names other than the three new ones are handled by log4j with the given default.
        return Level.toLevel( aLevelString, aDefaultLevel );
    }


    /**
     *Convert an integer (32 bit) to a LogLevel. If the integer isn't recognized as a level, this method returns {@link org.apache.log4j.Level#INFO Level.INFO}
     *@return the corresponding LogLevel ( see {@link org.apache.log4j.Level}
     *@param aLevelInt the integer to match to LogLevel
     */
    public static Level toLevel( int aLevelInt )
    {
        return toLevel( aLevelInt, INFO );
    }


    public static Level toLevel( int aLevelInt, Level aDefaultLevel )
    {
        switch ( aLevelInt )
        {
            case FINEST_INT:
                return FINEST;
            case FINER_INT:
                return FINER;
            // 10000 is also log4j's DEBUG value, and this case is checked first, so it returns
            // FINE.
            case FINE_INT:
                return FINE;
            default:
                return Level.toLevel( aLevelInt, aDefaultLevel );
        }
    }

}
