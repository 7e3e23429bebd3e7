package gov.zenvirio.fabric.application.services;

import gov.zenvirio.fabric.application.AddressTableChangeListener;
import gov.zenvirio.fabric.application.JobCompletionListener;
import gov.zenvirio.fabric.application.JobCompletionService;
import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.util.invocations.AddressTableChanged;
import gov.zenvirio.fabric.util.invocations.Invokable;
import gov.zenvirio.fabric.util.invocations.JobCompleted;
import gov.zenvirio.fabric.util.invocations.TaskExecuted;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A base class that asynchronously notifies listeners of
 * thread address table updates and the completion of {@link Task}s and
 * {@link Job}s.  In this implementation, notification occurs <i>FIFO</i>
 * on a separate and dedicated thread.
 *
 */
public abstract class AbstractAsyncJobCompletionService implements JobCompletionService
   {
    /**
     * Both logs go to this one class logger.
     */
    private static final Logger logger = Loggers.getLogger (AbstractAsyncJobCompletionService.class);

    /**
     * Each listener list is its own lock. Add and remove synchronize on it, so edits from caller
     * threads are serialized.
     */
    private LinkedList<AddressTableChangeListener> addressListeners;
    private LinkedList<JobCompletionListener> jobListeners;
    private LinkedList<TaskExecutionListener> taskListeners;
    /**
     * Unbounded queue, so the invoke...Later methods never block the calling thread.
     */
    private LinkedBlockingQueue<Invokable<?,?>> invocations;
    private InvocationThread thread;
    private volatile boolean running = true;


    /**
     * Base constructor; set up internal data and starts the internal notification thread.
     *
     */
    public AbstractAsyncJobCompletionService ()
        {
        addressListeners = new LinkedList<AddressTableChangeListener> ();
        jobListeners = new LinkedList<JobCompletionListener> ();
        taskListeners = new LinkedList<TaskExecutionListener> ();
        invocations = new LinkedBlockingQueue<Invokable<?,?>> ();
        // The thread starts in the constructor, so invocations are run from the moment the object
        // exists.
        thread = new InvocationThread ();
        thread.start ();
        }


    /**
     * Closes the {@link JobCompletionService} and terminates all of the resources
     * used by each notification implementation.<p>
     * 
     * Note that after closing this service, it will no longer provide completion notification
     * for previously submitted tasks or jobs.
     */
    public void close ()
        {
        // The flag is cleared before the interrupt. After take() is interrupted, the loop sees
        // running == false and exits. Invocations still queued are never run.
        running = false;
        thread.interrupt ();
        }


    /**
     * Requests the the specified task be notified as complete on some event
     * asynchronous to the calling application context.
     * 
     * @param t the task to signal completion on
     */
    public void invokeTaskExecutedLater (Task t)
        {
        // Task, job and address table notices share one queue and one thread, so they are
        // delivered in the order they were requested.
        invocations.add (new TaskExecuted (t, taskListeners));
        }


    /**
     * Requests that the specified job be notified as complete on some event
     * asynchronous to the calling application context.
     * 
     * @param j the job to signal completion on
     */
    public void invokeJobCompletedLater (Job j)
        {
        invocations.add (new JobCompleted (j, jobListeners));
        }


    /**
     * Notifies all {@link AddressTableChangeListener}s of a change
     * in the thread address table on some event asynchronous to the
     * calling application context.
     * 
     * @param s the address table to supply to listeners
     */
    public void invokeAddressTableUpdateLater (HashMap<ThreadAddress,InetSocketAddress[]> s)
        {
        // The table is handed over as given and read later on the notification thread.
        invocations.add (new AddressTableChanged (s, addressListeners));
        }


    /**
     * Adds the specified listener to the address table change listener list.
     * 
     * @param l the listener to add
     */
    public void addAddressTableChangeListener (AddressTableChangeListener l)
        {
        // Listeners are added at the end, so the list keeps registration order.
        synchronized (addressListeners)
            {
            addressListeners.addLast (l);
            }
        }


    /**
     * Removes the specified listener from the address table change listener list.
     * 
     * @param l the listener to remove
     */
    public void removeAddressTableChangeListener (AddressTableChangeListener l)
        {
        synchronized (addressListeners)
            {
            addressListeners.remove (l);
            }
        }


    /**
     * Adds the specified listener to the task execution listener list.
     * 
     * @param t listener to add
     */
    public void addTaskExecutionListener (TaskExecutionListener t)
        {
        synchronized (taskListeners)
            {
            taskListeners.addLast (t);
            }
        }


    /**
     * Removes the specified listener from the task execution listener list.
     * 
     * @param t listener to remove
     */
    public void removeTaskExecutionListener (TaskExecutionListener t)
        {
        synchronized (taskListeners)
            {
            taskListeners.remove (t);
            }
        }


    /**
     * Adds the specified listener the job completion listener list.
     * 
     * @param j the listener to add
     */
    @Override
    public void addJobCompletionListener (JobCompletionListener j)
        {
        synchronized (jobListeners)
            {
            jobListeners.addLast (j);
            }
        }


    /**
     * Removes the specified listener from the job completion listener list.
     * 
     * @param j the listener to remove
     */
    @Override
    public void removeJobCompletionListener (JobCompletionListener j)
        {
        synchronized (jobListeners)
            {
            jobListeners.remove (j);
            }
        }


    /**
     * Single consumer of the invocation queue. Because only this thread runs invocations, at most
     * one runs at a time.
     */
    private class InvocationThread extends Thread
        {
        private InvocationThread ()
            {
            super ("Asynchronous Notification Invocation Thread");
            }


        @Override
        public void run ()
            {
            while (running)
                {
                try
                    {
                    // Blocks until an invocation is queued. Each one finishes before the next is
                    // taken.
                    invocations.take ().invoke ();
                    }
                catch (InterruptedException e)
                    {
                    /* The invocation thread is interrupted during shutdown */
                    logger.debug ("invocation thread interrupted, assuming close() was called and ignoring exception");
                    }
                catch (Exception e)
                    {
                    // Any other failure is logged and the loop goes on, so one failing invocation
                    // does not stop later ones.
                    logger.error ("unexpected exception occurred", e);
                    }
                }
            }
        }
    }
