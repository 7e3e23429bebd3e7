package gov.zenvirio.fabric.util.invocations;

import gov.zenvirio.fabric.application.JobCompletionListener;
import gov.zenvirio.fabric.application.task.Job;

import java.util.Collection;

/**
 * Tells each listener that a job has completed.
 */
public class JobCompleted extends Invokable<JobCompletionListener, Job> {

    /**
     * Creates the deferred call.
     *
     * @param argument the argument to hand to each listener
     * @param listeners the listeners to tell
     */
    public JobCompleted(Job argument, Collection<JobCompletionListener> listeners) {
        super(argument, listeners, JobCompletionListener::jobCompleted);
    }
}
