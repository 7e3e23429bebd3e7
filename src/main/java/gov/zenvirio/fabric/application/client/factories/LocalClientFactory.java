package gov.zenvirio.fabric.application.client.factories;

import gov.zenvirio.fabric.application.client.ClientFactory;
import gov.zenvirio.fabric.application.client.LocalClient;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.system.JVMVersionException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Interface for a LocalClient factory. Anyone creating LocalClients via Factory should implement this
 * interface.
 * 
 *
 */
public interface LocalClientFactory extends ClientFactory {

    /**
     * Creates a new LocalClient using the provided ApplicationSettings. For some factories this
     * method may block, up to timeout milliseconds, until the required number of nodes and application
     * level threads have been acquired.
     * 
     * @param settings ApplicationSettings for the application level threads to execute on
     * @param minThreads the minimum number of application level threads required to return
     * @param timeout the maximum amount of time in milliseconds to allow for the acquisition of minThreads
     * @return the new Client
     * @throws JVMVersionException if the Driver JVM version did not match the Client version
     * @throws InterruptedException if the creating thread was interrupted
     * @throws TimeoutException if timeout milliseconds elapsed before minThreads was satisfied 
     * @throws ResourceAcquisitionException if the application settings could not be acquired
     * @throws IOException if a low-level error occurred
     */
    public LocalClient create (
            final ApplicationSettings settings,
            final int minThreads, final long timeout
    ) throws JVMVersionException, InterruptedException, TimeoutException, ResourceAcquisitionException, IOException;
}
