package gov.zenvirio.fabric.application.task;

import gov.zenvirio.fabric.application.JobCompletionListener;
import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A collection of tasks that will be executed via the <i>Fabric</i> framework.
 */
public class Job extends ArrayList<Task> implements TaskExecutionListener{

	/** The default job ID of -1. */
	public final static int DEFAULT_JOB_ID = -1;
	private static final long serialVersionUID = 1L;
	private static int nextJobID = 0;

	private int jobID;
	private transient AtomicInteger completedTasks;
	private transient List<TaskExecutionListener> taskListeners = new LinkedList<TaskExecutionListener>();
	private transient List<JobCompletionListener> jobListeners = new LinkedList<JobCompletionListener>();

	/**
	 * Creates an empty <code>Job</code> instance with a unique job ID.
	 */
	public Job(){
		this(new ArrayList<Task>());
	}

	/**
	 * Constructs a <code>Job</code> instance from the given tasks. The job is cleared and assigned a new job ID.
	 * @param tasks a collection of tasks
	 */
	public Job(Collection<Task> tasks){
		super(tasks);
		this.clear();
	}

	private void fireJobCompleted(){
		if(jobListeners == null) return;
		synchronized(jobListeners){
			for(JobCompletionListener l : new ArrayList<JobCompletionListener>(jobListeners))
				try {
					l.jobCompleted(this);
				} catch (IOException e) {}
		}
	}

	private void fireTaskExecuted(Task t){
		if(taskListeners == null) return;
		synchronized(taskListeners){
			for(TaskExecutionListener l : new ArrayList<TaskExecutionListener>(taskListeners))
				try{ l.taskExecuted(t); }catch(IOException e){}
		}
	}

	AtomicInteger getCompletedTasksCounter(){
		return completedTasks;
	}

	/**
	 * Adds a composite function to a job. The composite decomposes itself and configures its constituent functions
	 * into this job.
	 * @param c a composite function instance
	 * @see #add(Function)
	 */
	public synchronized void add(CompositeFunction<? extends Function> c){
		c.decomposeAndConfigure(this);
	}

	/**
	 * Adds all of the constituent functions of all of the composites passed by the <code>List</code> argument
	 * to the job.
	 * @param l a list of composite functions
	 * @see #add(CompositeFunction)
	 */
	public synchronized void add(List<? extends CompositeFunction<? extends Function>> l){
		for(CompositeFunction<? extends Function> c : l)
			add(c);
	}

	/**
	 * Adds a function to the job.
	 */
	public synchronized void add(Function f){
		add(new Task(f));
	}

	/**
	 * Adds functions to the job.
	 * @param l a list of <code>Function</code> objects to add to the job
	 * @see #add(Function)
	 */
	public synchronized void addAll(List<? extends Function> l){
		for(Function f : l)
			add(f);
	}

	/**
	 * Adds a {@link JobCompletionListener} to be triggered when the job completes.
	 */
	public void addJobCompletionListener(JobCompletionListener l){
		synchronized(jobListeners){
			jobListeners.add(l);
		}
	}

	/**
	 * Adds a {@link TaskExecutionListener} to be triggered when one of the tasks in the job has been executed.
	 */
	public void addTaskExecutionListener(TaskExecutionListener l){
		synchronized(taskListeners){
			taskListeners.add(l);
		}
	}

	/**
	 * Gets the job ID of this job.
	 * @return a non-negative integer that is assigned from a global counter whenever the job is cleared
	 * @see #DEFAULT_JOB_ID
	 */
	public int getJobID(){
		return jobID;
	}

	public int getUnfinishedTaskCount(){
		if(completedTasks == null){
			int n = 0;
			synchronized(this){
				for(Task t : this)
					if(t.getExecutionTime() < 0 && t.getFunction() != null)
						n++;
			}
			return n;
		}
		return this.size() - getCompletedTasksCounter().get();
	}

	/**
	 * Checks to see if this job is complete (i.e., all tasks have completed execution on the <i>Fabric</i> network).
	 * @return true if all of the tasks in this job have finished execution, false otherwise
	 */
	public boolean isComplete(){
		// Use the completion counter when it is available
		if(completedTasks != null){
			return (completedTasks.get() >= this.size());
		}
		// Otherwise (e.g. after deserialization) inspect each task
		return getUnfinishedTaskCount() == 0;
	}

