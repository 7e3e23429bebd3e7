package gov.zenvirio.fabric.system.config;

/**
 * A PropertySource which looks at VM properties
 */
public class VMArgumentsPropertySource extends PropertySource {

    @Override
    protected String getStringImpl(String prop) {
        // Reads system properties, such as -D arguments. Returns null when the property is not
        // set.
        return System.getProperty(prop, null);
    }
}
