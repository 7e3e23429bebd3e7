package gov.zenvirio.fabric.application.task;

import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.address.ThreadAddressException;
import gov.zenvirio.fabric.application.address.ThreadMailbox;
import gov.zenvirio.fabric.application.driver.NodeDriver;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.RemoteNodeCommunicationsManager;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Function is the unit of work which is submitted to the compute resources and executed. It relies
 * on its {@link Task} and the resources attached to it at execution time for access to other
 * threads, messaging, barriers and logging.
 */
public abstract class Function implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Transient so default serialization skips it; writeObject and readObject carry it by hand
   * instead.
   */
  private transient double priority = 0.0d;

  /**
   * This field and the ones below are attached at run time. They are transient, so a deserialized
   * instance starts with all of them null.
   */
  private transient NodeDriver driver = null;

  private transient Task parentTask = null;

  private transient ThreadAddress directedTo = null;

  private transient ThreadResourceStateManager resources = null;

  private transient ThreadMailbox<ThreadMessage> dataReceived = null;

  private String generateLogHeader()
  {
    // For example "[<address> @ <host>] ". Either part prints as null when there is no parent task
    // and no directed address.
    return "[" + this.getThreadAddress() + " @ " + this.getLocalInetAddress() + "] ";
  }

  /**
   * This method must be declared in order to deserialize the double priority from the stream.
   */
  private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
  {
    // The read order must match writeObject: default fields first, then the priority double.
    s.defaultReadObject();
    this.priority = s.readDouble();
  }

  /**
   * This method must be declared in order to serialize the double priority in the stream.
   */
  private void writeObject(ObjectOutputStream s) throws IOException
  {
    s.defaultWriteObject();
    s.writeDouble(this.priority);
  }

  /*
   * ////////////////// Package-Private Methods
   */
  final void setThreadResourceStateManager(ThreadResourceStateManager manager)
  {
    this.resources = manager;
  }

  /**
   * Set an internal pointer to a {@link ThreadMailbox} containing messages received from other
   * {@link Function}s at the time of execution.
   * 
   * @param mailbox the mailbox holding received messages
   */
  final void setDataReceivedThreadMailbox(ThreadMailbox<ThreadMessage> mailbox)
  {
    this.dataReceived = mailbox;
  }

  /**
   * Package private method allows threads to be attached to a NodeDriving object used for
   * communication with other nodes and client resources.
   * 
   * @param n The {@link NodeDriver} used to route messages.
   */
  final void setDriver(NodeDriver n)
  {
    this.driver = n;
  }

  /**
   * Waits for other threads to arrive at their corresponding barrier calls or for the specified
   * timeout to expire.
   * <p>
   * Note that this method will block execution until one of the two above conditions is met and
   * therefore should be used with care. Threads that fail to call this method, for instance because
   * exceptions were thrown by the user, may result in this method never returning in the absence of
   * a timeout.
   * <p>
   * It may be best to wait for a considerable timeout to pass before considering the operation as
   * having failed or if a timeout is not practical to periodically check the status of {@link
   * ThreadAddress} using the {@link #waitForResources(Collection, long)} method.
   * 
   * @param join the threads which are required to call this barrier before execution of the threads
   *          may continue
   * @param timeout the amount of time to wait (measured in milliseconds) for the other threads to
   *          meet a barrier call
   * @return TRUE if the call succeeded and thread execution may continue or FALSE if the timeout
   *         occurred first or a communication error occurred
   * @exception BarrierException if one or more threads required by the barrier exited
   * @exception InterruptedException when the current thread is interrupted and it is waiting for
   *              other threads to join the barrier
   */
  protected final boolean barrier(Collection<ThreadAddress> join, long timeout)
      throws BarrierException, InterruptedException
  {
    // With no driver there is no barrier support at all.
    if (this.driver == null)
      throw new UnsupportedOperationException("node-to-node communication disabled");
    try
    {
      return this.driver.barrier(this.getThreadAddress(), join, timeout);
    }
    catch (IOException e)
    {
      // A communication failure is reported as false, just like a timeout.
      this.logError("exception occurred during barrier", e);
    }
    return false;
  }

  /**
   * The version of {@link Function#barrier(Collection, long)} method that will wait indefinitely
   * until all threads specified have called this method or until a {@link BarrierException} is
   * thrown because one of the threads required by the barrier exited before it was able to fulfill
   * its requirement.
   * <p>
   * Note that if threads deadlock or otherwise stop functioning without exiting, this method may
   * block and never return. Therefore it is recommended that users monitor thread resources on
   * their own by using {@link #waitForResources(Collection, long)}.
   * 
   * @param join the threads which are required to call this barrier before execution of the current
   *          thread may continue
   * @exception BarrierException if one or more threads required by the barrier exited
   * @exception InterruptedException when the current thread is interrupted and is waiting for other
   *              threads to join the barrier
   */
  protected final void barrier(Collection<ThreadAddress> join)
      throws BarrierException, InterruptedException
  {
    // -1 selects an indefinite wait, so a false result here is treated as a communication error.
    if (!this.barrier(join, -1))
      throw new IllegalStateException("communication error occurred during barrier");
  }

  /**
   * Broadcasts the java.io.Serializable object to each of the {@link ThreadAddress}s provided. This
   * is not an atomic operation and so some {@link ThreadAddress}es may receive the data and some
   * may not. Any errors which occur while routing this message are returned individually for each
   * destination.
   * 
   * @param data the data to broadcast
   * @param recipients the set of recipients for whom delivery of the data is attempted
   * @return a mapping of threads whose message delivery failed mapped to their IOExceptions (or
   *         null if none failed)
   */
  protected final TreeMap<ThreadAddress, IOException> broadcast(Serializable data,
      Collection<ThreadAddress> recipients)
  {
    // Stays null when every send succeeds, so callers must check for null rather than for an empty
    // map.
    TreeMap<ThreadAddress, IOException> errors = null;
    for (ThreadAddress recipient : recipients)
    {
      try
      {
        // Delivery continues to the remaining recipients after a failure.
        this.send(data, recipient);
      }
      catch (IOException e)
      {
        if (errors == null) errors = new TreeMap<ThreadAddress, IOException>();
        errors.put(recipient, e);
      }
    }
    return errors;
  }

  /*
   * ////////////////// Protected Utility Logging And Interface Methods
   */
  protected final void logTrace(Object message)
  {
    // The logger is looked up on each call, by the runtime class, so a subclass logs under its own
    // name.
    Logger l = Loggers.getLogger(this.getClass());
    l.trace(this.generateLogHeader() + message);
  }

  protected final void logTrace(Object message, Throwable t)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.trace(this.generateLogHeader() + message, t);
  }

  protected final void logDebug(Object message)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.debug(this.generateLogHeader() + message);
  }

  protected final void logDebug(Object message, Throwable t)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.debug(this.generateLogHeader() + message, t);
  }

  protected final void logInfo(Object message)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.info(this.generateLogHeader() + message);
  }

  protected final void logInfo(Object message, Throwable t)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.info(this.generateLogHeader() + message, t);
  }

  protected final void logWarn(Object message)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.warn(this.generateLogHeader() + message);
  }

  protected final void logWarn(Object message, Throwable t)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.warn(this.generateLogHeader() + message, t);
  }

  protected final void logError(Object message)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.error(this.generateLogHeader() + message);
  }

  protected final void logError(Object message, Throwable t)
  {
    Logger l = Loggers.getLogger(this.getClass());
    l.error(this.generateLogHeader() + message, t);
  }

  /**
   * Retrieves the addresses of all threads allocated to this task from the resource manager.
   * 
   * @return the TreeSet containing all of the threads that have been allocated to
   *         this task, including this thread
   */
  protected final TreeSet<ThreadAddress> getAllThreads()
  {
    // The resource manager is attached only around execution; any call outside it throws.
    if (this.resources == null)
    {
      throw new ExecutionContextException();
    }
    return this.resources.getAllThreads();
  }

  /**
   * Retrieves the execution context from the driver of this {@link Function}.
   * 
   * @return the context in which this thread is executing
   */
  protected final ExecutionContext getExecutionContext()
  {
    if (this.driver == null) throw new ExecutionContextException();

    try
    {
      return this.driver.getExecutionContext();
    }
    catch (IOException e)
    {
      // The IOException is converted to the unchecked ExecutionContextException.
      throw new ExecutionContextException();
    }
  }

  /**
   * Get the {@link ThreadAddress} representations of the threads local to the thread including
   * itself.
   * 
   * @return the set of ThreadAddresses describing the threads on the current block
   */
  protected final Set<ThreadAddress> getLocalThreads()
  {
    if (this.resources == null)
    {
      throw new ExecutionContextException();
    }
    return this.resources.getLocalThreads();
  }

  /**
   * Get the {@link ThreadAddress} representations of the threads that are not local to this thread.
   * 
   * @return the set of ThreadAddresses describing the remote threads
   */
  protected final Set<ThreadAddress> getRemoteThreads()
  {
    if (this.resources == null)
    {
      throw new ExecutionContextException();
    }
    return this.resources.getRemoteThreads();
  }

  /**
   * Get the Task that is currently controlling this Thread. This method should not be called by
   * general threads, and may provide unexpected results (i.e., NullPointerExceptions) may be caused
   * by that fact.
   * 	
   * @return the Task which is controlling this task
   */
  protected final Task getParentTask()
  {
    return this.parentTask;
  }

  /**
   * Retrieves messages that have been posted to this thread (see {@link #send(Serializable, ThreadAddress)}) if any exist.
   * Calling the method is not a blocking operation, but {@link #receiveBlocking(long)} may be used if
   * sleeping behavior is desired.
   * @return the message in the thread's mailbox
   */
  protected final ThreadMessage receive()
  {
    // Resources are checked before the mailbox, so a call outside execution reports the context
    // error first.
    if (this.resources == null)
      throw new ExecutionContextException();
    else if (this.dataReceived == null)
      throw new UnsupportedOperationException("node-to-node communication disabled");
    else
      return this.dataReceived.poll(this.getThreadAddress());
  }

  /**
   * Retrieves messages that have been posted to this thread (see {@link #send(Serializable, ThreadAddress)})
   * in a blocking fashion if needed. Calling the method is a blocking operation which waits for a message to
   * be delivered to the {@link ThreadMailbox} if one does not already exist.
   * @return the message in the thread's mailbox
   * @exception InterruptedException if the current thread is interrupted while waiting for a message
   */
  protected final ThreadMessage receiveBlocking()
    throws InterruptedException
  {
    if (this.resources == null)
      throw new ExecutionContextException();
    else if (this.dataReceived == null)
      throw new UnsupportedOperationException("node-to-node communication disabled");
    else
      return this.dataReceived.take(this.getThreadAddress());
  }

  /**
   * Retrieves messages that have been posted to this thread (see {@link #send(Serializable, ThreadAddress)})
   * in a blocking fashion if needed. Calling the method is a blocking operation which waits for a message to
   * be delivered to the {@link ThreadMailbox} if one does not already exist.
   * @param timeout the amount of time to wait before returning
   * @return the message in the thread's mailbox
   * @exception InterruptedException if the current thread is interrupted while waiting for a message
   */
  protected final ThreadMessage receiveBlocking(long timeout)
    throws InterruptedException
  {
    if (this.resources == null)
      throw new ExecutionContextException();
    else if (this.dataReceived == null)
      throw new UnsupportedOperationException("node-to-node communication disabled");
    else
      return this.dataReceived.poll(this.getThreadAddress(), timeout);
  }

  /**
   * Sends a message to the specified recipient. Messages to local threads are placed directly into
   * the thread's mailbox, messages to the client are routed through the driver, and all other
   * messages are sent through the remote node communications manager.
   * @param data the data that will be sent
   * @param recipient the recipient that should receive the specified data
   * @exception ThreadAddressException if the {@link ThreadAddress} represented by the recipient reference could not be found among those allocated for this execution
   * @exception IOException if an unrecoverable network exception occurs during message delivery
   */
  protected final void send(Serializable data, ThreadAddress recipient)
    throws ThreadAddressException, IOException
  {
    if (this.resources == null)
      throw new ExecutionContextException("cannot call send(2) outside of execute() method");
    else if (this.dataReceived == null)
      throw new UnsupportedOperationException("node-to-node communication disabled");
    else
    {
      // The sender is this function's current thread address.
      ThreadMessage m = new ThreadMessage(data, this.getThreadAddress(), recipient);

      // Local recipients skip marshalling and the network entirely.
      if (this.resources.getLocalThreads().contains(recipient))
      {
        /* If the recipient is local, just store the data in the ThreadMailbox.  This means that we don't
         * need to deal with marshalling or use up network bandwidth to transport the message.
         */

        // Place the message in the thread's mailbox
        if (!this.dataReceived.put(recipient, m))
        {
          // Throw a thread address exception for the target thread that wasn't found
          throw new ThreadAddressException("Thread not found", recipient);
        }
      }
      else
      {
        // Fetched for every non-local send, but only checked for null on the non-client branch.
        RemoteNodeCommunicationsManager r = RemoteNodeCommunicationsManager.getInstance();

        // The client is tested before remote routing, so client messages never need the
        // communications manager.
        if (ThreadAddress.CLIENT.equals(recipient))
        {
          // If the recipient is the client then the data is sent to the driver for routing to the client
          this.driver.routeMessage(m);
        }
        else
        {
          if (r == null)
            throw new UnsupportedOperationException("node-to-node communication disabled");
          else
            r.send(m, true);
        }
      }
    }
  }

  /**
   * Posts a message which will be routed through the driver.
   * @param data the message to send
   * @param recipient the address of the message's recipient (if recipient is null the message is addressed to the client)
   */
  protected final void sendViaDriver(Serializable data, ThreadAddress recipient)
  {
    // A null recipient means the client.
    if (recipient == null) recipient = ThreadAddress.CLIENT;

    // Unlike send, there is no resources check here, but the driver must already be set.
    this.driver.routeMessage(new ThreadMessage(data, this.getThreadAddress(), recipient));
  }

  /**
   * This method tracks the provided threads until all have reported that they are actively running
   * or until the specified timeout occurs. It should be called before the call to 'barrier()' so that
   * the barrier does not execute before the threads appear.
   *
   * @param threads the list of threads for which this thread waits before returning
   * @param timeout the timeout
   * @return true if the threads all appear within the allowable time or false if the timeout
   *         occurs first
   */
  protected final boolean waitForResources(Collection<ThreadAddress> threads, long timeout)
    throws InterruptedException
  {
    if (this.resources == null) throw new ExecutionContextException();

    // This overload and the three below only delegate to the resource manager after the same
    // context check.
    return this.resources.waitForResources(threads, timeout);
  }

  protected final void waitForResources(List<ThreadAddress> threads)
    throws InterruptedException
  {
    if (this.resources == null) throw new ExecutionContextException();

    this.resources.waitForResources(threads);
  }

  protected final boolean waitForResources(int numThreads, long timeout)
    throws InterruptedException
  {
    if (this.resources == null) throw new ExecutionContextException();

    return this.resources.waitForResources(numThreads, timeout);
  }

  protected final void waitForResources(int numThreads)
    throws InterruptedException
  {
    if (this.resources == null) throw new ExecutionContextException();

    this.resources.waitForResources(numThreads);
  }

  /**
   * Gets the priority of this Function.  By default the priority is zero (0).
   * @return the priority of this function
   */
  public double getPriority()
  {
    return this.priority;
  }

  public Result getResult()
  {
    if (this.parentTask == null) return null;
    return this.parentTask.getResult();
  }

  /**
   * Fetches the {@link ThreadAddress} which in which the function is running.
   * 
   * @return the address of the thread in which the function is being run
   */
  public ThreadAddress getThreadAddress()
  {
    // The parent task's address wins once a task is attached. Before that, the directed address is
    // used.
    return this.parentTask != null ? this.parentTask.getThreadAddress() : this.directedTo;
  }

  public final ThreadMailbox<ThreadMessage> getThreadMailbox()
  {
    return this.dataReceived;
  }

  /**
   * Sets the Task which will manage this execution.
   */
  public final void setParentTask(Task t)
  {
    this.parentTask = t;
  }

  /**
   * Sets the priority of this Function.
   * @param p the priority to assign to this instance (must not be NaN)
   */
  public void setPriority(double p)
  {
    // NaN is rejected; infinities are accepted.
    if (Double.isNaN(p)) throw new IllegalArgumentException();
    this.priority = p;
  }

  /**
   * Directs the scheduling of the {@link Function} to a specified address.
   * @param directTo the address to which the function should be directed
   */
  public void setThreadAddress(ThreadAddress directTo)
  {
    this.directedTo = directTo;
    // Keeps the task's address in step with the directed address.
    if (this.parentTask != null) this.parentTask.setThreadAddress(directTo);
  }

  /**
   * Gets the internet address of the node on which this Function is executing.
   * @return the internet address or null if unavailable
   */
  public InetAddress getLocalInetAddress()
  {
    return (this.parentTask != null) ? this.parentTask.getLocalInetAddress() : null;
  }

  /**
   * Called after submission of this instance. The default behavior is to do nothing.
   * 
   * @param context the context of execution
   */
  public void cleanAfterSubmission(ExecutionContext context)
  {
  }

  /**
   * This method represents the overridable starting point of execution and must be implemented by
   * subclasses for <b>any</b> jobs that run.
   * 
   * @return the result of execution
   */
  public abstract Result execute() throws Exception;

  /**
   * Called (if at all) immediately after execution. The default behavior is to do nothing. An
   * implementation would typically stop any other activity (threads) that the implementing class
   * creates and release resources before returning from this method.
   * 
   * @param context the context in which execution occurred
   */
  public void cleanAfterExecution(ExecutionContext context)
  {
  }
}
