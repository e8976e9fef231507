package com.jaltatia.common.logging.helper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The ResourceBundleLoader class allows for loading properties files using the classLoader. The
 * resourceBundle objects are stored in a hashMap. If the resource is in a file the protocol is checked for "file" and
 * then the lastModified date of the file stored in a hashMap to determine which properties files have changed.
 */
public class ResourceBundleLoader {

    // FILE Static hashMap will hold list of Loaded ResourceBundles as well as
    // the lastModifiedDate of those resources.
    static HashMap<String, ResourceBundle> resourceBundles = new HashMap<String, ResourceBundle>();
    /**
     * Both maps are static and keyed by the formatted name, e.g.
     * "com/jaltatia/EventCodes.properties", so every loader instance shares one cache.
     */
    static HashMap<String, Long> fileModificationTimes = new HashMap<String, Long>();

    // URL String representing the resource protocol; file types will need to be
    // checked by modification date
    ResourceBundle rBundle = null;
    URL urlResource = null;
    StringBuilder resourceProtocol = new StringBuilder("");
    StringBuilder resourceFilename = new StringBuilder("");
    /**
     * -1 means not yet read. A loader instance keeps this value across load calls of a cached
     * resource; a resource not yet cached starts again from -1.
     */
    long modification_time = -1;

    /**
     * This method will load a resourceBundle to store in the hashMap if it does not already exist or has been recently
     * modified
     */
    public ResourceBundle load(String resource) {

        // Bundles from jars are cached for good. Only resources with protocol "file" are reloaded,
        // and only when the file's lastModified is newer than the recorded time.
        StringBuilder resourceName = new StringBuilder(formatResourceName(resource));

        // Update the current resourceURL from the ClassLoader
        getResource(resourceName.toString());

        // Check if filename already exists in Loaded ResourceBundles list of
        // names
        rBundle = resourceBundles.get(resourceName.toString());

        // If file does not exist add it to the list and maybe the LastModified
        // dates
        if (rBundle == null) {
            // Load the resourceFileStream of type resourceProtocol from URL, recording this file's own time
            modification_time = -1;
            loadResource(resourceName.toString());
        }

        // If resourceProtocol is "file" then cross check the lastModified date
        // in the hashMap with the file's present date
        else if (resourceProtocol.toString().equals("file")) {

            // modification_time will be set to the current file.lastModified()
            File resource_file = new File(resourceFilename.toString());
            if (resource_file.exists() && resource_file.canRead()) {
                modification_time = resource_file.lastModified();

            }

            // check the lastModifiedList for the resource
            Long recordedTime = fileModificationTimes.get(resourceName.toString());

            // If filename is not in ModificationList or this file is newer
            // Load the resourceTime resourceFileStream of type resourceProtocol
            // from URL
            if ((recordedTime == null) || (modification_time > recordedTime.longValue())) {
                // If this reload fails, rBundle still holds the cached bundle, so the older
                // content is returned without an exception. The newer time is still recorded, so
                // it is not retried until the file changes again.
                loadResource(resourceName.toString());
            }
        }

        // Return the requested resource
        return rBundle;
    }

    /**
     * Will replace the name string's "." delimiters with "/" seperators and add the final string ".properties"
     */
    private String formatResourceName(String name) {
        StringBuffer returnStr = new StringBuffer();
        // Example: "com.jaltatia.EventCodes" becomes "com/jaltatia/EventCodes.properties", the form
        // ClassLoader.getResource expects.
        returnStr.append(name.replace('.', '/')).append(".properties");

        return returnStr.toString();
    }

    /**
     * Will populate the urlResource object from the Classloader String name of resource to be loaded
     */
    private void getResource(String resourceName) {
        // Try getting the resource
        urlResource = this.getClass().getClassLoader().getResource(resourceName);

        // Get the resource type and corresponding filepath, if protocol "file"
        try {
            // If the resource is not on the classpath, urlResource is null and the exception is
            // swallowed, leaving the protocol and filename from before.
            resourceProtocol = new StringBuilder(urlResource.getProtocol());
            // The URL path is percent-encoded, so it is decoded before use as a file path, e.g.
            // "my%20dir" becomes "my dir". A "+" is kept, not turned into a space by URLDecoder.
            resourceFilename = new StringBuilder(URLDecoder.decode(urlResource.getFile().replace("+", "%2B"), "UTF-8"));
        } catch (Exception f) {

        }

    }

    /**
     * Will load a properties resource object from resourceName String name of resource to be loaded
     */
    private void loadResource(String resourceName) {
        // Try loading the resource
        try
        {
            // Ignore resourceNotFound exceptions
            try (InputStream resourceStream = this.getClass().getClassLoader().getResourceAsStream(resourceName)) {
                rBundle = new PropertyResourceBundle(resourceStream);
            }
        } catch (Exception f) {
            // Ignore all exceptions
        }

        // MissingResource Exception if no resources were loaded
        if (rBundle == null) {
            // Thrown only while rBundle is still null. EventCode and EventMsg catch it to fall
            // back to PluginResource.
            throw new MissingResourceException("Missing Property file:", this.getClass().getSimpleName(), resourceName);
        } else {
            // If the resource was successfully loaded add it to the
            // resourceBundles hashMap to maintain reference
            resourceBundles.put(resourceName, rBundle);
        }

        // If the resource is a File also store the resource lastModification
        // time
        if (this.urlResource.getProtocol().equals("file")) {
            // If this resource is a file & modification time has not been set,
            // calculate the lastModification date of the file using resourceName/FileName
            if (modification_time == -1) {
                File resource_file = new File(resourceFilename.toString());
                modification_time = resource_file.lastModified();
            }
            // insert the fileName into the fileModification list as reference
            fileModificationTimes.put(resourceName, Long.valueOf(modification_time));
        }
    }

    /**
     * main method for local testing
     * @param args
     */
    public static void main(String[] args) {

        ResourceBundleLoader rbl = new ResourceBundleLoader();
        rbl.load("com.jaltatia.EventCodes");
    }
}
