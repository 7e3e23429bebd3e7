package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.application.client.ServerClient;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a failure to update one or more served clients.
 */
public class ServedClientUpdateException extends IOException
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new instance.
	 * @param sc the first served client that could not be updated
	 */
	public ServedClientUpdateException(ServerClient sc)
	{
		// Field initializers run before the constructor body, so the list already exists here.
		failedClients.addLast(sc);
	}
	
	public void addFailedServedClient(ServerClient sc)
	{
		failedClients.addLast(sc);
	}
	
	public List<ServerClient> getFailedServedClients()
	{
		// Returns the stored list, so clients added later through addFailedServedClient are
		// visible to earlier callers.
		return failedClients;	
	}
	
	private LinkedList<ServerClient> failedClients = new LinkedList<>();
}
