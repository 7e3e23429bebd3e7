/*
 * Checked exception for job cancellation; any handler catching TaskCancelledException also catches
 * it.
 */
package gov.zenvirio.fabric.application.task;

public class JobCancelledException extends TaskCancelledException {

	private static final long serialVersionUID = 1L;

}
