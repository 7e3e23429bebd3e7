/*
 * Checked exception signalling a cancelled task, so callers must catch or declare it.
 */
package gov.zenvirio.fabric.application.task;

public class TaskCancelledException extends Exception {

	private static final long serialVersionUID = 1L;

}
