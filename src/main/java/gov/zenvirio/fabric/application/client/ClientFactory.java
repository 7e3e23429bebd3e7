package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.system.JVMVersionException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * A client factory is something that can be used to create a new instance of client with a particular
 * resource allocation specification on demand.
 *
 */
public interface ClientFactory 
{
	/**
	 * Creates and returns a client with the desired resources
	 */
	public Client create(ApplicationSettings settings, int nResources, long jvmId) throws IOException, JVMVersionException, ResourceAcquisitionException, InterruptedException, TimeoutException;
}
