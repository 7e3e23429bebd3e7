package gov.zenvirio.fabric.application.task;

import gov.zenvirio.fabric.application.address.ThreadAddress;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides a thread synchronization construct which impedes the progress of threads until other
 * threads have arrived or until a timeout has expired.
 *
 */
public class Barrier
{

  /**
   * This interface specifies a mechanism through which clients can be notified if barriers time
   * out.
   *
   */
  public interface BarrierTimeoutListener
  {

    /**
     * This method is called by {@link Barrier} to notify the listener that a barrier has timed out 
     * or its threads have exited.
     * @param b  the barrier that timed out or which has threads that exited
     */
    public void barrierTimedOut(Barrier b);

  }

  /**
   * A {@link Thread} which waits for a barrier timeout to expire and then notifies
   * {@link BarrierTimeoutListener}s if the timeout occurs.
   *
   */
  private static class BarrierTimeoutThread extends Thread
  {
    /**
     * The barrier this thread watches; it is fixed for the life of the thread.
     */
    private Barrier barrier;

    /**
     * Constructor requires the specification of a {@link Barrier}.
     * @param b  the barrier whose timeout the thread is watching
     */
    private BarrierTimeoutThread(Barrier b)
    {
      // A fixed name, so every watcher thread shows up under the same name in thread dumps.
      super("Barrier Timeout Thread");
      barrier = b;
    }

    @Override
    public void run()
    {
      try
      {
        // If the barrier failed to successfully complete ...
        if (!barrier.waitForCompletion())
        {
          // Remove the barrier from the set of active barriers.  This is necessary in case it is due to resource exit.
          synchronized(Barrier.activeBarriers)
          {
            // Removal takes the map's own lock, the same lock every other access to activeBarriers
            // uses.
            Barrier.activeBarriers.remove(barrier.id);
          }

          // Notify all the barrier timeout listeners
          for (BarrierTimeoutListener l : Barrier.listeners)
            l.barrierTimedOut(barrier);
        }
      }
      catch (InterruptedException e)
      {
        // Interruption of the timeout thread is only reported
        e.printStackTrace();
      }
    }
  }

  /**
   * Registered listeners in order of registration; add, remove and the notifications in perform
   * all synchronize on this list.
   */
  private static LinkedList<BarrierTimeoutListener> listeners = new LinkedList<Barrier.BarrierTimeoutListener>();

  /**
   * Barriers that are still waiting, keyed by generateBarrierID. Every read or write synchronizes
   * on the map itself.
   */
  private static HashMap<String, Barrier> activeBarriers = new HashMap<String, Barrier>();

  /**
   * Every participant, including the caller. The sorted order is what gives the same thread set
   * the same ID.
   */
  private TreeSet<ThreadAddress> involved;

  /**
   * Threads that have not arrived yet. This set is also the monitor for wait/notify and for
   * resourceFailure.
   */
  private HashSet<ThreadAddress> waitingFor;

  private String id;

  private long timeout;

  /**
   * Set by threadsStopped while holding the waitingFor lock, so waiters see it after they wake.
   */
  private boolean resourceFailure;

  /**
   * Generates a string which should uniquely represent the threads specified.
   * @param threads  the set of threads for which a unique ID should be generated
   * @return the unique ID
   */
  public static String generateBarrierID(TreeSet<ThreadAddress> threads)
  {
    // The IDs follow TreeSet order, so they do not depend on which thread calls. For example,
    // (block 1, thread 2) and (block 1, thread 3) give "1,2:1,3". An empty set gives "".
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (ThreadAddress t : threads)
    {
      // Create the barrier ID from the block and thread IDs of the thread addresses
      if (first)
      {
        // The first address doesn't include an initial delimiter
        first = false;
        sb.append(t.getBlockID() + "," + t.getThreadID());
      }
      else
      {
        // All subsequent addresses include a leading colon
        sb.append(":" + t.getBlockID() + "," + t.getThreadID());
      }
    }
    return sb.toString();
  }

  /**
   * Get the number of active barriers.
   * @return the number of active barriers
   */
  public static int getActiveBarrierCount()
  {
    synchronized(activeBarriers)
    {
      return activeBarriers.size();
    }
  }

