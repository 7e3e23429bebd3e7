package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.address.ThreadAddressException;
import gov.zenvirio.fabric.application.address.rules.ThreadAddressAssignmentRules;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.node.Node;
import gov.zenvirio.fabric.application.task.Barrier;
import gov.zenvirio.fabric.application.task.BarrierException;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.JobCancelledException;
import gov.zenvirio.fabric.application.task.TaskCancelledException;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.Network;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * LocalDriver manages Tasks queued on Nodes, and threads within Nodes
 * 
 *
 */
public class LocalDriver extends AbstractDriver {

    private static final Logger logger = Loggers.getLogger(LocalDriver.class);
    private final List<JobSubmissionListener> listeners;
    private ExecutorService cachedThreads;
    private ThreadAddressAssignmentRules rules;
    private TaskStateManager taskManager;
    private JobStateManager jobManager;
    private DriverID driverID;
    private long startedAt;
    private volatile boolean isClosed;

    /**
     * Creates a default LocalDriver.
     *
     * @param context the current ExecutionContext
     */
    public LocalDriver (final ExecutionContext context) {

        // Defaults to one block of thread addresses per host.
        this(context, ThreadAddressAssignmentRules.oneBlockPerHost());
    }

    /**
     * Creates a LocalDriver with the provided ThreadAddressAssignmentRules.
     * 
     * @param c the current ExecutionContext
     * @param r the ThreadAddressAssignmentRules
     */
    public LocalDriver (
            final ExecutionContext c, final ThreadAddressAssignmentRules r
    ) {

        super(c);
        this.cachedThreads = Executors.newCachedThreadPool();
        // Takes the next local socket address; setAddress can replace it later.
        this.driverID = new DriverID(Network.getNextLocalInetSocketAddress());
        this.startedAt = System.currentTimeMillis();
        this.isClosed = false;
        this.rules = r;
        this.jobManager = new JobStateManager();
        this.taskManager = new TaskStateManager(this);
        this.listeners = new LinkedList<JobSubmissionListener>();
    }

    protected void setAddress (final InetSocketAddress address) {

        this.driverID.setAddress(address);
    }

    /**
     * Adds a JobSubmissionListener that will be notified when Jobs are submitted to this driver
     * @param l the listener to add
     */
    public void addJobSubmissionListener (final JobSubmissionListener l) {

        synchronized (this.listeners) {
            this.listeners.add(l);
        }
    }

    public void addNode (
            final Node node
    ) {

        try {

            // The rules must see the node before they can assign its thread addresses, and the
            // node initializes those threads before the task manager and driver tables use them.
            this.rules.nodeAdded(node);
            final List<ThreadAddress> threads = this.rules.getNodeThreadAddresses(node);
            node.initializeThreads(threads);
            this.taskManager.addNode(node, threads);
            super.addNode(node, threads);

        } catch (IOException e) {
            LocalDriver.logger.error("addNode({}) failed", node, e);
            e.printStackTrace();
        }
    }

    /**
     * Returns this Driver's cached Thread Pool.
     * @return this Driver's cached Thread Pool
     */
    public ExecutorService getCachedThreadPool () {

        return this.cachedThreads;
    }

    /**
     * A unique identification object for this Driver
     * @return a unique identification object for this Driver
     */
    public DriverID getDriverID () {

        return this.driverID;
    }

    /**
     * Provides a DriverState representing the current task and thread details of this Driver instance
     * @return a DriverState representing the current task and thread details of this Driver instance
     */
    public DriverState getDriverState () {

        return this.taskManager.getDriverState(this.driverID, this.startedAt);
    }

    /**
     * Returns the number of Threads being managed and waiting for Tasks to be assigned to them
     * @return the number of Threads being managed and waiting for Tasks to be assigned to them
     */
    public int getIdleThreadCount () {

        return this.taskManager.getIdleThreadCount();
    }

    /**
     * Returns the number of Jobs currently tracked by this Driver
     * 
     * @return job in progress count
     */
    public int getJobsInProgress() {
        return this.jobManager.getJobCount();
    }

    /**
     * Returns the TaskStateManager
     * @return the TaskStateManager
     */
    public TaskStateManager getTaskStateManager () {

        return this.taskManager;
    }

    /**
     * Returns the number of Threads being managed
     * @return the number of Threads being managed
     */
    public int getThreadCount () {

        return this.taskManager.getThreadCount();
    }

    /**
     * Returns a new, empty <code>HashMap</code> of thread address to inet socket addresses.
     */
    public HashMap<ThreadAddress, InetSocketAddress> getThreadToInetSocketMap () {
         return new HashMap<ThreadAddress, InetSocketAddress>();
    }

