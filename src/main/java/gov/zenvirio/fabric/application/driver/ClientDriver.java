package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.Executable;
import gov.zenvirio.fabric.application.JobCompletionService;
import gov.zenvirio.fabric.application.MessageRouter;
import gov.zenvirio.fabric.application.TaskExecutionListener;

/**
 * Interface that methods used by clients to interact with the Framework must implement
 * 
 *
 */
public interface ClientDriver extends Executable, JobCompletionService, MessageRouter {

    /**
     * Adds a TaskExecutionListener that will be notified when tasks are executed 
     * by threads under this ClientDriver's control
     * @param listener the listener to add
     */
    public void addTaskExecutionListener (final TaskExecutionListener listener);
    /**
     * Removes a TaskExecutionListener that will be notified when tasks are executed 
     * @param listener the listener to remove
     */
    public void removeTaskExecutionListener (final TaskExecutionListener listener);
}
