package gov.zenvirio.fabric.application.services;

import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.client.Client;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Task;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A task execution service implementation that submits tasks to a managed pool of job
 * execution resources and notifies {@link TaskExecutionListener}s when a task has been
 * executed.<p>
 * 
 * This implementation caches tasks that are enqueued through the {@link #queueTask(Task)}
 * method.  The cache size is dependent on the {@link #getBatchSize()}, which specifies the
 * number of tasks in a pending job that should be cached before being submitted for execution.<p>
 * 
 * Task listeners are notified in submission order: a task's listeners are not notified
 * until every task submitted before it has completed.<p> 
 *
 */
public class BatchedTaskExecutionService extends AbstractTaskExecutionService
   {
    private Client client;
    /**
     * Submitted jobs, oldest first. The forwarder always works on the head.
     */
    private LinkedList<Job> jobsInProgress;
    /**
     * The job being filled. It is null until the first task after a successful submit.
     */
    private Job cached;
    private JobTaskExecutionListener forwarder;
    /**
     * Counts tasks accepted and not yet forwarded, cached ones included. finish() waits for it to
     * reach 0.
     */
    private volatile int inProgress;
    private int batchSize;
    private int maxBatches;


    /**
     * This constructor takes a {@link Client}, the desired
     * batch size, and the limit to use for the maximum size
     * of the submitted job queue.  A small batch queue size
     * is more likely to reduce memory pressure and queue
     * tasks on resources that are available sooner.
     *  
     * @param exec the client to submit {@link Job}s through
     * @param batchSize specifies the number of tasks to submit as a group
     * @param batchQueueLimit limits the number of pending job requests that can be queued at one time
     */
    public BatchedTaskExecutionService (Client exec, int batchSize, int batchQueueLimit)
        {
        client = exec;
        this.batchSize = batchSize;
        maxBatches = batchQueueLimit;
        jobsInProgress = new LinkedList<Job> ();
        cached = null;
        forwarder = new JobTaskExecutionListener ();
        inProgress = 0;
        }


    /**
     * Cancels all of the jobs that have been submitted through
     * this service.
     * 
     * @throws IOException on error attempting to cancel the job(s)
     */
    public void cancel () throws IOException
        {
        synchronized (this)
           {
           for (Job j : jobsInProgress)
              {
              client.cancel (j.getJobID ());
              }
           }
        }


    /**
     * Request to finalize the service.<p>
     * 
     * Before this method returns, all of the previously submitted
     * tasks must complete.
     * 
     * @throws IOException on an I/O error
     * @throws InterruptedException on thread interruption; this method should be executed uninterrupted
     */
    public void finish () throws IOException, InterruptedException
        {
        synchronized (this)
           {
           purge ();
           
           // Woken by the forwarder when the count drops below 1 or when a job is removed. The
           // loop re-checks the count.
           while (inProgress > 0)
              {
              this.wait ();
              }
           }
        }


    /**
     * The maximum number of jobs that can be queued for execution at once.
     * 
     * @return the maximum number of queued jobs
     */
    public int getBatchQueueSizeLimit ()
        {
        return (maxBatches);
        }


    /**
     * The maximum number of tasks to queue as one job.
     * 
     * @return the maximum number of tasks to queue as one job
     */
    public int getBatchSize ()
        {
        return (batchSize);
        }


    /**
     * The number of tasks that are currently
     * in flight.  This indicates how many tasks have been
     * submitted through this service and have not yet completed.
     * This includes the caching buffer (see {@link #getBatchSize()}).
     * 
     * @return the number of tasks in execution
     */
    public int getInFlightTaskCount ()
        {
        synchronized (this)
           {
           int count = 0;

           // Counts unfinished tasks in submitted jobs and in the unsubmitted cache alike.
           for (Job j : jobsInProgress)
              {
              for (Task t : j)
                 {
                 if (!t.isComplete ())
                    {
                    count++;
                    }
                 }
              }

           if (cached != null)
              {
              for (Task t : cached)
                 {
                 if (!t.isComplete ())
                    {
                    count++;
                    }
                 }
              }

           return (count);
           }
        }


    /**
     * Forces all of the tasks cached in the local buffer as a pending job
     * to be submitted for execution, regardless if the {@link #batchSize}
     * number of tasks has been collected.<p>
     * 
     * This operation is blocking until the client executes the submission
     * request, and it returns <code>false</code> if there were
     * no tasks to submit.  If the submission request throws an exception,
     * then all currently pending jobs in the client are cancelled and
     * the exception is re-thrown; the unfinished tasks of jobs that could
     * not be cancelled are annotated with the exception.<p>
     * 
     * Note, if this method is invoked with an empty internal buffer, it
     * will not cause the maximum number of queued jobs to be accidentally 
     * stressed.
     * 
     * @return {@code true} if successful, {@code false} if there were no tasks to submit
     * @throws IOException on error communicating with the client, multiple tasks may be annotated by this exception
     */
    public boolean purge () throws IOException
        {
        synchronized (this)
           {
           if (cached != null && !cached.isEmpty ())
              {
              IOException e = null;
              
              try
                 {
                 // The job is listed before submitting. The forwarder needs this lock to peek, so
                 // the job is in place before any completion can be matched to it.
                 jobsInProgress.addLast (cached);
                 client.submit (cached, false);
                 cached = null;
                 }
              catch (IOException x)
                 {
                 // Undo the listing; cached keeps its tasks.
                 jobsInProgress.removeLast ();
                 e = x;
                 }
              
              if (e != null)
                 {
                 // On a failed submit every submitted job is cancelled. Jobs whose cancel throws
                 // get their unfinished tasks marked with the submit error and reported through
                 // the job as executed.
                 Iterator<Job> i = jobsInProgress.iterator ();

                 while (i.hasNext ())
                    {
                    Job j = i.next ();
                    
                    try
                       {
                       client.cancel (j.getJobID ());
                       }
                    catch (Exception x)
                       {
                       /* Annotate the tasks with the IOException */
                       for (Task task : j)
                          {
                          if (!task.isComplete ())
                             {
                             task.setUncaughtThrowable (e);
                             j.taskExecuted (task);
                             }
                          }
                       }
                    
                    // Each job is dropped from the list whether or not its cancel succeeded.
                    i.remove ();
                    }
                 
                 /* Only the tasks still cached remain in flight */
                 inProgress = cached.size ();
                 // The list the forwarder was walking is now empty, so its position is reset.
                 forwarder.curJob = null;
                 forwarder.curIndex = 0;
                 
                 throw e;
                 }
              
              // cached is null here only after a successful submit, so this is true.
              return (cached == null);
              }
           else
              {
              return (false);
              }
           }
        }


    @Override
    public boolean queueTask (Task t) throws IOException
        {
        synchronized (this)
           {
           // Back-pressure: the caller blocks while maxBatches jobs are submitted and is woken
           // when the forwarder retires one. An interrupt is printed and the wait resumes.
           while (jobsInProgress.size () >= maxBatches)
              {
              try
                 {
                 /* Wait for a submitted job to finish */
                 this.wait ();
                 }
              catch (InterruptedException e)
                 {
                 e.printStackTrace ();
                 }
              }
           
           if (cached == null)
              {
              // Every job gets the shared forwarder as its listener, so completions of all jobs
              // pass through one place.
              cached = new Job ();
              cached.addTaskExecutionListener (forwarder);
              }

           cached.add (t);
           // Counted as soon as it is cached, before any submit.
           inProgress++;

           /* Submit the batch for execution if needed */
           if (cached.size () >= batchSize)
              {
              // With batchSize 10, the tenth task triggers the submit.
              purge ();
              }
           }
        
        // Always true; submit failures arrive as an IOException from purge().
        return (true);
        }


    /**
     * Forwards completions in submission order. It keeps its position (curJob, curIndex) between
     * calls. If tasks 0 and 2 of a job are done but 1 is not, only 0 is forwarded; 2 follows once
     * 1 completes.
     */
    private class JobTaskExecutionListener implements TaskExecutionListener
        {
        private Job curJob = null;
        private int curIndex = 0;
        

        @Override
        public void taskExecuted (Task t) throws IOException
           {
           // A bit nasty with the synchronization, but you
           // can't synchronize over a while loop to improve
           // on this because of "thread notification".
           //
           // Note that as a task notifies of completion,
           // forward the notification to the local thread
           // completion handler
           while (true)
              {
              // Safely get the current job if not already retrieved
              if (curJob == null)
                 {
                 synchronized (BatchedTaskExecutionService.this)
                    {
                    // Always the oldest submitted job.
                    curJob = jobsInProgress.peek ();
                    }

                 /* No jobs running */
                 if (curJob == null)
                    {
                    return;
                    }
                 }

              // Resumes where the last call stopped and stops at the first task not yet complete.
              while (curIndex < curJob.size ())
                 {
                 Task task = curJob.get (curIndex);

                 if (task.isComplete ())
                    {
                    synchronized (BatchedTaskExecutionService.this)
                       {
                       // When the count reaches 0, finish() is woken.
                       if (--inProgress < 1)
                          {
                          BatchedTaskExecutionService.this.notifyAll ();
                          }
                       }

                    /* Forward to the outside world */
                    fireTaskExecuted (task);
                    // Listeners are called outside this service's lock.
                    curIndex++;
                    }
                 else
                    {
                    // This task isn't done yet,
                    // just return and we know
                    // our listener will be called
                    // again
                    return;
                    }
                 }
              
              // If we are here, we know that
              // this job should be removed
              synchronized (BatchedTaskExecutionService.this)
                 {
                 // The head job is fully forwarded. Drop it and wake any queueTask() waiting for
                 // room. The outer loop then moves to the next job, whose tasks may already be
                 // complete.
                 curJob = null;
                 curIndex = 0;
                 jobsInProgress.poll ();
                 BatchedTaskExecutionService.this.notifyAll ();
                 }
              }
           }
        }
    }