    /**
     * Returns whether or not this Driver is closed
     * @return whether or not this Driver is closed
     */
    public boolean isClosed () {

        return this.isClosed;
    }

    /**
     * Removes a JobSubmissionListener from this driver.
     *
     * @param l the listener to remove
     */
    public void removeJobSubmissionListener (final JobSubmissionListener l) {

        synchronized (this.listeners) {
            this.listeners.remove(l);
        }
    }

    @Override
    public boolean barrier (
            final ThreadAddress caller,
            final Collection<ThreadAddress> others,
            final long timeout
    ) throws BarrierException, InterruptedException {

        // Fails before entering the barrier if any named thread is not owned by a node, listing
        // all such threads.
        final TreeSet<ThreadAddress> notRunning = super.findInactive(others);
        if (! notRunning.isEmpty()) {
            String message = "could not join barrier - the following threads are not running at this time: ";
            for (ThreadAddress t:notRunning)
                message += t + " ";
            throw new BarrierException(message);
        }


        return Barrier.perform(caller, others, timeout);
    }

    @Override
    public void cancel (
            final int jId
    ) {

        final Job j = this.jobManager.getJob(jId);
        // Unknown job IDs, including jobs already completed and removed, are ignored.
        if (j == null)
            return;
        this.taskManager.cancelJob(j);
    }

    @Override
    public void cancel (
            final int jId, final int tId
    ) {

        final Job j = this.jobManager.getJob(jId);
        if (j == null)
            return;
        // Cancels only the first task with a matching ID.
        for (Task t:j)
            if (t.getTaskID() == tId) {
                this.taskManager.cancelTask(t);
                break;
            }
    }

    @Override
    public void close () {

        // Set first so isClosed reads true while the task manager and pool shut down; shutdownNow
        // interrupts pending listener notifications.
        this.isClosed = true;
        this.taskManager.close();
        this.cachedThreads.shutdownNow();
        super.close();
    }

    @Override
    public void removeNode (
            final Node node
    ) {

        LocalDriver.logger.debug("removeNode({}) called", node);
        // The rules and task manager drop the node before the driver tables and status listeners
        // are updated.
        this.rules.nodeRemoved(node);
        this.taskManager.removeNode(node);
        try {
            super.removeNode(node);
        } catch (IOException e) {
            LocalDriver.logger.error("unexpected exception occurred", e);
        }
        LocalDriver.logger.debug("removeNode({}) completed", node);
    }

    @Override
    public void routeMessage (
            final ThreadMessage message
    ) {

        final ThreadAddress recipient = message.getRecipient();
        // Messages for CLIENT go to the connected client; others go to the node owning the thread,
        // and an unknown thread address is logged and the message dropped.
        if (ThreadAddress.CLIENT.equals(recipient)) {
            try {
                super.getClient().threadMessageReceived(message);
            } catch (IOException e) {
                LocalDriver.logger.error("unexpected exception occurred", e);
            }
        } else {
            final Node n = this.taskManager.getNodeForThread(message.getRecipient());
            if (n != null)
                n.threadMessageReceived(message);
            else LocalDriver.logger.error(
                    "couldn't route message {} to thread {}: unknown ThreadAddress",
                    message, message.getRecipient(),
                    new ThreadAddressException(
                            "Thread not found", message.getRecipient())
            );
        }
    }

    @Override
    public void submit (
            final Job job,
            final boolean waitFor
    ) throws IOException {

        // Registered before queueing, so a task that finishes at once still finds its Job;
        // taskExecuted ignores tasks of unknown jobs.
        this.jobManager.addJob(job);
        this.taskManager.queueJob(job);
        super.invokeAddressTableUpdateLater();
        // Listeners are told on a pool thread, so submit does not wait for them.
        this.cachedThreads.submit(new Runnable() {

            @Override
            public void run () {

                synchronized (LocalDriver.this.listeners) {
                    for (JobSubmissionListener l:LocalDriver.this.listeners)
                        l.jobSubmitted(job);
                }
            }
        });
    }

    @Override
    public void taskExecuted (
            final Task t
    ) {

        // Tasks whose Job is unknown or already complete are ignored.
        if (this.jobManager.getJob(t) != null) {

            // Cancelled tasks are not removed from the in-flight set here; every other result is.
            if (! (t.getUncaughtThrowable() instanceof JobCancelledException || t.getUncaughtThrowable() instanceof TaskCancelledException))
                this.taskManager.removeInFlightTask(t);

            this.jobManager.taskExecuted(t);

            // Called before the completion check, so the last task's event comes before the Job's
            // completion event.
            invokeTaskExecutedLater(t);
            final Job j = this.jobManager.removeJobIfComplete(t);
            if (j != null)
                super.invokeJobCompletedLater(j);
        }
    }
}
