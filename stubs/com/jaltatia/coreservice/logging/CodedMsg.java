/*
 * Stand-in for CodedMsg of the coreservice component, which cannot be had here. It holds only what StandardFormatter
 * reads: a MsgCode, its arguments and the text in a locale. It is compiled with the tests only.
 */
package com.jaltatia.coreservice.logging;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class CodedMsg {

    private final MsgCode msgCode;
    private final Object[] arguments;

    public CodedMsg(MsgCode msgCode, Object... arguments) {
        this.msgCode = msgCode;
        this.arguments = arguments;
    }

    public MsgCode getMsgCode() {
        return msgCode;
    }

    public Object[] getArguments() {
        return arguments;
    }

    /**
     * The entry named by the code in the resource bundle of the MsgCode, in that locale, formatted with the arguments.
     */
    public String getLocalizedMsg(Locale locale) {
        String pattern = ResourceBundle.getBundle(msgCode.getResourceBundleName(), locale).getString(msgCode.getCode());
        return new MessageFormat(pattern, locale).format(arguments);
    }
}
