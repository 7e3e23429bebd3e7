package gov.zenvirio.fabric.application.task;

/**
 * Callback invoked with a task once that task completes.
 */
public interface TaskCompletionListener {
	
	/**
	 * Invoked when a task completes.
	 */
	public void taskComplete(Task t);
	
}
