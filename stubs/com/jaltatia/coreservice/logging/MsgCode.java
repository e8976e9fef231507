/*
 * Stand-in for MsgCode of the coreservice component, which cannot be had here. It holds only what StandardFormatter
 * reads: a message code and the name of the resource bundle that holds its text. It is compiled with the tests only.
 */
package com.jaltatia.coreservice.logging;

public class MsgCode {

    private final String code;
    private final String resourceBundleName;

    public MsgCode(String code, String resourceBundleName) {
        this.code = code;
        this.resourceBundleName = resourceBundleName;
    }

    public String getCode() {
        return code;
    }

    public String getResourceBundleName() {
        return resourceBundleName;
    }
}
