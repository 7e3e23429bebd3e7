package gov.zenvirio.fabric.util.invocations;

import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.task.Task;

import java.util.Collection;

/**
 * Tells each listener that a task has executed.
 */
public class TaskExecuted extends Invokable<TaskExecutionListener, Task> {

    /**
     * Creates the deferred call.
     *
     * @param argument the argument to hand to each listener
     * @param listeners the listeners to tell
     */
    public TaskExecuted(Task argument, Collection<TaskExecutionListener> listeners) {
        super(argument, listeners, TaskExecutionListener::taskExecuted);
    }
}
