package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Searchable;
import gov.zenvirio.fabric.state.DriverState;

import java.io.IOException;

/**
 * {@link ManagedDriverStub} serves as an interface for controlling and retrieving data
 * from a {@link gov.zenvirio.fabric.system.FabricDriverThread}
 */
public interface ManagedDriverStub extends RemoteVirtualMachine, Searchable
{
    /**
     * Starts a driver synchronously.  This is a blocking call.
     *
     * @param settings
     * @throws IOException
     *
     */
    public void startDriver(ApplicationSettings settings) throws IOException;

    /**
     * IOException also covers RMI failures, because RemoteException extends IOException.
     */
    public DriverState getDriverState() throws IOException;
}
