package com.jaltatia.common.logging.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Encodes an EventMsg's Argument List or a List of Java Objects into a string representation that contains a set of
 * argument values that should be substituted for parameter tokens such as {0},{1},..., in the parameter list of
 * an event.
 *
 * @see EventMsg
 */
public class ParameterCoder {

    /**
     * Encodes the EventMsg's arguments or a List of Java Objects.
     * @param argumentList - the arguments to substitute for tokens
     * @return - a complete unambiguous string representation of the arguments
     */
    public static String decodeParameters(Object[] argumentList) {

        // Every element is followed by a space, so the output ends with one. For example, the
        // arguments a"b and 5 give "a\"b" 5 and a trailing space. Null elements add only the
        // space, and a null list gives "".
        String thisArgument = null;
        StringBuilder output = new StringBuilder("");
        if (argumentList != null) {
            for (int i = 0; i < argumentList.length; i++) {

                if (argumentList[i] instanceof ResourceKey) {

                    // Resource keys are written as the raw key, unquoted and unresolved.
                    output.append(((ResourceKey) argumentList[i]).getValue());
                } else if (argumentList[i] instanceof Date) {

                    output.append(new SimpleDateFormat("@yyyy-MM-dd/HH:mm:ss.SSS").format((Date) argumentList[i]));
                } else if (argumentList[i] instanceof Number) {

                    if (argumentList[i].toString().contains(".")) {
                        // scientific notation with up to three fraction digits, in the locale-neutral form that Double reads
                        DecimalFormat df = new DecimalFormat();
                        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
                        df.setGroupingUsed(false);
                        df.applyPattern("#.###E0");
                        output.append(Double.valueOf(df.format(argumentList[i])));
                    } else {
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setGroupingUsed(false);
                        try {
                            output.append(Long.valueOf(nf.format(argumentList[i])));
                        } catch (NumberFormatException notALong) {
                            // NaN, infinity and integers beyond the long range are written as they are
                            output.append(argumentList[i]);
                        }
                    }
                } else if (argumentList[i] instanceof String) {

                    thisArgument = (String) argumentList[i];
                    // escape the escape character
                    thisArgument = thisArgument.replace("\\", "\\\\");

                    // escape double-quotes
                    thisArgument = thisArgument.replace("\"", "\\\"");

                    output.append("\"").append(thisArgument).append("\"");
                }
                output.append(" ");
            }
        }
        return output.toString();
    }
}