  private Barrier(TreeSet<ThreadAddress> threads, String barrierId, long timeoutMillis)
  {
    this.involved = threads;
    // A copy, so removing arrivals never changes the involved set.
    this.waitingFor = new HashSet<ThreadAddress>(this.involved);
    this.id = barrierId;
    this.timeout = timeoutMillis;
    this.resourceFailure = false;
  }

  /**
   * Adds a listener for barrier timeout events.
   * @param b  the listener to add
   */
  public static void addBarrierListener(BarrierTimeoutListener b)
  {
    synchronized (listeners)
    {
      // Listeners are notified in the order they were added.
      listeners.addLast(b);
    }
  }

  /**
   * Performs a barrier call for the specified threads.
   * @param caller  the thread enforcing the barrier
   * @param others  the threads with which the caller must synchronize
   * @param timeout  the timeout (i.e. the maximum amount of time to wait--zero or less to wait indefinitely)
   * @return TRUE if all threads joined the barrier in the specified time or false otherwise
   * @exception BarrierException in the event the barrier was cancelled because a thread needed to fulfill the barrier exited
   * @exception InterruptedException if someone interrupts the current thread
   */
  public static boolean perform(ThreadAddress caller, Collection<ThreadAddress> others, long timeout) throws BarrierException, InterruptedException
  {
    // A null or empty set, or one holding only the caller, succeeds at once. No barrier is created
    // and no listener is called.
    if (others == null || others.isEmpty() || (others.size() == 1 && others.contains(caller)))
    {
      // If a thread joins a barrier that requires only itself the barrier succeeds automatically
      return true;
    }

    // Generate the set of threads in the barrier
    TreeSet<ThreadAddress> threads = new TreeSet<ThreadAddress>(others);
    // The caller is added so that every participant builds the same set, and therefore the same
    // ID. The set drops duplicates.
    threads.add(caller);

    // Locate a barrier of this type or create a new barrier
    String hashCode = generateBarrierID(threads);

    // Retrieve the barrier object corresponding to this call or generate the barrier if it doesn't already exist
    Barrier b = null;
    synchronized (activeBarriers)
    {
      // The first thread to arrive creates the barrier, and its timeout becomes the barrier's
      // timeout. Later callers use their own timeout only for their own wait.
      if ((b = activeBarriers.get(hashCode)) == null)
      {
        // Create the new barrier if it doesn't already exist
        b = new Barrier(threads, hashCode, timeout);
        activeBarriers.put(hashCode, b);

        // There is at most one watcher thread per barrier, and none when the barrier waits
        // indefinitely.
        if (timeout > 0)
          new BarrierTimeoutThread(b).start();
      }
    }

    try
    {
      // Notify the barrier and wait for completion or timeout (the timeout thread will doom the barrier if it expires)
      boolean complete = b.call(caller, timeout);

      // If the barrier timed out notify the listeners ...
      if (!complete && b.timeout > 0)
      {
        // Each caller that failed notifies the listeners here, and the watcher thread notifies
        // them too. One barrier can therefore produce several callbacks.
        synchronized (listeners)
        {
          for (BarrierTimeoutListener l : listeners)
            l.barrierTimedOut(b);
        }
      }

      return complete;
    }
    catch (BarrierException e)
    {
      // If a barrier exception occurs (because a required thread exited) then the barrier must be removed for sure
      synchronized(activeBarriers)
      {
        // Removing a barrier that is already gone has no effect.
        activeBarriers.remove(hashCode);
      }
      throw e;
    }
  }

  /**
   * Removes a listener for barrier timeout events.
   * @param b  the listener to remove
   */
  public static void removeBarrierListener(BarrierTimeoutListener b)
  {
    synchronized (listeners)
    {
      listeners.remove(b);
    }
  }

  /**
   * Update the active barriers given the specified set of {@link ThreadAddress}es that have exited.  This method
   * awakens all threads waiting on barriers that have involve a thread that has exited and cancels the barrier.
   * @param t  the set of thread addresses that exited
   */
  public static void threadsStopped(Set<ThreadAddress> t)
  {
    // Barriers are collected here and signalled after the map lock is released. call() takes the
    // waitingFor lock before the activeBarriers lock, so taking them in the opposite order could
    // deadlock.
    LinkedList<Barrier> cancelled = new LinkedList<Barrier>();

    // For each active barrier ...
    synchronized(activeBarriers)
    {
      // For all active barriers ... (Use a copy to support concurrent modification)
      for (String hc : new LinkedList<String>(activeBarriers.keySet()))
      {
        // Retrieve the barrier
        Barrier b = activeBarriers.get(hc);

        // For all the exited threads ...
        for (ThreadAddress a : t)
        {
          // If the exited thread is involved ...
          if (b.involved.contains(a))
          {
            // Remove the barrier and record it so its waiting threads can be notified of the cancellation
            activeBarriers.remove(hc);
            // A barrier that involves several exited threads is added more than once. The repeated
            // flag-and-notify does no harm.
            cancelled.add(b);
          }
        }
      }
    }

    // Notify all waiting threads of the cancellation
    for (Barrier b : cancelled)
    {
      synchronized (b.waitingFor)
      {
        // Set before notifyAll, so every woken waiter sees the cancellation.
        b.resourceFailure = true;
        b.waitingFor.notifyAll();
      }
    }
  }

