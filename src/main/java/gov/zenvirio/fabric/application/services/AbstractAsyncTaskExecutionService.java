/*
 * Delivers completion notices for tasks to registered listeners on one dedicated thread, started
 * by the constructor. Subclasses call invokeTaskExecutedLater, which puts the task on an unbounded
 * queue and returns at once. The thread takes tasks in FIFO order and calls each listener while
 * holding the listener-list lock, so adding or removing a listener waits until the current
 * delivery ends. halt clears the running flag and then interrupts the thread.
 */
package gov.zenvirio.fabric.application.services;

import gov.zenvirio.fabric.application.ManagedTaskExecutionService;
import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.TaskExecutionService;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Abstract base class for {@link ManagedTaskExecutionService}s that use asynchronous, FIFO based notification
 * to signal external {@link TaskExecutionListener}s of {@link Task} completion.
 *
 */
public abstract class AbstractAsyncTaskExecutionService implements TaskExecutionService, ManagedTaskExecutionService
    {
    private static final Logger logger = Loggers.getLogger (AbstractAsyncTaskExecutionService.class);

    private LinkedList<TaskExecutionListener> listeners;
    private LinkedBlockingQueue<Task> completed;
    private CompletedTaskThread thread;
    /**
     * Volatile so that clearing it in halt, or in the thread's own catch block, is seen by the
     * loop check of the notifier thread.
     */
    private volatile boolean running = true;


    /**
     * Constructor that sets up the internal data structures and starts the notification
     * thread.
     *
     */
    protected AbstractAsyncTaskExecutionService ()
        {
        // Both collections are assigned before the thread starts, so run never sees a null field.
        completed = new LinkedBlockingQueue<Task> ();
        listeners = new LinkedList<TaskExecutionListener> ();
        thread = new CompletedTaskThread ();
        thread.start ();
        }


    /**
     * Requests that the specified task be notified as complete on some event
     * asynchronous to the calling application context.
     * 
     * @param t the task to signal completion on
     */
    protected void invokeTaskExecutedLater (Task t)
        {
        completed.add (t);
        }


    @Override
    public void addTaskExecutionListener (TaskExecutionListener t)
        {
        // Null is rejected here so the notifier never calls taskExecuted on a null listener.
        if (t == null)
            {
            throw new NullPointerException ();
            }

        synchronized (listeners)
            {
            listeners.add (t);
            }
        }


    @Override
    public void halt () throws InterruptedException
        {
        // The flag is cleared before the interrupt so the catch block sees running as false and
        // logs nothing; halt does not join the thread, and tasks still queued are not delivered.
        running = false;
        thread.interrupt ();
        }


    @Override
    public void removeTaskExecutionListener (TaskExecutionListener t)
        {
        if (t == null)
            {
            throw new NullPointerException ();
            }

        synchronized (listeners)
            {
            listeners.remove (t);
            }
        }


    private class CompletedTaskThread extends Thread
        {
        private CompletedTaskThread ()
            {
            super ("Task Execution Notifier Thread");
            }


        @Override
        public void run ()
            {
            while (running)
                {
                try
                    {
                    Task t = completed.take ();

                    // Holding the lock for the whole loop keeps the listener list fixed while one
                    // task is delivered to every listener.
                    synchronized (listeners)
                        {
                        Iterator<TaskExecutionListener> i = listeners.iterator ();

                        while (i.hasNext ())
                            {
                            TaskExecutionListener l = i.next ();

                            try
                                {
                                l.taskExecuted (t);
                                }
                            catch (IOException e)
                                {
                                logger.error ("exception occurred on listener " + l + ", removing listener", e);
                                // Removing through the iterator lets the loop go on to the
                                // remaining listeners without a ConcurrentModificationException.
                                i.remove ();
                                }
                            catch (RuntimeException e)
                                {
                                // A runtime failure is only logged; the listener stays registered.
                                logger.error ("exception occurred on listener " + l, e);
                                }
                            }
                        }
                    }
                catch (InterruptedException e)
                    {
                    // An interrupt outside halt is logged and ends the loop.
                    if (running)
                        {
                        logger.error ("CompletedTaskThread interrupted, terminating ...", e);
                        running = false;
                        }
                    }
                }
            }
        }
    }
