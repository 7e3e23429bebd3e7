package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.util.HashMap;

/**
 * Manages summaries of each Job's component Tasks' result or outgoing state.
 * 
 *
 */
public class JobStateManager implements TaskExecutionListener {

    /**
     * Keyed by job ID; adding a Job whose ID is already tracked replaces the old entry and its
     * remaining tasks.
     */
    private HashMap<Integer,JobWrapper> jobMap;

    /**
     * Creates an empty JobStateManager
     */
    public JobStateManager () {

        this.jobMap = new HashMap<Integer, JobWrapper>();
    }

    /**
     * Adds a Job to track
     * @param j the Job to track
     */
    public synchronized void addJob (
            final Job j
    ) {

        this.jobMap.put(j.getJobID(), new JobWrapper(j));
    }

    /**
     * The number of Jobs tracked
     * @return the number of Jobs tracked
     */
    public synchronized int getJobCount () {

        return this.jobMap.size();
    }

    /**
     * Retrieves a Job with the given jobID, or null if no such Job is tracked
     * @param jobID the ID of the job to retrieve
     * @return a Job with the given jobID, or null
     */
    public synchronized Job getJob (final int jobID) {

        final JobWrapper jw = this.jobMap.get(jobID);
        if (jw == null) return null;
        return jw.job;
    }

    /**
     * Retrieves the Job that the given Task is part of
     * @param t the Task to get a Job for
     * @return a Job that the given Task is part of
     */
    public Job getJob (final Task t) {

        // Not synchronized itself; the lock is taken in getJob(int).
        return getJob(t.getJobID());
    }

    /**
     * Removes and returns the Job corresponding to the provided Task if all Tasks for that Job have completed,
     * or null if the Job had already been removed or has one or more outstanding Tasks
     * @param t the Task to get a Job for
     * @return the Job corresponding to the provided Task if all Tasks for that Job have completed,
     * or null if the Job had already been removed or has one or more outstanding Tasks
     */
    public synchronized Job removeJobIfComplete (final Task t) {

        final JobWrapper jw = this.jobMap.get(t.getJobID());
        if (jw == null) return null;
        // Complete means every task ID of the Job has been reported through taskExecuted.
        if (jw.remaining.isEmpty())
            return this.jobMap.remove(t.getJobID()).job;
        return null;
    }

    @Override
    public synchronized void taskExecuted (final Task t) {

        final JobWrapper jw = this.jobMap.get(t.getJobID());
        if (jw == null) return;

        // Removing by task ID means only the first report for a task is copied; a repeated report
        // finds nothing.
        final Task tOrig = jw.remaining.remove(t.getTaskID());
        if (tOrig != null)
            t.copyTo(tOrig, ExecutionContext.DRIVER, false);
    }

    private class JobWrapper {

        private Job job;
        private HashMap<Integer,Task> remaining;

        private JobWrapper (final Job j) {

            this.job = j;
            this.remaining = new HashMap<Integer, Task>();
            // Tasks sharing a task ID keep only the last one, so that ID has to be reported just
            // once.
            for (Task t:this.job)
                this.remaining.put(t.getTaskID(), t);
        }
    }
}
