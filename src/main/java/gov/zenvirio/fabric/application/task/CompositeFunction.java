package gov.zenvirio.fabric.application.task;

import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * CompositeFunction represents an object which can be executed as one or more tasks on a Fabric
 * cluster. It can be optionally used in place of adding Function objects to a Job directly.
 */
public abstract class CompositeFunction<F extends Function>
{
  private static final Logger logger = Loggers.getLogger(CompositeFunction.class);

  /**
   * Keeps registration order and ignores duplicate listeners. Access synchronizes on the set
   * itself.
   */
  private final transient Set<TaskExecutionListener> listeners = new LinkedHashSet<TaskExecutionListener>();

  private transient Integer parentJobID = null;

  /**
   * IDs of tasks not yet executed. The internal listener removes each ID as its task finishes.
   */
  private transient Set<Integer> taskIDsToWaitFor = null;

  /**
   * Tasks in the order decompose() returned them; getResults relies on this order.
   */
  private transient Task[] tasks = null;

  /**
   * Volatile so that getResults and other callers on other threads see the flag once it is set.
   */
  private transient volatile boolean configured = false;

  /**
   * The Function objects returned by this operation will be individually added to the Job. Be
   * aware that when your function is deserialized on the Fabric cluster, only one component (your
   * function) is deserialized on each node and then '{@link Function#execute()}' is invoked. One
   * may do anything in the execute() method, including issuing a nested Job from inside your task.
   * 
   * @return a list of Functions to execute (must not be null or empty)
   */
  public abstract List<F> decompose();

  /**
   * This method should only ever be called by Job when adding the CompositeFunction to the Job
   * instance.
   */
  List<F> decomposeAndConfigure(Job caller)
  {
    // Checked first, so a second add fails before decompose() runs again.
    if (configured)
    {
      throw new IllegalStateException("CompositeFunction cannot be added to a Job more than once!");
    }

    List<F> list = decompose();
    if (list == null)
    {
      throw new NullPointerException("decompose() returned null");
    }
    if (list.isEmpty())
    {
      throw new IllegalStateException("decompose() returned empty list");
    }

    this.parentJobID = caller.getJobID();

    this.taskIDsToWaitFor = new HashSet<Integer>();
    this.tasks = new Task[list.size()];

    // add the decomposed functions to the job...
    int i = 0;
    for (F function : list)
    {
      caller.add(function);
      // The parent task is read only after the function has been added to the caller.
      this.tasks[i] = function.getParentTask();
      this.taskIDsToWaitFor.add(function.getParentTask().getTaskID());
      i++;
    }

    // register internal listener for task execution updates...
    caller.addTaskExecutionListener(new TaskExecutionListener()
    {
      @Override
      public void taskExecuted(Task t)
      {
        if (t.getJobID() != parentJobID) return;
        // Ignores tasks from other jobs, and tasks already counted, so a repeated notification
        // cannot count twice.
        if (!taskIDsToWaitFor.remove(t.getTaskID())) return;

        if (taskIDsToWaitFor.isEmpty())
        {
          // The internal listener deregisters itself once the last task is done.
          t.getParentJob().removeTaskExecutionListener(this);

          // waitForCompletion waits on this same monitor.
          synchronized (CompositeFunction.this)
          {
            CompositeFunction.this.notifyAll();
          }
        }

        synchronized (listeners)
        {
          for (TaskExecutionListener l : listeners)
          {
            try
            {
              l.taskExecuted(t);
            }
            catch (IOException e)
            {
              // An IOException from one listener is logged, and the remaining listeners are still
              // called.
              logger.error("client-side exception occurred during task execution notification", e);
            }
          }
        }
      }
    });

    configured = true; // only set true at end so if exception thrown above,
                       // configuration must be tried again

    return list;
  }

  /**
   * Registers a listener to receive notifications when a Task of this CompositeFunction is
   * executed on the Fabric cluster. Listeners may be registered before or after this instance has
   * been submitted to the cluster.
   * 
   * @param l the new listener
   */
  public void addTaskExecutionListener(TaskExecutionListener l)
  {
    synchronized (this.listeners)
    {
      this.listeners.add(l);
    }
  }

  /**
   * Gets the result of the execution of this composite function. If the composite function has not
   * yet been submitted to the Fabric cluster, then an IllegalStateException will be thrown.
   * 
   * @return a list of results in the same order as returned by {@link #decompose()}
   * @throws IllegalStateException if this instance has not yet been submitted
   */
  public List<Result> getResults()
  {
    // Also guards tasks, which is null until configuration finishes.
    if (!configured)
    {
      throw new IllegalStateException("cannot get results before submission!");
    }

    List<Result> list = new ArrayList<Result>();
    for (Task t : this.tasks)
    {
      list.add(t.getResult());
    }
    return list;
  }

  /**
   * Tests if this CompositeFunction has been executed yet.
   * 
   * @return true if this instance has executed on the Fabric cluster
   */
  public boolean isComplete()
  {
    if (tasks == null)
    {
      return false;
    }

    for (Task t : this.tasks)
    {
      if (!t.isComplete()) return false;
    }
    return true;
  }

  /**
   * De-registers a listener that is currently registered in this instance.
   * 
   * @param l the listener to remove
   */
  public void removeTaskExecutionListener(TaskExecutionListener l)
  {
    synchronized (this.listeners)
    {
      this.listeners.remove(l);
    }
  }

  /**
   * Intended to be called on the client-side to suspend execution until this instance has finished
   * executing on the Fabric cluster. If {@link #isComplete()} returns {@code true}, this method
   * will return immediately.
   * 
   * @throws InterruptedException if another thread has interrupted the current thread
   */
  public synchronized void waitForCompletion() throws InterruptedException
  {
    // A single wait, ended by the notifyAll that follows the last task.
    if (!isComplete()) wait();
  }

  /**
   * This method is basically the same as {@link #waitForCompletion()} except that if the timeout is
   * exceeded before all tasks have completed, then this method returns false.
   * 
   * @param timeout the time to block
   * @param unit the granularity of the timeout
   * @return true if all the tasks submitted as a result of this execution have completed or false
   *         if the timeout is exceeded
   * @throws InterruptedException if another thread has interrupted the current thread
   */
  public synchronized boolean waitForCompletion(long timeout, TimeUnit unit)
      throws InterruptedException
  {
    if (!isComplete())
    {
      // For example, 2 SECONDS becomes 2000. Less than one millisecond becomes 0.
      timeout = TimeUnit.MILLISECONDS.convert(timeout, unit);
      // A zero or negative result does no waiting and only checks completion again.
      if (timeout > 0) wait(timeout);

      if (!isComplete()) return false;
    }
    return true;
  }

}
