/*
 * Adapts a ConfigurationContainer to PropertySource lookups, answering each property with its
 * first stored value, or null so PropertySource falls back to its deferred source.
 */
package gov.zenvirio.fabric.system.config;

/**
 * A PropertySource which looks in a configuration container
 * for properties
 *
 */
public class ConfigurationContainerPropertySource extends PropertySource {

    private ConfigurationContainer config;


    public ConfigurationContainerPropertySource(ConfigurationContainer c) {
        config = c;
        // Failing here on null spares every later lookup from a null check.
        if(config == null)
            throw new NullPointerException();
    }


    @Override
    protected String getStringImpl(String prop) {
        return config.getPropertyString(prop, null);
    }
}
