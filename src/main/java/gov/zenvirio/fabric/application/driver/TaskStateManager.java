/*
 * Tracks which worker threads belong to which nodes and which tasks are in flight on each thread,
 * and feeds queued tasks to those threads from a background distribution thread. Jobs enter a
 * priority queue through queueJob. The distribution thread takes each task and picks an idle
 * thread unless the task already names one, then records the task as in flight and hands it to the
 * node. When results come back, removeInFlightTask updates counters and timings, recomputes that
 * thread's queue limit and may put the thread back on the idle queue. Adding or removing a node
 * rebuilds the maps and requeues or fails orphaned tasks; the maps are guarded by this object's
 * monitor.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.address.ThreadAddressException;
import gov.zenvirio.fabric.application.client.DriverClient;
import gov.zenvirio.fabric.application.client.DriverRemoteClient;
import gov.zenvirio.fabric.application.node.Node;
import gov.zenvirio.fabric.application.task.Barrier;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.JobCancelledException;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.application.task.TaskCancelledException;
import gov.zenvirio.fabric.collections.HashedLinkedBlockingQueue;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.NetworkClassLoader;
import gov.zenvirio.fabric.state.DriverState;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskStateManager
{
    private static final Logger logger = Loggers.getLogger(TaskStateManager.class);

    /**
     * Hard floor for every per-thread queue limit; always 1.
     */
    private int minimumMaxThreadQueueSize;
    /**
     * Hard ceiling for per-thread limits: 2 in embedded mode, 10 otherwise.
     * setMaximumThreadQueueSize can never exceed it.
     */
    private int maximumMaxThreadQueueSize;
    /**
     * Node-to-threads and thread-to-node maps mirror each other; addNode fills both and
     * removeThread clears both.
     */
    private HashMap<Node, HashSet<ThreadAddress>> nodesToAddresses;
    private HashMap<ThreadAddress, Node> addressesToNodes;
    /**
     * In-flight tasks per thread, keyed by task ID; a thread has an entry here exactly while it is
     * registered by addNode.
     */
    private HashMap<ThreadAddress, HashMap<Integer, Task>> addressesToTasks;
    private HashMap<Task, ThreadAddress> tasksToAddresses;
    /**
     * Threads with room for another task; the distribution thread blocks on it when handing out
     * undirected tasks.
     */
    private BlockingQueue<ThreadAddress> idleThreads;
    private BlockingQueue<Task> taskQueue;
    /**
     * Adaptive per-thread limit on in-flight tasks, reset to the floor by addNode and queueJob and
     * recomputed on every returned task.
     */
    private HashMap<ThreadAddress, Integer> mxThreadQSize;

    private LocalDriver driver;
    private TaskDistributionThread distributionThread;

    private AtomicInteger tasksSubmitted;
    private AtomicInteger tasksExecuted;
    private AtomicInteger tasksFailed;
    private AtomicInteger tasksResent;

    private NetworkUsageMonitor netMon;

    /**
     * User-set floor, applied in removeInFlightTask on top of the hard floor; not clamped when
     * set.
     */
    private int minThreadQueueSize;

    /**
     * User-set ceiling, clamped by setMaximumThreadQueueSize to the hard bounds.
     */
    private int maxThreadQueueSize;
    
    /**
     * Timing totals are updated only in removeInFlightTask; minTaskTime stays at Long.MAX_VALUE
     * until the first task returns.
     */
    private volatile long totalCPUTime = 0L;
    private volatile long minTaskTime = Long.MAX_VALUE;
    private volatile long maxTaskTime = 0L;

    public TaskStateManager (LocalDriver d)
    {
        super ();

        minimumMaxThreadQueueSize = 1;
        maximumMaxThreadQueueSize = 2;

        // Only non-embedded drivers get the larger ceiling of 10.
        if (!d.getExecutionContext ().isEmbeddedMode ())
        {
            maximumMaxThreadQueueSize = 10;
        }

        minThreadQueueSize = minimumMaxThreadQueueSize;
        netMon = new NetworkUsageMonitor ();

        tasksSubmitted = new AtomicInteger (0);
        tasksExecuted = new AtomicInteger (0);
        tasksFailed = new AtomicInteger (0);
        tasksResent = new AtomicInteger (0);

        driver = d;
        nodesToAddresses = new HashMap<Node, HashSet<ThreadAddress>> ();
        addressesToNodes = new HashMap<ThreadAddress, Node> ();
        addressesToTasks = new HashMap<ThreadAddress, HashMap<Integer, Task>> ();
        tasksToAddresses = new HashMap<Task, ThreadAddress> ();

        idleThreads = new HashedLinkedBlockingQueue<ThreadAddress> ();
        taskQueue = new PriorityBlockingQueue<Task> ();
        mxThreadQSize = new HashMap<ThreadAddress, Integer> ();

        maxThreadQueueSize = maximumMaxThreadQueueSize;

        // The thread is started last, after every queue and map it reads has been created.
        distributionThread = new TaskDistributionThread ();
        distributionThread.start ();
    }

    /**
     * Drops the thread from every map and returns the tasks it had in flight. It does not touch
     * idleThreads or mxThreadQSize; removeNode takes the thread off the idle queue before calling
     * this.
     */
    synchronized HashSet<Task> removeThread (ThreadAddress t)
    {
        HashSet<Task> tasks;
        Node n;
        HashSet<ThreadAddress> addresses;

        tasks = getInFlightTasksForThread (t);

        for (Task task : tasks)
        {
            tasksToAddresses.remove (task);
        }

        addressesToTasks.remove (t);

        n = getNodeForThread (t);
        // getThreadsForNode returns the node's own set, so removing from it here edits
        // nodesToAddresses directly.
        addresses = getThreadsForNode (n);
        addresses.remove (t);
        addressesToNodes.remove (t);

        // Removing the node's last thread also removes the node, so getNodeCount stops counting
        // it.
        if (addresses.isEmpty ())
        {
            nodesToAddresses.remove (n);
        }

        return tasks;
    }

    /**
     * The task's address must already be registered by addNode. Otherwise addressesToTasks has no
     * inner map for it and the put below throws NullPointerException.
     */
    public synchronized void addInFlightTask (Task t)
    {
        HashMap<Integer, Task> s;
        ThreadAddress a;

        a = t.getThreadAddress ();

        if (a == null)
        {
            throw new IllegalArgumentException ("cannot add task with a null thread address");
        }

        s = addressesToTasks.get (a);
        s.put (t.getTaskID (), t);
        tasksToAddresses.put (t, a);
    }

    /**
     * Re-adding a known node first removes it, so that node's previous in-flight tasks are
     * requeued or failed and then returned. Each listed thread starts idle at the minimum limit; a
     * node with four threads adds four entries to the idle queue.
     */
    public synchronized HashSet<Task> addNode (Node n, List<ThreadAddress> l)
    {
        HashSet<Task> oldTasks = removeNode (n);
        HashSet<ThreadAddress> addresses = new HashSet<ThreadAddress> (l);

        nodesToAddresses.put (n, addresses);

        for (ThreadAddress a : l)
        {
            HashMap<Integer, Task> tasks = new HashMap<Integer, Task> ();
            addressesToNodes.put (a, n);
            addressesToTasks.put (a, tasks);
            mxThreadQSize.put (a, minimumMaxThreadQueueSize);
            idleThreads.add (a);
        }

        return oldTasks;
    }

    /**
     * True only when no node, no thread and no in-flight task is registered.
     */
    public synchronized boolean allInFlightStructuresEmpty ()
    {
        return nodesToAddresses.isEmpty () &&
               addressesToNodes.isEmpty () &&
               addressesToTasks.isEmpty () &&
               tasksToAddresses.isEmpty ();
    }

    /**
     * Only tasks still waiting in the queue are cancelled; tasks already sent to a node keep
     * running. A single exception instance is created lazily and shared by every cancelled task of
     * the job.
     */
    public synchronized void cancelJob (Job j)
    {
        JobCancelledException jx = null;
        List<Task> cancelled = new LinkedList<Task> ();

        for (Task t : j)
        {
            if (taskQueue.remove (t))
            {
                if (jx == null)
                {
                    jx = new JobCancelledException ();
                }

                t.setUncaughtThrowable (jx);
                cancelled.add (t);
            }
        }

        // Notification happens in a second pass, after all the job's tasks are off the queue.
        // Cancelled tasks count as executed, not failed.
        for (Task t : cancelled)
        {
            tasksExecuted.incrementAndGet ();
            driver.taskExecuted (t);
        }
    }

    /**
     * Has no effect if the task has already left the queue.
     */
    public synchronized void cancelTask (Task t)
    {
        if (taskQueue.remove (t))
        {
            t.setUncaughtThrowable (new TaskCancelledException ());
            tasksExecuted.incrementAndGet ();
            driver.taskExecuted (t);
        }
    }

    public synchronized void close ()
    {
        // Interrupting the thread makes its blocking take() throw InterruptedException, which ends
        // its loop.
        distributionThread.interrupt ();
    }

    public synchronized DriverState getDriverState (DriverID id, long started)
    {
        DriverClient dc = driver.getClient ();

        // Network figures are refreshed only when the client is remote; otherwise the monitor
        // keeps its previous values.
        if (dc instanceof DriverRemoteClient)
        {
            netMon.update ((DriverRemoteClient) dc);
        }

        return new StateBuilder (id, started).update (this).build ();
    }

    public int getSubmittedTaskCount ()
    {
        return tasksSubmitted.get ();
    }

    public int getExecutedTaskCount ()
    {
        return tasksExecuted.get ();
    }

    public int getIdleThreadCount ()
    {
        return idleThreads.size ();
    }

    public int getFailedTaskCount ()
    {
        return tasksFailed.get ();
    }

    public int getResentTaskCount ()
    {
        return tasksResent.get ();
    }

    /**
     * Falls back to 0 when there is no driver or client, or when the client throws IOException.
     */
    public int getReturnedTaskCount ()
    {
        int tasksReturned = 0;

        try
        {
            if (driver != null && driver.getClient () != null) 
                tasksReturned = driver.getClient ().getTasksReturned ();
        }
        catch (IOException e)
        {
            logger.error ("Unexpected IOException occurred", e);
        }

        return tasksReturned;
    }

    public synchronized int getInFlightTaskCount ()
    {
        return tasksToAddresses.size ();
    }

    public synchronized HashSet<Task> getInFlightTasksForNode (Node n)
    {
        HashSet<Task> tasks;
        HashSet<ThreadAddress> addresses;
        HashMap<Integer, Task> set;

        tasks = new HashSet<Task> ();
        addresses = getThreadsForNode (n);

        if (addresses == null)
        {
            return tasks;
        }

        for (ThreadAddress a : addresses)
        {
            set = addressesToTasks.get (a);

            if (set != null)
            {
                tasks.addAll (set.values ());
            }
        }

        return tasks;
    }

    /**
     * Returns a copy, so callers such as removeThread can go on using it after the maps change.
     */
    public synchronized HashSet<Task> getInFlightTasksForThread (ThreadAddress t)
    {
        HashMap<Integer, Task> tasks = addressesToTasks.get (t);

        if (tasks == null)
        {
            return new HashSet<Task> ();
        }

        return new HashSet<Task> (tasks.values ());
    }

    public synchronized int getNodeCount ()
    {
        return nodesToAddresses.size ();
    }

    public synchronized Node getNodeForThread (ThreadAddress t)
    {
        return addressesToNodes.get (t);
    }

    /**
     * Adds one for a task the distribution thread has taken off the queue but not yet registered,
     * for example while it waits for an idle thread.
     */
    public synchronized int getQueuedTaskCount ()
    {
        return taskQueue.size () + (distributionThread.waitingToSendTask ? 1 : 0);
    }

    public synchronized int getThreadCount ()
    {
        return addressesToNodes.size ();
    }

    /**
     * Returns the live set stored in the map when the node is known, and a fresh empty set
     * otherwise.
     */
    public synchronized HashSet<ThreadAddress> getThreadsForNode (Node n)
    {
        HashSet<ThreadAddress> threads;

        threads = nodesToAddresses.get (n);

        if (threads == null)
        {
            threads = new HashSet<ThreadAddress> ();
        }

        return threads;
    }

    /**
     * Resets every thread's limit to the floor so each new job starts with shallow per-thread
     * queues, then stamps each task with its driver queue start time.
     */
    public void queueJob (Job j)
    {
        for (ThreadAddress addr : new LinkedList<ThreadAddress>(mxThreadQSize.keySet ()))
        {
            mxThreadQSize.put (addr, minimumMaxThreadQueueSize);
        }

        long time = System.currentTimeMillis ();

        for (Task t : j)
        {
            t.setDriverQueueStartTime (time);
            // A task is directed if it names a thread at submission. The distribution thread later
            // sets addresses on undirected tasks too, so the flag, not the address, tells the two
            // kinds apart.
            t.setDirected (t.getThreadAddress () != null);
        }

        taskQueue.addAll (j);
        tasksSubmitted.addAndGet (j.size ());
    }

    /**
     * A task counts as failed if it carries any throwable other than JobCancelledException, and as
     * executed otherwise. tOrig is the instance that was stored in flight, which can be a
     * different object from the returned task with the same ID; if the thread is gone it stays the
     * returned task.
     */
    public synchronized void removeInFlightTask (Task t)
    {
        HashMap<Integer, Task> set = null;
        Task tOrig;
        ThreadAddress a;

        a = t.getThreadAddress ();

        tOrig = t;
        set = addressesToTasks.get (a);
        tasksToAddresses.remove (t);

        if (t.getUncaughtThrowable () != null &&
           !(t.getUncaughtThrowable () instanceof JobCancelledException))
        {
            tasksFailed.incrementAndGet ();
        }
        else
        {
            tasksExecuted.incrementAndGet ();
        }

        if (set != null)
        {
            // Removing by task ID frees the task's slot in the thread's in-flight map.
            tOrig = set.remove (t.getTaskID ());
        }

        long time = t.getExecutionTime ();

        totalCPUTime += time;
        minTaskTime = Math.min (minTaskTime, time);
        maxTaskTime = Math.max (maxTaskTime, time);

        long total = System.currentTimeMillis () - tOrig.getNodeQueueTime () - t.getNodeQueueTime ();

        // Recompute this thread's queue limit from the pending backlog and observed task timing
        int maxQueueSize = Math.max (Math.max (minimumMaxThreadQueueSize, minThreadQueueSize),
                               Math.min (maxThreadQueueSize,
                               (int) Math.ceil (Math.min (taskQueue.size () / Math.max (addressesToNodes.size (), 1),
                                                          (double) total / Math.max (time, 1)))));

        // The limit is computed from the work queued per thread and from total divided by this
        // task's time. The Math.max calls keep both divisors at least 1. Example: floor 1, ceiling
        // 10, 40 queued over 4 threads gives 10; total 200 and time 50 gives 4.0; the limit is
        // max(1, min(10, ceil(min(10, 4.0)))) = 4. A missing entry falls back to the hard floor.
        Integer cq = mxThreadQSize.get (a);
        int curQueueSize = (cq == null ? minimumMaxThreadQueueSize : cq);

        if (curQueueSize != maxQueueSize)
        {
            mxThreadQSize.put (a, maxQueueSize);
        }

        // The thread goes back on the idle queue only if it is still registered, is below its new
        // limit and is not already queued, which prevents duplicate entries.
        if (set != null &&
            set.size () < maxQueueSize &&
           !idleThreads.contains (a))
        {
            idleThreads.add (a);
        }
    }

    // Returns orphaned tasks
    public synchronized HashSet<Task> removeNode (Node n)
    {
        HashSet<ThreadAddress> threads;
        HashSet<Task> tasks;

        threads = getThreadsForNode (n);
        idleThreads.removeAll (threads);
        // Barrier is notified of the stopped threads before their tasks are requeued or failed.
        Barrier.threadsStopped (threads);
        tasks = getInFlightTasksForNode (n);

        // Iterates over a copy because removeThread removes entries from the live set.
        for (ThreadAddress t : new LinkedList<ThreadAddress>(getThreadsForNode (n)))
        {
            removeThread (t);
        }

        for (Task t : tasks)
        {
            if (!t.isDirected ())
            {
                t.setThreadAddress (null);
                taskQueue.add (t);
                tasksResent.incrementAndGet ();
            }
            else
            {
                t.setUncaughtThrowable (new ThreadAddressException ("client-directed task on thread " + t.getThreadAddress () + " failed due to node removal", t.getThreadAddress ()));
                driver.taskExecuted (t);
            }
        }

        return tasks;
    }

    /**
     * Clamped to the range from the hard floor to the hard ceiling: in non-embedded mode 50
     * becomes 10 and 0 becomes 1.
     */
    public void setMaximumThreadQueueSize (int size)
    {
        maxThreadQueueSize = Math.max (minimumMaxThreadQueueSize, Math.min (size, maximumMaxThreadQueueSize));
        logger.info ("user set max thread queue size to {}", maxThreadQueueSize);
    }

    /**
     * Not clamped; removeInFlightTask uses it only to raise the floor of the computed limit.
     */
    public void setMinimumThreadQueueSize (int size)
    {
        minThreadQueueSize = size;
        logger.info ("user set min thread queue size to {}", minThreadQueueSize);
    }

    /**
     * Runs until the driver closes. For each task it takes from the queue, it binds the task to a
     * thread, registers it as in flight under the manager's lock, and sends it to that thread's
     * node outside the lock.
     */
    private class TaskDistributionThread extends Thread
    {
        /**
         * True from taking a task until it is registered or handled; read by getQueuedTaskCount.
         */
        private volatile boolean waitingToSendTask;

        private TaskDistributionThread ()
        {
            super ("Task Distribution Thread");

            waitingToSendTask = false;
        }

        @Override
        public void run ()
        {
            ThreadAddress a;
            boolean directed;
            Node n;
            Task t;
            
            while (!driver.isClosed ())
            {
                t = null;
                a = null;
                n = null;
                directed = false;

                try
                {
                    // Blocks until a task is queued; tasks come out in priority order.
                    t = taskQueue.take ();
                    waitingToSendTask = true;
                    a = t.getThreadAddress ();
                    directed = t.isDirected ();

                    if (!directed)
                    {
                        // Blocks until some thread has room; waitingToSendTask stays true during
                        // the wait.
                        a = idleThreads.take ();
                        t.setThreadAddress (a);
                    }

                    // Holding the manager's lock makes the node lookup, the in-flight registration
                    // and the idle bookkeeping atomic with respect to removeNode and
                    // removeInFlightTask.
                    synchronized (TaskStateManager.this)
                    {
                        n = getNodeForThread (a);

                        // The thread may have been removed since it was chosen. A directed task
                        // then fails, because no other thread may run it; an undirected task is
                        // requeued and gets a new thread when taken again.
                        if (n == null)
                        {
                            if (directed)
                            {
                                t.setUncaughtThrowable (new ThreadAddressException ("Thread address not found", a));
                                t.setDriverQueueTime (System.currentTimeMillis () - t.getDriverQueueStartTime ());
                                driver.taskExecuted (t);
                            }
                            else
                            {
                                taskQueue.add (t);
                            }

                            waitingToSendTask = false;

                            continue;
                        }

                        addInFlightTask (t);
                        waitingToSendTask = false;

                        // Threshold is the smaller of the thread's limit and the queued tasks per
                        // thread. Example: limit 4 and 12 queued over 4 threads gives 3, so a
                        // thread now holding 1 task is re-added. Because the thread was taken off
                        // the idle queue, failing this test leaves it off until removeInFlightTask
                        // returns it.
                        if (addressesToTasks.get (a).size () < Math.min (mxThreadQSize.get (a), taskQueue.size () / addressesToNodes.size ()))
                        {
                            if (!directed)
                            {
                                idleThreads.add (a);
                            }
                            else if (directed)
                            {
                                idleThreads.remove (a);
                            }
                        }
                    }

                    // Driver queue time ends here. The node queue time stamped here is read by
                    // removeInFlightTask when the result returns.
                    long time = System.currentTimeMillis ();
                    t.setDriverQueueTime (time - t.getDriverQueueStartTime ());
                    t.setNodeQueueTime (time);
                    n.queueTask (t);
                }
                catch (InterruptedException e)
                {
                    if (!driver.isClosed ())
                    {
                        logger.error ("task distribution thread interrupted", e);
                    }

                    break;
                }
                catch (IOException e)
                {
                    // A send failure undoes the in-flight registration. A directed task then fails
                    // with the network error, and an undirected one is requeued.
                    removeInFlightTask (t);

                    if (directed)
                    {
                        t.setUncaughtThrowable (e);
                        driver.taskExecuted (t);
                    }
                    else
                    {
                        taskQueue.add (t);
                    }

                    logger.warn ("recovered from network error", e);
                }
                catch (Exception e)
                {
                    // Any other exception drops the task from in-flight tracking without
                    // requeueing it; t is null if the failure happened before a task was taken.
                    if (t != null)
                    {
                        removeInFlightTask (t);
                    }

                    logger.error ("unexpected exception", e);
                }
            }
        }
    }

    /**
     * Fills a driver state snapshot with the manager's counters, task timings and network figures.
     */
    private static class StateBuilder extends DriverState.Builder
    {
        private StateBuilder (DriverID id, long started)
        {
            super (id, started);
        }

        private StateBuilder update (TaskStateManager tsm)
        {
            // Called from getDriverState while the manager's lock is held, so the queued,
            // in-flight and other synchronized counts are read together.
            jobsInProgress (tsm.driver.getJobsInProgress ())
            .tasksSubmitted (tsm.getSubmittedTaskCount ())
            .tasksQueued (tsm.getQueuedTaskCount ())
            .tasksInFlight (tsm.getInFlightTaskCount ())
            .tasksExecuted (tsm.getExecutedTaskCount ())
            .tasksResent (tsm.getResentTaskCount ())
            .tasksFailed (tsm.getFailedTaskCount ())
            .tasksReturned (tsm.getReturnedTaskCount ())
            .rclCount (NetworkClassLoader.getInstance ().getRemoteClassLoadCount ())
            .minTaskExecTime (tsm.minTaskTime)
            .maxTaskExecTime (tsm.maxTaskTime)
            .totalCpuTime (tsm.totalCPUTime)
            .jobBytesSubmitted (tsm.netMon.getBytesSubmitted ())
            .jobBytesReturned (tsm.netMon.getBytesReturned ())
            .uploadBaud (tsm.netMon.getUploadBaud ())
            .downloadBaud (tsm.netMon.getDownloadBaud ())
            .maxUploadBaud (tsm.netMon.getMaxUploadBaud ())
            .maxDownloadBaud (tsm.netMon.getMaxDownloadBaud ())
            .timestamp (System.currentTimeMillis ());

            return this;
        }
    }
}
