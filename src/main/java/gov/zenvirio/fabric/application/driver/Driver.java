package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.TaskExecutionListener;

/**
 * A Driver is a per-application node that represents the application being run on the Framework
 * 
 *
 */
public interface Driver extends ClientDriver, NodeDriver, TaskExecutionListener {

    /**
     * Encoded space that is replaced in the application name property value
     */
    String URL_SPACE = "%20";
    /**
     * Property key for the application name; AbstractDriver replaces each URL_SPACE in its value
     * with a space.
     */
    String PROP_APP_NAME = "fabric.driver.application.name";

    /**
     * Default port Driver's listen on
     */
    int DEFAULT_PORT = 15360;

    /**
     * Adds a NodeStatusListener that will be notified when this driver's Nodes are added and removed
     * @param l the listener to add
     */
    public void addNodeStatusListener (final NodeStatusListener l);

    /**
     * Removes a NodeStatusListener that will be notified when this driver's Nodes are added and removed
     * @param l the listener to remove
     */
    public void removeNodeStatusListener (final NodeStatusListener l);
}
