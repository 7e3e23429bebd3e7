package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.task.Job;

/**
 * Interface for entities that wish to be notified when Jobs have been submitted to the Driver
 * 
 *
 */
public interface JobSubmissionListener {

    /**
     * Notification that a Job has been submitted to the System.
     * @param j the Job that was submitted
     */
    public void jobSubmitted (final Job j);
}