  /**
   * Wait for all threads to join the barrier for this execution or wait for the barrier to meet its timeout.
   * @return TRUE if all threads joined successfully or false if the execution timed out
   */
  private boolean waitForCompletion() throws InterruptedException
  {
    // Run only by the watcher thread. With a timeout it does a single timed wait, and success is
    // judged by whether waitingFor is empty at that moment.
    boolean success;

    synchronized (this.waitingFor)
    {
      // If all the threads have called ...
      if (this.waitingFor.isEmpty())
        return true;

      // Wait for all threads to arrive or timeout, whichever happens first
      if (this.timeout > 0)
        this.waitingFor.wait(this.timeout);
      else
        while (!this.waitingFor.isEmpty() && !this.resourceFailure)
          this.waitingFor.wait();

      success = this.waitingFor.isEmpty();
    }

    // This is necessary in the case of timeout, threads calling before the timer expires will be notified of failure,
    // but if we don't remove the barrier here, other threads that attempt to call later will succeed with the incomplete
    // set of threads.
    if (!success)
    {
      synchronized(Barrier.activeBarriers)
      {
        // This only removes the entry under this ID. A later barrier stored under the same ID is a
        // different object.
        Barrier.activeBarriers.remove(this.id);
      }
    }

    // Return TRUE if all the threads arrived
    return success;
  }

  /**
   * Notify this barrier that a thread has reached the barrier and wait for the barrier to complete or timeout by whichever happens first.
   * @param caller   the caller that has reached the barrier during this pass
   * @param timeout  the maximum time to wait
   * @return TRUE if the barrier successfully completed or FALSE if the timeout occurred
   * @exception BarrierException if the barrier was cancelled because a thread needed to fulfill it exited
   * @exception InterruptedException if someone interrupts the current thread
   */
  private boolean call(ThreadAddress caller, long timeout) throws BarrierException, InterruptedException
  {
    // The arrival and the check for completion happen under one lock, so exactly one caller sees
    // the set become empty.
    synchronized (this.waitingFor)
    {
      // Remove the caller from the set of addresses which have not yet reached the barrier
      this.waitingFor.remove(caller);

      // If all threads have joined the barrier ...
      if (this.waitingFor.isEmpty())
      {
        // Successful completion ...
        synchronized(activeBarriers)
        {
          // Removed on completion so that the next barrier over the same threads gets a fresh
          // object.
          activeBarriers.remove(this.id);
        }
        // Wakes the other callers and the watcher thread.
        this.waitingFor.notifyAll();
        return true;
      }

      // Wait for the barrier to complete or time out here (it could be that all threads arrive or the timeout occurs ... or an exception occurs because a resource went away)
      if (timeout > 0)
        this.waitingFor.wait(timeout);
      else
        while (!this.waitingFor.isEmpty() && !this.resourceFailure)
          this.waitingFor.wait();

      // A cancellation is reported as an exception rather than as a false result.
      if (this.resourceFailure)
      {
        throw new BarrierException("one or more threads required by the barrier exited");
      }

      return this.waitingFor.isEmpty();
    }
  }

  /**
   * Get the set of {@link ThreadAddress}es involved in this barrier.
   * @return the set of threads involved in this barrier
   */
  public TreeSet<ThreadAddress> getThreads()
  {
    // Returns the barrier's own set, not a copy.
    return this.involved;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return this.getClass().getCanonicalName() + this.involved;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Hashing by ID matches equals, which also compares only the ID.
    return this.id.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof Barrier))
      return false;
    Barrier b = (Barrier) o;
    return this.id.equals(b.id);
  }
}
