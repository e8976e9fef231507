import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.ResourceKey;

import java.io.FileNotFoundException;

import org.apache.log4j.Level;

/**
 * A caller of the library: log4j reads log4j.properties and the EventCodes bundle from this folder on the class path,
 * java.util.logging reads logging.properties from it.
 */
public class Example {

    public static void main(String[] args) {
        Logger logger = Logger.getLogger("com.jaltatia.example");
        logger.setProcessName("example");
        logger.setProcessId(String.valueOf(ProcessHandle.current().pid()));
        logger.setLogProductType("com.jaltatia.example");
        // java.util.logging (configured by logging.properties) formats this line from the record of the same name.
        java.util.logging.Logger.getLogger("com.jaltatia.example").info("Handed to java.util.logging");

        logger.info("Example started");
        logger.error("Could not read the settings", new FileNotFoundException("settings.xml"));

        EventCode jobEnded = new EventCode("1001", "com.jaltatia", Level.WARN);
        logger.logEvent(jobEnded, "nightly-backup", 3, new ResourceKey("node.primary"));
    }
}
