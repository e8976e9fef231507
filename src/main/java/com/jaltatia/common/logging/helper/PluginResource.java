package com.jaltatia.common.logging.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * PluginResource is class used for finding the localized properties file to a plugin given a namespace and a locale. It
 * searches for the location of the properties file based on the properties of the namespace when the application is
 * launched. The locale being checked is the default locale.
 */
public class PluginResource {

    protected StringBuilder resourceDirectory = new StringBuilder("");

    /**
     * Constructor used to build the plugin resource. Gets the resource path from the environment value for
     * JALTATIA_LOG.
     */
    public PluginResource() {

        setResourceDirectory(System.getenv("JALTATIA_LOG"));
    }

    /**
     * Initialize the value of resourceDirectory.
     */
    protected void setResourceDirectory(String jaltatiaLogEnv) {

        if (null == jaltatiaLogEnv) {
            jaltatiaLogEnv = "";
        }
        // With JALTATIA_LOG unset the path starts at the separator, e.g. "/mgmt/resource" on
        // Unix-like systems, rather than being relative.
        resourceDirectory = new StringBuilder(jaltatiaLogEnv).append(System.getProperty("file.separator"))
                .append("mgmt").append(System.getProperty("file.separator")).append("resource");
    }

    /**
     * Get a FileInputStream for the properties file for the given locale and namespace pair.
     * @param localeString is used to determine the modifications to the properties name. These modifications are used to
     *            retrieve the properties file for the specific locale.
     * @param nameSpace is used to find the directory where the properties file is located. Each period in the namespace
     *            is a new directory. Returns FileInputStream of properties file or null if there was an error locating
     *            the properties file.
     */
    public FileInputStream getPropertiesFile(String localeString, String nameSpace) throws IOException {

        FileInputStream fis = null;
        File properties = null;

        if (null != nameSpace) {
            nameSpace = convertNameSpace(nameSpace);
        }
        String propertiesName = resourceDirectory + System.getProperty("file.separator") + nameSpace
                + System.getProperty("file.separator") + "EventCodes";

        // Tries the base file, then one more suffix per locale part. With "en_US" that is
        // EventCodes.properties, EventCodes_en.properties, then EventCodes_en_US.properties. The
        // last one that exists wins, and null is returned if none exist. A file that exists but
        // cannot be opened throws FileNotFoundException.
        StringTokenizer tokens = new StringTokenizer(localeString, "_");
        properties = new File(propertiesName + ".properties");
        if (properties.exists()) {
            fis = new FileInputStream(properties);
        }

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            propertiesName = propertiesName + "_" + token;
            properties = new File(propertiesName + ".properties");

            if (properties.exists()) {
                if (fis != null) {
                    fis.close();
                }
                fis = new FileInputStream(properties);
            }
        }

        return fis;
    }

    /**
     * Return a string containing the namespace with the periods replaced by the file separator.
     * @param nameSpace to be converted.
     * @return String containing the namespace with period separators replaced by the file separator.
     */
    private String convertNameSpace(String nameSpace) {

        // Example: "com.jaltatia.x" becomes "com/jaltatia/x" with "/" as separator. Empty segments are
        // dropped, so "a..b" gives "a/b" and leading or trailing dots vanish.
        StringBuffer returnValue = new StringBuffer();
        StringTokenizer tokens = new StringTokenizer(nameSpace, ".");
        String seperator = "";

        while (tokens.hasMoreTokens()) {
            returnValue.append(seperator);
            returnValue.append(tokens.nextToken());
            seperator = System.getProperty("file.separator");
        }

        return returnValue.toString();
    }
}
