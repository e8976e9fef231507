package com.jaltatia.common.logging.helper;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.helpers.LogLog;

/**
 * Encapsulates an immutable collection of java types or resource keys used to construct an event msg.
 */
public class EventMsg {

    protected EventCode mEventCode = null;
    /**
     * Null when built from the code alone. Otherwise the constructor leaves only ResourceKey,
     * Date, Number or String elements in it.
     */
    protected Object[] mArgumentList = null;

    /**
     * Constructs an EventMsg using the eventCode.
     * @param aCode - an event code that identifies the event.
     * @throws NullPointerException - if the Event Code aCode is null.
     * @see EventCode
     */
    public EventMsg(EventCode aCode) {
        if (aCode == null) {
            throw new NullPointerException();
        }

        mEventCode = aCode;
    }

    /**
     * Constructs an EventMsg using the eventCode and argument list.
     * @param aCode - an event code that identifies the event.
     * @param aArgument - a list of arguments that are used to progressively substitute the parameter tokens in the
     *                        Event Code hard-coded message string, to create the final message string.
     * @throws NullPointerException - if the Event Code aCode is null.
     * @see EventCode
     */
    public EventMsg(EventCode aCode, Object... aArgument) {

        if (aCode == null) {
            throw new NullPointerException();
        }

        mEventCode = aCode;
        mArgumentList = aArgument;

        for (int i = 0; i < mArgumentList.length; i++) {

            // Every other type is turned into its toString() and null into "", so later code only
            // has to handle these four types. The caller's varargs array is changed in place.
            if (!(mArgumentList[i] instanceof ResourceKey) && !(mArgumentList[i] instanceof Date)
                    && !(mArgumentList[i] instanceof Number)) {
                // It is only possible to have Number, Date, String and
                // ResourceKey, so if it is not a String here, convert it to a
                // string
                if (!(mArgumentList[i] instanceof String)) {
                    if (mArgumentList[i] != null) {
                        mArgumentList[i] = mArgumentList[i].toString();
                    } else {
                        mArgumentList[i] = "";
                    }
                }
            }
        }
    }

    /**
     * Get the value of the resourceKey from the resource bundle to a log event using the namespace
     * @param key - the specific event with the parameter tokens with a set of argument values.
     * @return - String of resourcekey value
     */
    private String getResourceKeyValue(String key) {
        // Resolves a key against the same bundle the event code uses. On any failure the key
        // itself is returned, or "" for a null key, so a missing entry still shows up in the
        // message.
        StringBuilder baseName = new StringBuilder(mEventCode.mNameSpace).append(".").append(EventCode.rbName);
        StringBuilder resourceKeyValue = new StringBuilder("");
        ResourceBundle rBundle = null;

        try {
            FileInputStream resourceBundleInputStream = null;
            try {
                ResourceBundleLoader rbloader = new ResourceBundleLoader();
                rBundle = rbloader.load(baseName.toString());
            } catch (MissingResourceException e) {
                PluginResource pluginResource = new PluginResource();
                resourceBundleInputStream = pluginResource.getPropertiesFile(Locale.getDefault().toString(),
                        mEventCode.mNameSpace.toString());

				if (resourceBundleInputStream != null) {
					try {
						rBundle = new PropertyResourceBundle(resourceBundleInputStream);
					} finally {
						resourceBundleInputStream.close();
					}
				}
			}

            // replace the key by its value
            resourceKeyValue = new StringBuilder(rBundle.getString(key));

        } catch (Exception e) {
            LogLog.error("No object can be found for the resource key= " + key);

            if (key != null) {
                resourceKeyValue = new StringBuilder(key);
            }
        }
        return resourceKeyValue.toString();
    }

    /**
     * Gets the arguments of the event code message.
     * @return - an array of event arguments.
     */
    public Object[] getArguments() {
        return mArgumentList;
    }

    /**
     * Gets the EventCode and namespace for the EventMsg.
     * @return - the EventCode for the EventMsg.
     */
    public EventCode getEventCode() {
        return mEventCode;
    }

    /**
     * Get the parameter message by using the set of argument values that should be substituted for tokens, by using
     * ParameterCoder.
     * @return - a parameter list of an event
     */
    public String getParameterMsg() {
        return ParameterCoder.decodeParameters(mArgumentList);
    }

    /**
     * Gets a fully decoded event msg by replacing the argument values in the hard-coded message string containing the
     * parameter tokens. As part of the decoding process, for arguments that support ResourceKey, the key's value is
     * substituted
     * @return a fully decoded event message
     */
    public String getDecodedMsg() {

        StringBuilder result = null;
        // Slots past the argument count stay null, so a token such as {5} with two arguments
        // prints "null".
        Object[] processedArguments = new Object[100];

        // process arguments by replacing those arguments that support
        // ResourceKey with their text equivalent

        if (mArgumentList != null) {

            for (int i = 0; i < mArgumentList.length; i++) {
                if (mArgumentList[i] instanceof ResourceKey) {
                    String key = ((ResourceKey) mArgumentList[i]).getValue();
                    processedArguments[i] = getResourceKeyValue(key);
                }

                else if (mArgumentList[i] instanceof Date) {
                    processedArguments[i] = new SimpleDateFormat("@yyyy-MM-dd/HH:mm:ss.SSS").format((Date) mArgumentList[i]);
                }

                else if (mArgumentList[i] instanceof Number) {

                    // Numbers whose text has a decimal point are rounded to the #.###E0 pattern;
                    // the others go through a Long. Both are parsed back into Numbers, so
                    // MessageFormat applies its own locale formatting to them.
                    if (mArgumentList[i].toString().contains(".")) {
                        // scientific notation with up to three fraction digits, in the locale-neutral form that Double reads
                        DecimalFormat df = new DecimalFormat();
                        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
                        df.setGroupingUsed(false);
                        df.applyPattern("#.###E0");
                        processedArguments[i] = Double.valueOf(df.format(mArgumentList[i]));
                    }

                    else {
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setGroupingUsed(false);
                        // Example: Integer 12345 formats without grouping as "12345" and becomes
                        // Long 12345.
                        try {
                            processedArguments[i] = Long.valueOf(nf.format(mArgumentList[i]));
                        } catch (NumberFormatException notALong) {
                            // NaN, infinity and integers beyond the long range are passed on as they are
                            processedArguments[i] = mArgumentList[i];
                        }
                    }
                }

                else if (mArgumentList[i] instanceof String) {
                    processedArguments[i] = mArgumentList[i];

                }

            }

        }

        else {
            // With no argument list, MessageFormat leaves tokens such as {0} in the text as
            // written.
            processedArguments = null;
        }

        // Any failure fetching the message text or formatting it yields the quoted parameter list
        // from ParameterCoder instead, so the arguments are still logged.
        try {
            result = new StringBuilder(MessageFormat.format(mEventCode.getEventMsgString(), processedArguments));
            if (result == null) {
                LogLog.error("Decoded message is null. So get parameter message instead.");
                result = new StringBuilder(getParameterMsg());
            }
        } catch (Exception e) {
            LogLog.error("Error in decoding message. So get parameter message instead.");
            result = new StringBuilder(getParameterMsg());
        }

        return result.toString();
    }

    /**
     * Decodes on every call, so each toString repeats the bundle lookup.
     */
    public String toString() {
        return getDecodedMsg();
    }

}
