package gov.zenvirio.fabric.application;

import java.io.IOException;

/**
 * Service for managing distributed task execution.
 * 
 */
public interface ManagedTaskExecutionService extends java.rmi.Remote {	
	/**
	 * Allows managers to stop distributed computing resource allocation.
	 * 
	 * @throws IOException If network availability is impeded.
	 * @throws InterruptedException If interrupted while halting.
	 */
	void halt() throws IOException, InterruptedException;

}
