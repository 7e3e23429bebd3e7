package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;

import java.io.IOException;
import java.rmi.Remote;

/**
 * Allows client applications to start new drivers.<br><br>
 * <b>Developer Notes:</b><br>
 *  More than this one interface method may be needed in the future.<br>
 *  If thats the case, feel free to create an intermediate interface to subdivide the methods.<br> 
 */
public interface DriverService extends Remote {

    /**
     * Starts an application {@link Driver} on one or more {@link Node}s and 
     *  and establishes and tracks the necessary managed infrastructure for the application<br>
     * @param settings for the application
     * @return the fully populated application settings
     * @throws IOException if rmi comms fail.
     * @throws ResourceAcquisitionException if the server does not have sufficient resources.
     */
    public ApplicationSettings startDriver(ApplicationSettings settings) throws IOException, ResourceAcquisitionException;
    
    /**
     * Tells the system to gracefully stop a driver.
     * @param appName uniquely identifies the driver to look up
     * @return success of the stop operation
     * @throws IOException if rmi comms fail.
     */
    public boolean stopDriver(String appName) throws IOException;
    
}
