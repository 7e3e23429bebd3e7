package gov.zenvirio.fabric.application.task;

import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.address.ThreadMailbox;
import gov.zenvirio.fabric.application.driver.NodeDriver;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Task implements Cloneable, Comparable<Task>, Runnable, Externalizable{

	private static final Logger logger = Loggers.getLogger(Task.class);
	private final static String ERROR_MESSAGE = "error occurred in run() method";

	private static final long serialVersionUID = 1L;
	private static volatile int nextTaskID = 0;

	private transient int taskID;
	private transient int jobID;
	private transient int jobTaskIndex;
	private transient long executionTime;
	private transient long driverQueueTime;
	private transient long nodeQueueTime;
	private transient long transportTime;
	private transient Throwable uncaughtThrowable;
	private transient InetAddress localAddress;
	private transient Job parentJob;
	private transient AtomicInteger completedTasks;
	private transient boolean isDirected;
	private transient volatile boolean cancelledByDriver;
	private transient long driverQueueStartTime;
    private transient long transportStartTime;
	private transient ThreadAddress threadAddress;
	private transient Function function;

	private transient Result result;
	
	private transient ExecutionContext nodeContext;

	/**
	 * Creates a task that has not been assigned a parent job or an associated {@link Function}.
	 */
	public Task(){
		this(null);
	}

	/**
	 * Creates a task that has not been assigned a parent job and eventually executes the given <code>Function</code>.
	 */
	public Task(Function f){
		driverQueueStartTime = -1;
		transportStartTime = -1;
		executionTime = -1;
		driverQueueTime = -1;
		nodeQueueTime = -1;
		transportTime = -1;
		jobID = NODE_DEFAULT_JOB_ID;
		jobTaskIndex = UNSUPPORTED_TASK_INDEX;
		isDirected = false;
		parentJob = null;
		nodeContext = ExecutionContext.DEFAULT;
		completedTasks = null;
		localAddress = null;
		uncaughtThrowable = null;
		result = null;
		function = f;
		threadAddress = (f != null ? f.getThreadAddress() : null);
		if(f != null)
			f.setParentTask(this);

		// Assign a task ID from the global counter
		synchronized(Task.class){
			taskID = nextTaskID;
			if(nextTaskID == Integer.MAX_VALUE)
				nextTaskID = 0;
			else
				nextTaskID++;
		}
	}

	@Override
	public void writeExternal(ObjectOutput s) throws IOException {
		s.writeInt(taskID);
		s.writeInt(jobID);
		s.writeInt(jobTaskIndex);
		s.writeLong(executionTime);
		s.writeLong(driverQueueTime);
		s.writeLong(nodeQueueTime);
		s.writeLong(transportTime);
		s.writeObject(uncaughtThrowable);
		s.writeObject(localAddress);
		s.writeObject(threadAddress);
		s.writeObject(function);
		s.writeObject(result);
	}

	@Override
	public void readExternal(ObjectInput s) throws ClassNotFoundException, IOException {
		taskID = s.readInt();
		jobID = s.readInt();
		jobTaskIndex = s.readInt();
		executionTime = s.readLong();
		driverQueueTime = s.readLong();
		nodeQueueTime = s.readLong();
		transportTime = s.readLong();
		uncaughtThrowable = (Throwable) s.readObject();
		localAddress = (InetAddress) s.readObject();
		threadAddress = (ThreadAddress) s.readObject();
		function = (Function) s.readObject();
		function.setThreadAddress(threadAddress);
		function.setParentTask(this);
		result = (Result) s.readObject();
	}

	public synchronized void setParentJob(Job j, int taskIndex){
		if(j == null){
			completedTasks = null;
			parentJob = null;
			jobID = NODE_DEFAULT_JOB_ID;
		}else if(parentJob != null){
			throw new UnsupportedOperationException("task has already been assigned a parent job");
		}else{
			completedTasks = j.getCompletedTasksCounter();
			jobID = j.getJobID();
			parentJob = j;
		}
		jobTaskIndex = taskIndex;
	}

	/**
	 * Gets the parent job that this task is a member. Of course, not all tasks are assigned parent jobs.
	 * @return the parent job to which this task is a member or null if this task has not been assigned to a job.
	 */
	public Job getParentJob(){
		return parentJob;
	}

	/**
	 * Gets the index of this task in the parent job. This is the same index that is required by the {@link Job#get(int)}
	 * method.
	 * @return a non-negative integer or -1 if the task has not been enqueued in a {@link Job} instance
	 */
	public int getJobTaskIndex(){
		return jobTaskIndex;
	}

	void setJobTaskIndex(int taskIndex){
		jobTaskIndex = taskIndex;
	}

	/**
	 * Checks if this task was cancelled by its driver.
	 * @return true if it was marked via {@link #setCancelledByDriver()}, false otherwise
	 */
	public boolean cancelledByDriver(){
		return cancelledByDriver;
	}

	/**
	 * Checks to see if this task has completed execution.
	 * @return true if it has executed, false otherwise
	 */
	public boolean isComplete(){
		return executionTime > -1;
	}

	/**
	 * Gets the thread address associated with this task's function.
	 */
	public ThreadAddress getThreadAddress(){
		return threadAddress;
	}

	/**
	 * Gets the uncaught exception generated during execution (if any).
	 * @see #getFunction
	 */
	public Throwable getUncaughtThrowable(){
		return uncaughtThrowable;
	}

	/**
	 * (Re)sets the throwable encountered during execution and sets this task as complete. This method is only needed if
	 * an exception is thrown before the method {@code Function.execute()} is invoked (otherwise, the {@link DistributedExecutionException}
	 * will be automatically set).
	 * @see #getUncaughtThrowable
	 */
	public void setUncaughtThrowable(Throwable t){
		uncaughtThrowable = t;
		executionTime = 0;
	}

	/**
	 * Gets the function that has been or is waiting to be executed.
	 */
	public Function getFunction(){
		return function;
	}

	/**
	 * Gets the return object from the execution of the function passed
	 * into this wrapper. This value will always be null prior to task execution.
	 * @return null or a non-null result
	 */
	public Result getResult(){
		return result;
	}

	/**
	 * Gets the task's ID that is assigned at construction.
	 * @see Job#get(int)
	 */
	public int getTaskID(){
		return taskID;
	}

	/**
	 * Gets the ID of the input job (i.e., this task's parent).
	 * @return a non-negative value or {@link Job#DEFAULT_JOB_ID} if the parent job is not set
	 * @see Job#getJobID()
	 */
	public int getJobID(){
		return jobID;
	}

	/**
	 * Gets the task's execution time. If the execution time is less than 0, then the task
	 * has not been executed.
	 */
	public long getExecutionTime(){
		return executionTime;
	}

	/**
	 * Gets the amount of time the task has spent in the driver's queue in milliseconds.
	 * @see #getDriverQueueStartTime()
	 */
	public long getDriverQueueTime(){
		return driverQueueTime;
	}
	
	/**
	 * Gets the system clock time when this task was enqueued at the driver. If the value is -1, then the time
	 * was not recorded.
	 */
	public long getDriverQueueStartTime(){
		return driverQueueStartTime;
	}

	/**
	 * Gets the amount of time the task has spent in a node's queue in milliseconds.
	 */
	public long getNodeQueueTime(){
		return nodeQueueTime;
	}

	/**
	 * Gets the estimated amount of time the task spent in transmission. This time is estimated as: <br><br>
	 * <code>client time - transport start time - (driver queue time + node queue time + execution time)</code><br><br>
	 * The transport time may be inaccurate due to offsets between the system clocks involved.
	 */
	public long getTransportTime(){
		return transportTime;
	}

    /**
     * Gets the timestamp stored when this {@link Task} initiates the transport process.
     */
    public long getTransportStartTime(){
        return transportStartTime;
    }

	/**
	 * Gets the local address recorded for this task.
	 */
	public InetAddress getLocalInetAddress(){
		return localAddress;
	}

	/**
	 * Marks the task as cancelled by the driver. The flag is useful when handling the occurrence of a
	 * {@link TaskCancelledException TaskCancelledException} raised by a task execution.
	 */
	public void setCancelledByDriver(){
		cancelledByDriver = true;
	}

	public void setDriver(NodeDriver d){
		if(function != null)
			function.setDriver(d);
	}

	/**
	 * Sets the execution context of the node that runs this task.
	 */
	public void setNodeExecutionContext(ExecutionContext context){
		nodeContext = context;
	}

	public void setDriverQueueTime(long t){
		driverQueueTime = t;
	}

	public void setDriverQueueStartTime(long t){
		driverQueueStartTime = t;
	}

	public void setNodeQueueTime(long t){
		nodeQueueTime = t;
	}

	public void setResult(Result r){
		result = r;
	}

	public void setThreadAddress(ThreadAddress addr){
		threadAddress = addr;
	}

	public void setTransportTime(long t){
		transportTime = t;
	}

    /**
     * Sets the timestamp stored when this {@link Task} initiates the transport process.
     */
    public void setTransportStartTime(long t){
        transportStartTime = t;
    }

	public void setThreadResourceStateManager(ThreadResourceStateManager t){
		function.setThreadResourceStateManager(t);
	}
	
	public void setThreadMessageMailbox(ThreadMailbox<ThreadMessage> m){
		function.setDataReceivedThreadMailbox(m);
	}

	/**
	 * Copies the <code>Task</code> fields to another <code>Task</code> object. If <code>copyFunctionAndResults</code> is true,
	 * the function and result are shared with the target task. In the client context, the target's parent job completion
	 * counter is incremented once and waiting threads are notified.
	 */
	public void copyTo(Task t, ExecutionContext context, boolean copyFunctionAndResults){
		t.jobTaskIndex = jobTaskIndex;
		t.threadAddress = threadAddress;
		t.uncaughtThrowable = uncaughtThrowable;
		t.taskID = taskID;
		t.jobID = jobID;
		t.executionTime = executionTime;
		t.driverQueueTime = driverQueueTime;
		t.nodeQueueTime = nodeQueueTime;
		t.transportTime = transportTime;
		t.isDirected = isDirected;
		if(copyFunctionAndResults){
			t.function = function;
			t.result = result;
			t.function.setParentTask(t);
		}
		if(context != ExecutionContext.CLIENT)
			return;
		synchronized(t){
			if(t.completedTasks != null && t.parentJob != null){
				t.completedTasks.incrementAndGet();
				t.completedTasks = null; // no longer permitted to increment
			}
			t.notifyAll();
		}
	}

	public void setDirected(boolean directed){
		isDirected = directed;
	}

	public boolean isDirected(){
		return isDirected;
	}
	
	public void setLocalInetAddress(InetAddress local){
		localAddress = local;
	}

	/**
	 * Waits for this task to complete.
	 * @param timeout the maximum time to wait for completion
	 * @param unit the granularity to apply to <code>timeout</code>
	 * @return true if the task completed before the time period elapsed, false otherwise
	 * @throws InterruptedException if the current thread is interrupted while waiting
	 */
	public boolean waitForCompletion(long timeout, TimeUnit unit) throws InterruptedException{

		synchronized(this){
			if(!isComplete()){
				long millis = 0;
				int nanos = 0;
				if(unit != null && timeout > 0){
					millis  = Math.max(0, TimeUnit.MILLISECONDS.convert(timeout, unit));
					nanos = (int)Math.max(0, (TimeUnit.NANOSECONDS.convert(timeout, unit) - TimeUnit.NANOSECONDS.convert(millis, TimeUnit.MILLISECONDS)));
				}
				if(millis > 0 || nanos > 0)
					wait(millis, nanos);
				else
					wait();
			}
			return isComplete();
		}
	}

	/**
	 * Compares two tasks for order: higher function priority first, then directed tasks, then by task ID.
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified task
	 */
	@Override
	public int compareTo(Task t){
		if     (function.getPriority() >  t.function.getPriority())
			return -1;
		else if(function.getPriority() <  t.function.getPriority())
			return  1;
		else if(isDirected() && !t.isDirected())
			return -1;
		else if(!isDirected() && t.isDirected())
			return  1;
		else
			return  taskID - t.taskID;
	}

	@Override
	public int hashCode(){
		return getTaskID();
	}

	@Override
	public void run() {
		if(uncaughtThrowable != null)
			return;
		if(function.getResult() != null)
			return;
		function.setParentTask(this);
		final long time = System.currentTimeMillis();
		Error error = null;
		try{
			result = function.execute();
		}catch(Exception e){
			uncaughtThrowable = e;
		}catch(Error e){ // errors are also logged below
			uncaughtThrowable = e;
			error = e;
		}finally{
			if(uncaughtThrowable != null && !nodeContext.isEmbeddedMode())
				uncaughtThrowable =	new DistributedExecutionException(localAddress, nodeContext, uncaughtThrowable);
			function.cleanAfterExecution(nodeContext);
			if(error != null)
				logger.error(ERROR_MESSAGE, error);
		}
		executionTime = System.currentTimeMillis() - time;
	}

	@Override
	public boolean equals(Object o){
		if(o == null || !(o instanceof Task))
			return false;
		final Task t = (Task) o;
		return getTaskID() == t.getTaskID();
	}

	/**
	 * Gets a string representation of this <code>Task</code> object.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder(getClass().getCanonicalName());
		sb.append("[threadAddress=" + threadAddress);
		sb.append(",uncaughtThrowable=" + uncaughtThrowable);
		sb.append(",function=" + function);
		sb.append(",result=" + function.getResult());
		sb.append(",taskID=" + taskID);
		sb.append(",jobID=" + jobID);
		sb.append(",executionTime=" + executionTime);
		sb.append(",driverQueueTime=" + driverQueueTime);
		sb.append(",nodeQueueTime=" + nodeQueueTime);
		sb.append(",transportTime=" + transportTime + "]");
		return sb.toString();
	}
	
	public static void resetTaskIDCounter(){
		synchronized(Task.class){
			nextTaskID = 0;
		}
	}

	final static int NODE_DEFAULT_JOB_ID = -1;
	final static int UNSUPPORTED_TASK_INDEX = -1;

}
