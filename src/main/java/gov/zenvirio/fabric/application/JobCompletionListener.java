package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.application.task.Job;

import java.io.IOException;

/**
 * Used to provide notification of job completion.
 * 
 */
public interface JobCompletionListener {
        
    /**
     * Method invoked when a job is completed.
     * 
     * @param j
     *            The job that was completed.
     * 
     * @throws IOException
     *             If an IO error occurs.
     */
    public void jobCompleted(Job j) throws IOException;
}
