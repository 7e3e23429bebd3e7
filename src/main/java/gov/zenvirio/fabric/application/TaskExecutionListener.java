package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.application.task.Task;

import java.io.IOException;

/**
 * Used to listen to task execution events and be notified when such events
 * occur.
 * 
 */
public interface TaskExecutionListener extends java.rmi.Remote {
	/**
	 * Method invoked when a task is executed.
	 * 
	 * @param t	
	 * 			The task that was executed.
	 */
	public void taskExecuted(Task t) throws IOException;
}
