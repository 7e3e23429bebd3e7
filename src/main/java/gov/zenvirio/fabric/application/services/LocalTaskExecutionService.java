package gov.zenvirio.fabric.application.services;

import gov.zenvirio.fabric.application.AddressTableChangeListener;
import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.address.ThreadAddressException;
import gov.zenvirio.fabric.application.address.ThreadMailbox;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.RemoteNodeCommunicationsManager;
import gov.zenvirio.fabric.state.ThreadState;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A task execution service implementation that executes tasks in an
 * internally managed thread pool.
 *
 */
public class LocalTaskExecutionService extends AbstractAsyncTaskExecutionService implements AddressTableChangeListener
   {
    private static final Logger logger = Loggers.getLogger (LocalTaskExecutionService.class);

    /**
     * These fields stay null until initialize() runs.
     */
    private ThreadResourceStateManager threadAddressBook;
    private ThreadMailbox<Task> tasks;
    private ThreadMailbox<ThreadMessage> messages;
    private LinkedList<TaskExecutionThread> threads;
    private ExecutionContext context;
    /**
     * Read without the lock by the execution threads.
     */
    private volatile boolean halted;
    /**
     * Volatile so the unsynchronized fast paths in waitForInitialization() see the update.
     */
    private volatile boolean isInitialized;


    /**
     * Base constructor.<p>
     * 
     * The constructor <b>must</b> be followed up with a call to {@link #initialize(List)} to construct and start the internal thread pool.
     * 
     * @param ec the application execution context
     * @see {@link #LocalTaskExecutionService(ExecutionContext, List)}
     */
    public LocalTaskExecutionService (ExecutionContext ec)
       {
       context = ec;
       threadAddressBook = null;
       tasks = null;
       messages = null;
       threads = null;
       halted = false;
       isInitialized = false;
       }


    /**
     * Convenience constructor that calls {@link #LocalTaskExecutionService(ExecutionContext)} and
     * then invokes {@link #initialize(List)} with the provided thread address {@link List}.
     * 
     * @param ec the application execution context
     * @param addresses the thread addresses to construct the execution service with
     */
    public LocalTaskExecutionService (ExecutionContext ec, List<ThreadAddress> addresses)
       {
       this (ec);
       // The object is fully set up and its threads are running before this constructor returns.
       initialize (addresses);
       }


    /**
     * Convenience method for initialization.  The method will return as soon as
     * {@link #isInitialized()} returns {@code true}.  This method returns instantly
     * when initialized.
     * 
     */
    public void waitForInitialization ()
        {
        /* Don't synchronize if fast return is possible */
        if (isInitialized)
           {
           // Once initialized the flag never goes back, so no lock is needed.
           return;
           }

        // Note that the checked condition doesn't have to be
        // the same as that of isInitialized(), just can't be
        // false if that method returns true.
        synchronized (this)
           {
           // initialize() sets the flag and calls notifyAll under this same monitor, so the check
           // and the wait cannot miss each other.
           if (!isInitialized)
              {
              try
                 {
                 this.wait ();
                 }
              catch (InterruptedException e)
                 {
                 logger.error ("interrupted unexpectedly", e);
                 }
              }
           }
        }


    /**
     * Convenience method for initialization.  The method will
     * <b>return immediately</b> if the service has already been
     * initialized.
     * 
     * @param timeout specifies the maximum amount of time to wait in milliseconds
     * @return {@code true} if already initialized or if it became initialized within the wait period, {@code false} otherwise
     */
    public boolean waitForInitialization (long timeout)
        {
        /* Don't synchronize if fast return is possible */
        if (isInitialized)
           {
           // Always true at this point.
           return (isInitialized);
           }

        // Note that the checked condition doesn't have to be
        // the same as that of isInitialized(), just can't be
        // false if that method returns true.
        synchronized (this)
           {
           if (!isInitialized)
              {
              try
                 {
                 // A timeout of 0 makes Object.wait block with no limit.
                 this.wait (timeout);
                 }
              catch (InterruptedException e)
                 {
                 logger.error ("interrupted unexpectedly", e);
                 }
              }
           }
        
        // False if the wait ran out or was interrupted before initialization.
        return (isInitialized);
        }


    /**
     * Allocates the memory data structures and creates
     * the internal threads for the specified addresses.  The threads
     * are immediately started.<p>
     * 
     * This method immediately returns if the execution service has already
     * been initialized.
     * 
     * @param addresses the thread addresses that this service will execute
     */
    public synchronized void initialize (List<ThreadAddress> addresses)
       {
       // A second call is a no-op and its addresses are ignored.
       if (threadAddressBook != null)
          {
          return;
          }

       threadAddressBook = new ThreadResourceStateManager (addresses);
       // Both mailboxes are keyed by the same addresses as the threads.
       tasks = new ThreadMailbox<Task> (addresses, true);
       messages = new ThreadMailbox<ThreadMessage> (addresses, false);
       threads = new LinkedList<TaskExecutionThread> ();
       halted = false;

       for (ThreadAddress addr : addresses)
          {
          // One thread per address, each reading only its own mailbox.
          TaskExecutionThread t = new TaskExecutionThread (addr, tasks, this);

          threads.addLast (t);
          t.start ();
          }

       // Modify state and notify all waiting threads
       isInitialized = true;
       // The flag is set after all threads have started, so woken waiters see the complete pool.
       this.notifyAll ();
       }


    /**
     * Returns {@code true} if this service has already been initialized with 
     * thread address resources.
     * 
     * @return the current initialization state
     * @see #initialize(List)
     */
    public boolean isInitialized ()
       {
       return (isInitialized);
       }


    /**
     * Return the internal message mailbox for peer to peer message passing. 
     * 
     * @return the internal message mailbox
     */
    public ThreadMailbox<ThreadMessage> getMessageMailbox ()
        {
        return (messages);
        }


    /**
     * Return the thread resource state manager for this local task execution service.
     * 
     * @return the thread resource state manager
     */
    public ThreadResourceStateManager getThreadResourceStateManager ()
        {
        return (threadAddressBook);
        }


    /**
     * Returns a map containing each thread address in this service and
     * its state, including its utilization ratio.<p>
     * 
     * This method is intended to be used to extract information about
     * the health of execution threads.
     *
     * @param millisAgo time period to perform thread calculation over
     * @return a map of thread addresses and thread states
     */
    public HashMap<ThreadAddress,ThreadState> getThreadState (long millisAgo)
       {
       // threads is null before initialize(), so this blocks until then.
       waitForInitialization ();
       HashMap<ThreadAddress,ThreadState> map = new HashMap<ThreadAddress,ThreadState> ();

       for (TaskExecutionThread thread : threads)
          {
          double util = thread.getThreadUtilization (millisAgo);
          int queued = thread.getTasksQueued ();
          int exec = thread.getTasksExecuted ();
          int failed = thread.getTasksFailed ();

          // One entry per execution thread, keyed by its address.
          map.put (thread.getThreadAddress (), new ThreadState (util, queued, exec, failed, thread.getMinimumExecutionTime (), thread.getMaximumExecutionTime (), thread.getTotalCPUTime (), thread.isTaskInProgress ()));
          }

       return (map);
       }


    /**
     * Returns the current state of this service.
     * 
     * @return true if halted, otherwise false
     */
    public synchronized boolean isHalted ()
        {
        return (halted);
        }


    @Override
    public boolean queueTask (Task t)
       {
       // A null address, an address not served here, or a refused put all end the same way. Put is
       // only tried for a known address.
       ThreadAddress a = t.getThreadAddress ();

       // Tasks must name a thread address served by this service
       if (a == null || (!tasks.containsMailbox (a)) || !tasks.put (a, t))
          {
          /* The error occurred */
          Exception e = new ThreadAddressException ("Thread not found", a);

          /* Set the exception as the task output */
          t.setUncaughtThrowable (e);
          // The task is not queued. The error is stored on the task and the caller only sees
          // false.
          logger.error ("error routing task", e);

          return (false);
          }

       /* Success */
       return (true);
       }


    @Override
    public void halt () throws InterruptedException
      {
      // We can't halt before the service is
      // properly initialized
      waitForInitialization ();

      // halted is set before any interrupt, so execution threads treat the interrupt as shutdown
      // rather than an error.
      synchronized (this)
         {
         halted = true;
         }

      // Clean up the threads; we need to wait
      // on each thread to finish before calling
      // it done here
      for (TaskExecutionThread t : threads)
        {
        // Interrupt and join one thread at a time. halt() returns only after every execution
        // thread has ended, including one that is finishing a task.
        t.interrupt ();
        t.join ();
        }

      // Stop the notification thread, then close
      // the node communications manager
      super.halt ();

      // The node communications manager is closed only outside test and embedded mode.
      if (!context.isTestMode () && !context.isEmbeddedMode ())
         {
         RemoteNodeCommunicationsManager r = RemoteNodeCommunicationsManager.getInstance ();

         // We can encounter some conditions where
         // the node communications manager has
         // not yet been set up
         if (r != null)
            {
            r.close ();
            }
         }
      }


   @Override
   public void threadAddressTableUpdated (HashMap<ThreadAddress,InetSocketAddress[]> t)
      {
      // threadAddressBook is null before initialize().
      threadAddressBook.threadAddressTableUpdated (t);
      }
    }
