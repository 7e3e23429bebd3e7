package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.application.task.Job;

import java.io.IOException;

/**
 * This service manages the notification process of {@link Job} instance 
 * completion.
 * 
 */
public interface JobCompletionService extends java.rmi.Remote {
    /**
     * Submits the specified job for completion tracking.
     * 
     * @param j
     *            The job to track.
     * @param notifyCompletion
     *            Whether or not listeners should be notified upon job
     *            completion.
     * 
     * @throws IOException
     *             If an IO error occurs.
     */
    void submit(Job j, boolean notifyCompletion) throws IOException;
    
    /**
     * Registers the specified listener with this service.
     * 
     * @param listener
     *            The listener to register as a listener for job completion
     *            (and cancellation) notifications.
     * 
     * @throws IOException
     *             If an IO error occurs.
     */
    void addJobCompletionListener(JobCompletionListener listener)
            throws IOException;
    
    /**
     * Removes the specified listener from this service.
     * 
     * @param listener
     *            The listener to remove as a listener for job completion
     *            (and cancellation) notifications.
     * 
     * @throws IOException
     *             If an IO error occurs.
     */
    void removeJobCompletionListener(JobCompletionListener listener)
            throws IOException;
    
    /**
     * Cancels all tasks in the job with the specified ID.  If no job with the 
     * specified ID exists, then nothing happens.
     * 
     * @param jobID 
     *          The identifier representing the job.
     *          
     * @throws IOException
     *             If an IO error occurs.
     */
    void cancel(int jobID) throws IOException;
    
    /**
     * Cancels the task with the given ID from the job with the specified job 
     * ID.  If no task with the given ID exists in the job with the specified 
     * job ID, then nothing happens.
     * 
     * @param jobID 
     *          The identifier representing the job.
     * @param taskID 
     *          The identifier representing the task.
     *          
     * @throws IOException
     *             If an IO error occurs.
     */
    void cancel(int jobID, int taskID) throws IOException;
}