	public void removeJobCompletionListener(JobCompletionListener l){
		synchronized(jobListeners){
			jobListeners.remove(l);
		}
	}

	public void removeTaskExecutionListener(TaskExecutionListener l){
		synchronized(taskListeners){
			taskListeners.remove(l);
		}
	}

	public synchronized void waitForCompletion() throws InterruptedException{
		while(!isComplete())
			wait();
	}

	/**
	 * Waits for this job to complete.
	 * @param timeout the maximum time to wait for completion
	 * @param units the granularity to apply to <code>timeout</code>
	 * @return true if the job completed before the time period elapsed, false otherwise
	 * @throws InterruptedException if the current thread is interrupted while waiting
	 */
	public synchronized boolean waitForCompletion(long timeout, TimeUnit units) throws InterruptedException{
		if(!isComplete()){
			timeout = TimeUnit.MILLISECONDS.convert(timeout, units);
			long start = System.currentTimeMillis();
			for(long left = timeout; left > 0 && !isComplete(); left = timeout - (System.currentTimeMillis() - start))
				wait(left);
			if(!isComplete())
				return false;
		}
		return true;
	}

	/**
	 * Appends a task to the end of this job. If the task has already been assigned a parent job, then
	 * an {@link UnsupportedOperationException} will be thrown.
	 */
	public synchronized boolean add(Task t){
		add(size(), t);
		return true;
	}

	/**
	 * Adds a task at the given point. If the task has already been assigned a parent job, then
	 * an {@link UnsupportedOperationException} will be thrown.
	 */
	public synchronized void add(int index, Task t){
		super.add(index, t);
		t.setParentJob(this, index);
		renumberTasksFrom(index + 1);
	}

	/**
	 * Removes a task at an index in this job.
	 */
	public synchronized Task remove(int index){
		Task t = super.remove(index);
		if(t != null)
			t.setParentJob(null, Task.UNSUPPORTED_TASK_INDEX);
		renumberTasksFrom(index);
		return t;
	}

	/**
	 * Removes a task from this job.
	 */
	public synchronized boolean remove(Object o){
		if(super.remove(o)){
			if(o instanceof Task)
				((Task)o).setParentJob(null, Task.UNSUPPORTED_TASK_INDEX);
			renumberTasksFrom(0);
			return true;
		}else
			return false;
	}

	/**
	 * Removes all the tasks in a collection from this job.
	 */
	public synchronized boolean removeAll(Collection<?> c){
		if(super.removeAll(c)){
			for(Object o : c){
				if(o instanceof Task)
					((Task)o).setParentJob(null, Task.UNSUPPORTED_TASK_INDEX);
			}
			renumberTasksFrom(0);
			return true;
		}else
			return false;
	}

	private void renumberTasksFrom(int index){
		for(int i = index; i < super.size(); i++)
			get(i).setJobTaskIndex(i);
	}

	/**
	 * Gets the number of tasks in this job.
	 */
	public synchronized int size(){
		return super.size();
	}

	public void clear(){
		super.clear();
		completedTasks = new AtomicInteger(0);
		synchronized(Job.class){
			jobID = nextJobID;
			if(nextJobID == Integer.MAX_VALUE)
				nextJobID = 0;
			else
				nextJobID++;
		}
	}

	/**
	 * Gets a string representation of this <code>Job</code> object.
	 */
	@Override
	public String toString(){
		String isComplete = "unknown:not_local";
		if(completedTasks != null){
			isComplete = (isComplete() + "");
		}
		StringBuilder sb = new StringBuilder(getClass().getCanonicalName());
		sb.append("[jobID=" + jobID + ",isComplete=" + isComplete + "]");
		return sb.toString();
	}

	@Override
	public void taskExecuted(Task t){
		Task tOrig = this.get(t.getJobTaskIndex());
		t.copyTo(tOrig, ExecutionContext.CLIENT, true);
		// Clamp to zero so the transport time is never negative.
		tOrig.setTransportTime(Math.max(0, System.currentTimeMillis() - tOrig.getTransportStartTime() -
				tOrig.getDriverQueueTime() - tOrig.getNodeQueueTime() - tOrig.getExecutionTime()));
		fireTaskExecuted(tOrig);
		if(isComplete()){
			synchronized(this){ notifyAll(); }
			fireJobCompleted();
		}
	}

}
