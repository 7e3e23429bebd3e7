package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.application.task.Task;

import java.io.IOException;

/**
 * A service to execute tasks.
 * 
 */
public interface TaskExecutionService {
	/**
	 * Queues the task for execution.
	 * 
	 * @param t			
	 * 			The task to execute, which must be non-null.
	 * @return	
	 * 			true if the task could be queued for execution.
	 * @throws IOException	
	 * 			If an io error occurs
	 */
	boolean queueTask(Task t) throws IOException;
	
	/**
	 * Registers the specified listener with the task execution service.
	 * 
	 * @throws IOException	If the operation cannot be completed for any reason. 
	 */
	void addTaskExecutionListener(TaskExecutionListener listener) throws IOException;

	/**
	 * Removes the specified listener from the task execution service.
	 * 
	 * @throws IOException	If the operation cannot be completed for any reason. 
	 */
	void removeTaskExecutionListener(TaskExecutionListener listener) throws IOException;
}
