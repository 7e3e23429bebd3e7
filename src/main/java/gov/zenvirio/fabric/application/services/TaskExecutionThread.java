package gov.zenvirio.fabric.application.services;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.address.ThreadMailbox;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;

/**
 * A thread wrapper used by the {@link LocalTaskExecutionService}
 * to execute tasks in the local application context.
 * The thread takes tasks from its mailbox and executes them
 * in order.
 *
 */
public class TaskExecutionThread extends Thread
    {
    private static final Logger logger = Loggers.getLogger (TaskExecutionThread.class);
    private static final String NAME = "Task Execution Thread";

    // TODO: Make these variables configurable
    public final static long MAX_DATA_AGE = 1000 * 60;
    /**
     * Milliseconds. A running task's open data point is closed and restarted once a utilization
     * query finds it longer than this.
     */
    public final static long MAX_DATA_POINT_INTERVAL = 2000;

    private ThreadMXBean threadMXBean;
    /**
     * Oldest first; trimTimingData() relies on that order. Guarded by its own monitor.
     */
    private LinkedList<TimingDataPoint> timingData;
    private ThreadAddress myAddress;
    private BlockingQueue<Task> mailbox;
    private LocalTaskExecutionService service;
    /**
     * The point for the task now running; null while waiting for work. Guarded by the timingData
     * lock.
     */
    private TimingDataPoint currentDataPoint;
    /**
     * Only this thread increments the counters. Volatile lets other threads read current values.
     */
    private volatile int tasksExecuted = 0;
    private volatile int tasksFailed = 0;
    /**
     * Stays Long.MAX_VALUE until the first task finishes.
     */
    private volatile long minExecutionTime = Long.MAX_VALUE;
    private volatile long maxExecutionTime = 0;
    private volatile long totalCPUTime;
    private volatile boolean taskInProgress;


    TaskExecutionThread (ThreadAddress addr, ThreadMailbox<Task> m, LocalTaskExecutionService execService)
        {
        super (NAME);

        myAddress = addr;
        mailbox = m.getMailbox (addr);
        service = execService;
        timingData = new LinkedList<TimingDataPoint> ();
        currentDataPoint = null;

        threadMXBean = ManagementFactory.getThreadMXBean ();
        // ThreadInfo reports blocked and waited times as -1 unless contention monitoring is on.
        // The Math.max(0, ...) calls below also guard that case.
        threadMXBean.setThreadContentionMonitoringEnabled (true);
        taskInProgress = false;
        }


    /**
     * Return the minimum task execution time for this thread.
     *
     * @return the minimum task execution time in milliseconds
     */
    long getMinimumExecutionTime ()
        {
        return (minExecutionTime);
        }


    /**
     * Return the maximum task execution time for this thread.
     *
     * @return the maximum task execution time in milliseconds
     */
    long getMaximumExecutionTime ()
        {
        return (maxExecutionTime);
        }


    /**
     * Retrieves the percent utilization of this execution unit over a
     * specified time period.  If {@code millisAgo} is less than {@code 1}
     * or greater than {@value #MAX_DATA_AGE}, then the CPU utilization
     * is simulated as being {@code 0}.  A value of {@code 0} will be
     * returned if the time period contained no execution. 
     *
     * @param millisAgo the desired time period, measured in milliseconds, to perform thread usage calculation over; must be [1,{@value #MAX_DATA_AGE}]
     * @return a ratio of the thread CPU utilization over the specified period
     */
    double getThreadUtilization (long millisAgo)
        {
        // Use an arbitrary cutoff to prevent
        // abuses with this interface
        if ((millisAgo < 1) || (millisAgo > MAX_DATA_AGE))
            {
            // Also covers 0 and negative periods.
            return (0.0D);
            }

        // A point counts in full if it ended inside the window, and the window start moves back to
        // that point's start. With millisAgo 1000 and one point from now-1500 to now-500 with no
        // idle time, the result is 1000 / 1500 = 0.67.
        final long now = System.currentTimeMillis ();
        long running = 0;
        long actualStartTime = Long.MAX_VALUE;

        synchronized (timingData)
            {
            for (TimingDataPoint p : timingData)
                {
                if (p.endTime >= (now - millisAgo))
                    {
                    // This data point falls in our time window,
                    // add up its usage
                    actualStartTime = Math.min (actualStartTime, p.startTime);
                    running += p.endTime - p.startTime - p.timeSpentIdle;
                    }
                }

            // We need to incorporate data from a really
            // long running task; basically, a snapshot
            // of the current data point that has not
            // yet been finished
            if (currentDataPoint != null)
                {
                // A copy is finished instead of the live point, which is still running.
                final TimingDataPoint p = currentDataPoint.clone ();

                actualStartTime = Math.min (actualStartTime, p.startTime);
                p.finish ();

                running += p.endTime - p.startTime - p.timeSpentIdle;

                // Finish the data point and replace it with a new point
                if ((p.endTime - p.startTime) > MAX_DATA_POINT_INTERVAL)
                    {
                    currentDataPoint.finish ();
                    timingData.addLast (currentDataPoint);
                    currentDataPoint = new TimingDataPoint ();
                    }
                }
            
            // Data points are also trimmed here because a long running task adds points while running
            trimTimingData ();
            }

        // With no data, actualStartTime stays Long.MAX_VALUE. The difference is then negative and
        // the check below returns 0.
        final long totalTime = (now - actualStartTime);

        if (totalTime < 1)
            {
            return (0.0D);
            }

        // Clamped to [0, 1].
        return (Math.min (1.0D, Math.max (0.0D, (double)running / (double)totalTime)));
        }


    /**
     * Returns the number of tasks in queue for this thread.<p>
     * 
     * <b>If a task is in progress, it is pulled from the mailbox.</b>
     *
     * @return number of tasks queued for this thread
     */
    int getTasksQueued ()
        {
        // A task already taken for execution is no longer in the mailbox and is not counted.
        return (mailbox.size ());
        }


    /**
     * Obtain the total number of successful task executions.
     *
     * @return the total number of successfully executed tasks
     */
    int getTasksExecuted ()
        {
        return (tasksExecuted);
        }


    /**
     * Obtain the total number of failed task executions.
     *
     * @return the total number of failed tasks
     */
    int getTasksFailed ()
        {
        return (tasksFailed);
        }


    /**
     * Return the total task execution time.
     *
     * @return the total task execution time
     */
    long getTotalCPUTime ()
        {
        return (totalCPUTime);
        }


    /**
     * Return the thread address behind this thread execution thread.
     *
     * @return the thread address for this execution unit
     */
    ThreadAddress getThreadAddress ()
        {
        return (myAddress);
        }


    /**
     * Return the current status of this thread.  If the thread is
     * currently in-progress, then the return value will be {@code true}.
     * Note that the thread state may change as soon as the data is retrieved.
     *
     * @return {@code true} if the thread is in progress, else {@code false}
     */
    boolean isTaskInProgress ()
        {
        return (taskInProgress);
        }


    /**
     * The caller must hold the timingData lock. Trimming stops at the first point recent enough,
     * because the list is oldest first.
     */
    private void trimTimingData ()
        {
        Iterator<TimingDataPoint> i = timingData.iterator ();
        final long now = System.currentTimeMillis ();

        while (i.hasNext ())
            {
            TimingDataPoint p = i.next ();

            // With MAX_DATA_AGE 60000, a point that ended 61 s ago is removed and one that ended
            // 59 s ago stops the scan.
            if (now - p.endTime <= MAX_DATA_AGE)
                {
                break;
                }

            i.remove ();
            }
        }


    @Override
    public void run ()
        {
        while (!service.isHalted ())
            {
            try
                {
                // False while blocked waiting for the next task.
                taskInProgress = false;

                Task t = mailbox.take ();

                taskInProgress = true;

                // The task receives the service's shared state and mailbox before it runs.
                t.setThreadResourceStateManager (service.getThreadResourceStateManager ());
                t.setThreadMessageMailbox (service.getMessageMailbox ());
                // Replaces the stored value with the milliseconds between it and now.
                t.setNodeQueueTime (System.currentTimeMillis () - t.getNodeQueueTime ());

                // Synchronize early that there is no discontinuity in the data we are quering
                synchronized (timingData)
                    {
                    currentDataPoint = new TimingDataPoint ();
                    }

                t.run ();

                // Update task statistics
                final long time = t.getExecutionTime ();

                totalCPUTime += time;
                minExecutionTime = Math.min (minExecutionTime, time);
                maxExecutionTime = Math.max (maxExecutionTime, time);

                // A task counts as failed when it recorded an uncaught throwable.
                if (t.getUncaughtThrowable () == null)
                    {
                    tasksExecuted++;
                    }
                else
                    {
                    tasksFailed++;
                    }

                synchronized (timingData)
                    {
                    // The point leaves current and joins the history under the lock the reader
                    // uses. A utilization query never sees it in both places or in neither.
                    final TimingDataPoint ref = currentDataPoint;

                    currentDataPoint = null;
                    ref.finish ();
                    timingData.addLast (ref);
                    trimTimingData ();
                    }

                // Inform the task execution listener
                service.invokeTaskExecutedLater (t);
                }
            catch (InterruptedException e)
                {
                // halt() sets halted before interrupting
                // this thread
                if (!service.isHalted ())
                    {
                    // An interrupt arriving while halt() is in progress is expected and not
                    // logged.
                    logger.error ("TaskExecutionThread interrupted outside of halt()", e);
                    }
                }
            }
        }


    /**
     * Internal class that retains information about what the task execution thread was doing during
     * a specific time window.
     */
    private class TimingDataPoint
        {
        private long startTime;
        private long timeSpentIdle;
        private long endTime;


        private TimingDataPoint (long s, long i, long e)
            {
            startTime = s;
            timeSpentIdle = i;
            endTime = e;
            }


        private TimingDataPoint ()
            {
            // getId() is this execution thread's id, even when the point is built on a thread that
            // queries utilization.
            final ThreadInfo info = threadMXBean.getThreadInfo (getId ());

            startTime = System.currentTimeMillis ();
            // The cumulative idle time at the start. finish() turns it into the idle time spent
            // during this point.
            timeSpentIdle = Math.max (0, info.getBlockedTime ()) + Math.max (0, info.getWaitedTime ());
            }


        private synchronized void finish ()
            {
            final ThreadInfo info = threadMXBean.getThreadInfo (getId ());

            endTime = System.currentTimeMillis ();
            // If blocked plus waited time was 300 ms at the start and 450 ms now, the point holds
            // 150 ms of idle time.
            timeSpentIdle = (Math.max (0, info.getBlockedTime ()) + Math.max (0, info.getWaitedTime ())) - timeSpentIdle;
            }


        @Override
        public synchronized TimingDataPoint clone ()
            {
            // A copy with the same three values, so finishing it leaves the original open.
            return (new TimingDataPoint (startTime, timeSpentIdle, endTime));
            }
        }
    }
