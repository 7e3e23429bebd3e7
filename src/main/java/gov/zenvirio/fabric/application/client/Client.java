package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.application.JobCompletionService;
import gov.zenvirio.fabric.application.TaskExecutionListener;

import java.io.IOException;

/**
 * A client is something that can submit tasks to {@link gov.zenvirio.fabric.application.driver.Driver} threads 
 * and otherwise interact with a running fabric application in some way. Clients
 * can be either {@link gov.zenvirio.fabric.application.Executor} threads or remote agents.
 *
 */
public interface Client extends DriverClient, ServerClient, JobCompletionService, TaskExecutionListener
{
	/**
	 * Closes this {@link Client} and all related connections. 
	 * 
	 * @throws IOException if an error occurs during shutdown
	 */
	public void close() throws IOException;
	
	/**
	 * Checks to see if this {@link Client} has been shutdown
	 * @return true if the client has already been shutdown
	 */
	public boolean isClosed() throws IOException;
}
