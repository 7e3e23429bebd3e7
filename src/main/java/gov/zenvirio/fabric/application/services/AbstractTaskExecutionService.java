package gov.zenvirio.fabric.application.services;

import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.TaskExecutionService;
import gov.zenvirio.fabric.application.task.Function;
import gov.zenvirio.fabric.application.task.Task;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The abstract task execution service that forms the base of
 * {@link TaskExecutionService} implementations.
 *
 */
abstract class AbstractTaskExecutionService implements TaskExecutionService
   {
    /**
     * Used as an ordered set: only the keys matter and every value is null. Adding the same
     * listener twice keeps one entry in its first position.
     */
    private Map<TaskExecutionListener,Object> listeners = new LinkedHashMap<TaskExecutionListener,Object> ();

    protected AbstractTaskExecutionService ()
        {
        }


    /**
     * Notifies all listeners that the task was executed; listeners
     * that throw an {@link IOException} are removed.
     * 
     * @param t the executed task
     */
    protected void fireTaskExecuted (Task t)
        {
        // Listeners are called while holding this lock. A listener that adds or removes a listener
        // from another thread waits until the pass ends.
        synchronized (listeners)
           {
           Iterator<TaskExecutionListener> i = listeners.keySet ().iterator ();
           
           while (i.hasNext ())
              {
              TaskExecutionListener l = i.next ();
              
              try
                 {
                 l.taskExecuted (t);
                 }
              catch (IOException e)
                 {
                 // Only IOException is caught. A runtime exception goes to the caller and skips
                 // the remaining listeners.
                 e.printStackTrace ();
                 // Removal goes through the iterator so the loop can continue.
                 i.remove ();
                 }
              }
           }
        }

    
    /**
     * Wraps the function in a new task and queues it.
     * 
     * @param f the function to execute
     * @return the queued task, or {@code null} if it was not queued
     * @throws IOException on error queueing the task
     */
    public Task queueFunction (Function f) throws IOException
       {
       Task t = new Task (f);
       
       // Null is returned when queueTask refuses the task.
       return (queueTask (t) ? t : null);
       }


    @Override
    public void addTaskExecutionListener (TaskExecutionListener l)
       {
       synchronized (listeners)
        {
        listeners.put (l, null);
        }
       }


    @Override
    public void removeTaskExecutionListener (TaskExecutionListener l)
       {
       synchronized (listeners)
        {
        listeners.remove (l);
        }
       }

    }
