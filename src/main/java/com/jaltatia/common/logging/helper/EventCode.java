package com.jaltatia.common.logging.helper;

import com.jaltatia.common.logging.client.LogLevel;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;

/**
 * Represents an event code and defines its standard.
 */
public class EventCode {

    
    /**
     * Suffix joined to the namespace to form the bundle base name, e.g. namespace "com.jaltatia"
     * gives "com.jaltatia.EventCodes". EventMsg reuses it for resource keys.
     */
    protected static final String rbName = "EventCodes";
    /**
     * Represents an EventCode
     */
    protected StringBuilder mCode = null;
    /**
     * Represents a Namespace
     */
    protected StringBuilder mNameSpace = null;
    /**
     * Represents a LogLevel of the Eventcode
     * @see LogLevel
     */
    protected Priority mLogLevel = LogLevel.FINEST;

    /**
     * Constructs an EventCode using the code and namespace.
     * @param aCode - the numeric, or simple string value that uniquely identifies the event code.
     * @param aNameSpace - a free format, character string, provider-unique identification of a namespace used to interpret event code.
     * @throws NullPointerException - if @code or @namespace is a null value.
     * @throws IllegalArgumentException - if @code is larger than 32 in string length.
     */
    public EventCode(String aCode, String aNameSpace) {

        if (aCode == null) {
            throw new NullPointerException("A null Message Code argument is invalid.");
        }

        if (aNameSpace == null) {
            throw new NullPointerException("A null NameSpace argument is invalid.");
        }

        // Only the code length is bounded. An empty code or namespace passes, and the namespace
        // has no length limit.
        if (aCode.length() > 32) {
            throw new IllegalArgumentException("The maximum Message Code size is 32 characters.");
        }

        mLogLevel = LogLevel.FINEST;
        mCode = new StringBuilder(aCode);
        mNameSpace = new StringBuilder(aNameSpace);
    }

    /**
     * Constructs an EventCode using the code, namespace and a logging priority level.
     * @param aCode - the numeric, or simple string value that uniquely identifies the event code.
     * @param aNameSpace - a free format, character string, provider-unique identification of a namespace used to interpret event code.
     * @throws NullPointerException - if @code or @namespace is a null value.
     * @throws IllegalArgumentException - if @code is larger than 32 in string length.
     * @see LogLevel
     */
    public EventCode(String aCode, String aNameSpace, Priority aLogLevel) {

        if (aCode == null) {
            throw new NullPointerException("A null Message Code argument is invalid.");
        }

        if (aNameSpace == null) {
            throw new NullPointerException("A null NameSpace argument is invalid.");
        }

        if (aCode.length() > 32) {
            throw new IllegalArgumentException("The maximum Message Code size is 32 characters.");
        }

        // A null level falls back to FINEST, so construction never leaves the level null.
        if (aLogLevel == null) {
            mLogLevel = LogLevel.FINEST;
        } else {
            mLogLevel = aLogLevel;
        }

        mCode = new StringBuilder(aCode);
        mNameSpace = new StringBuilder(aNameSpace);
    }

    /**
     * Gets the logging priority level of the event code.
     * @return - Eventcode's log level.
     * @see LogLevel
     */
    public Priority getLogLevel() {
        return mLogLevel;
    }

    /**
     * Sets the logging priority level of the event code.
     * @param aLogLevel - the LogLevel to set to the EventCode
     * @see LogLevel
     */
    public void setLogLevel(Level aLogLevel) {
        mLogLevel = aLogLevel;
    }

    /**
     *  Gets the event code.
     * @return - The EventCode
     */
    public String getCode() {
        return mCode.toString();
    }

    /**
     * Gets the namespace of the event code.
     * @return - the Namespace
     */
    public String getNameSpace() {
        return mNameSpace.toString();
    }

    /**
     * Overrides java.lang.Object, checks for equality
     */
    @Override
    public boolean equals(Object aCode) {
        if (aCode == null || !(aCode instanceof EventCode)) {
            return false;
        }

        EventCode code = (EventCode) aCode;
        // Two codes with the same code and namespace but different levels are not equal.
        return code.mCode.toString().equals(mCode.toString()) && code.mLogLevel.equals(mLogLevel)
                && code.mNameSpace.toString().equals(mNameSpace.toString());
    }

    /**
     * Agrees with equals: levels are compared by their number, so DEBUG and FINE give the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mCode.toString(), mLogLevel.toInt(), mNameSpace.toString());
    }

    /**
     * get message from the resource bundle to a log event using the namespace
     * @return - String of Eventcode Message
     */
    protected String getEventMsgString() throws Exception {

        // Looks up the message text keyed by the code. The classpath bundle is tried first; only a
        // MissingResourceException from it falls back to the locale-specific file under the
        // JALTATIA_LOG directory.
        StringBuilder baseName = new StringBuilder(mNameSpace).append(".").append(rbName);

        StringBuilder message = new StringBuilder("");

        ResourceBundle rBundle = null;

        try {
            FileInputStream resourceBundleInputStream = null;

            try {
                ResourceBundleLoader rbloader = new ResourceBundleLoader();
                rBundle = rbloader.load(baseName.toString());
            } catch (MissingResourceException e) {
                PluginResource pluginResource = new PluginResource();
                resourceBundleInputStream = pluginResource.getPropertiesFile(Locale.getDefault().toString(),
                        mNameSpace.toString());

				if (resourceBundleInputStream != null) {
					try {
						rBundle = new PropertyResourceBundle(resourceBundleInputStream);
					} finally {
						resourceBundleInputStream.close();
					}
				}
			}

            // If neither source produced a bundle, rBundle is null here. That, a missing key or
            // any other failure ends in the catch below, which reports the code in a plain
            // Exception.
            message = new StringBuilder(rBundle.getString(mCode.toString()));
        } catch (Exception e) {
            LogLog.error("Cannot find message for EventCode=" + mCode);
            // EventMsg.getDecodedMsg relies on this exception to switch to the parameter-only
            // message.
            throw new Exception("Cannot find message for EventCode=" + mCode);
        }
        return message.toString();
    }

    /**
     * Gets the event code.
     * @return -  the event code
     */
    public String toString() {
        return mCode.toString();
    }

}
