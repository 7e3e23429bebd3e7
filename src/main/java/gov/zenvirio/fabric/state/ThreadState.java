package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.node.NodeID;

/**
 * The current state of a Fabric node thread.
 */
public class ThreadState implements ApplicationState, Comparable<ThreadState> {

	/**
	 * The unique serial version ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the application.
	 */
	private transient String appName = null;

	/**
	 * The ID of the node this state is for.
	 */
	private transient NodeID nodeID = null;

	/**
	 * The address of the thread this state is for.
	 */
	private transient ThreadAddress threadAddress = null;
	
	/**
	 * The timestamp of when the thread was started.
	 */
	private transient long runningSince;
	
	/**
	 * The average CPU time per task.
	 */
	private transient long averageTaskTime;
	
	/**
	 * The current utilization percentage.
	 */
	private final double utilization;
	
	/**
	 * The total number of tasks submitted.
	 */
	private int tasksSubmitted;

	/**
	 * The total number of tasks returned.
	 */
	private int tasksReturned;
	
	/**
	 * The total number of tasks queued.
	 */
	private final int tasksQueued;
	
	/**
	 * The total number of tasks executed.
	 */
	private final int tasksExecuted;
	
	/**
	 * The total number of tasks failed.
	 */
	private final int tasksFailed;

	/**
	 * The minimum CPU time consumed by any task.
	 */
	private final long minExec;

	/**
	 * The maximum CPU time consumed by any task.
	 */
	private final long maxExec;
	
	/**
	 * The total CPU time of all tasks.
	 */
	private final long totalCPUTime;
	
	/**
	 * Whether or not there is a task in progress.
	 */
	private final boolean taskInProgress;
	
	/**
	 * Default constructor.
	 * 
	 * @param u
	 *            The current utilization percentage.
	 * @param q
	 *            The total number of tasks queued.
	 * @param e
	 *            The total number of tasks executed.
	 * @param f
	 *            The total number of tasks failed.
	 * @param mn
	 *            The minimum CPU time consumed by any task. 
	 * @param mx
	 *            The maximum CPU time consumed by any task. 
	 * @param c
	 *            The total CPU time for all tasks. 
	 * @param p
	 *            Indicates if there is a task in progress for this thread.
	 */
	public ThreadState(double u, int q, int e, int f, long mn, long mx, long c, boolean p) {

		// set all the state
		this.utilization = Double.isNaN(u) ? 0.0 : u;
		// Submitted and returned counts are not constructor arguments. They start at zero and are
		// set afterwards through their setters, as clone does. A NaN utilization has already been
		// stored as 0.0 above, so getThreadUtilization never returns NaN.
		this.tasksSubmitted = 0;
		this.tasksQueued = q;
		this.tasksExecuted = e;
		this.tasksFailed = f;
		this.tasksReturned = 0;
		this.minExec = mn;
		this.maxExec = mx;
		this.totalCPUTime = c;
		// The average stays 0 until populateTransientFields computes it.
		this.averageTaskTime = 0;
		this.taskInProgress = p;
		
	}

	/**
	 * Sets the transient fields.
	 * 
	 * @param app
	 *            The app this state is for.
	 * @param node
	 *            The address of the node this state is for.
	 * @param thread
	 *            The address of the thread this state is for.
	 * @param started
	 *            The timestamp of when the thread was started.
	 */
	public void setTransientFields(String app, NodeID node, ThreadAddress thread, long started) {

		// set the fields
		this.appName = app;
		// None of these four fields is serialized. A deserialized state therefore has null name,
		// node and address, and a zero start time, until this method is called again.
		this.nodeID = node;
		this.threadAddress = thread;
		this.runningSince = started;
 
	}

	/**
	 * Returns the ID of the node this state is for.
	 * 
	 * @return The node ID.
	 */
	public NodeID getNodeAddress() {
		return this.nodeID;
	}
	
	/**
	 * Returns the address of the thread this state is for.
	 * 
	 * @return The thread address.
	 */
	public ThreadAddress getThreadAddress() {
		return this.threadAddress;
	}

	/**
	 * Returns the current utilization percentage for the thread.
	 * 
	 * @return The current thread utilization percentage.
	 */
	public double getThreadUtilization() {
		return this.utilization;
	}

	/**
	 * Returns the total number of tasks submitted.
	 * 
	 * @return The total number of tasks submitted to this thread.
	 */
	public int getTasksSubmitted() {
		return this.tasksSubmitted;
	}
	
	/**
	 * Returns the total number of tasks queued.
	 * 
	 * @return The total number of tasks queued on this thread.
	 */
	public int getTasksQueued() {
		return this.tasksQueued;
	}

	/**
	 * Returns the total number of tasks executed.
	 * 
	 * @return The total number of tasks executed on this thread.
	 */
	public int getTasksExecuted() {
		return this.tasksExecuted;
	}

	/**
	 * Returns the total number of tasks failed.
	 * 
	 * @return The total number of tasks failed on this thread.
	 */
	public int getTasksFailed() {
		return this.tasksFailed;
	}

	/**
	 * Returns the total number of tasks returned.
	 * 
	 * @return The total number of completed tasks returned.
	 */
	public int getTasksReturned() {
		return this.tasksReturned;
	}
	
	/**
	 * Returns the total CPU time.
	 * 
	 * @return The total time consumed by this thread's tasks.
	 */
	public long getTotalCPUTime() {
		return this.totalCPUTime;
	}

	/**
	 * Returns the average CPU time per task.
	 * 
	 * @return The average time consumed by this thread's tasks.
	 */
	public long getAverageTaskExecutionTime() {
		return this.averageTaskTime;
	}
	
	/**
	 * Returns the minimum time consumed by any task on this thread.
	 * 
	 * @return The minimum task execution time.
	 */
	public long getMinimumTaskExecutionTime() {
		return this.minExec;
	}

	/**
	 * Returns the maximum time consumed by any task on this thread.
	 * 
	 * @return The maximum task execution time.
	 */
	public long getMaximumTaskExecutionTime() {
		return this.maxExec;
	}

	/**
	 * Whether or not a task is in progress for this thread.
	 * 
	 * @return Whether or not a task is in progress for this thread.
	 */
	public boolean isTaskInProgress() {
		return taskInProgress;
	}

	/**
	 * Sets the total number of tasks submitted.
	 * 
	 * @param t
	 *            The new total task submission count.
	 */
	public void setTasksSubmitted(int t) {
		this.tasksSubmitted = t;
	}

	/**
	 * Sets the total number of tasks returned.
	 * 
	 * @param t
	 *            The new total task return count.
	 */
	public void setTasksReturned(int t) {
		this.tasksReturned = t;
	}

	/**
	 * Rebuilds the state through the constructor and then sets the remaining fields. The name,
	 * node ID and address objects are shared with the original, not copied.
	 */
	@Override
	public ThreadState clone() {

		// clone the current state
		ThreadState ts = new ThreadState(utilization, tasksQueued, tasksExecuted, tasksFailed,
				minExec, maxExec, totalCPUTime, taskInProgress);

		// set the tasks submitted and tasks returned
		ts.setTasksSubmitted(tasksSubmitted);
		ts.setTasksReturned(tasksReturned);

		// copy the transient fields
		ts.setTransientFields(appName, nodeID, threadAddress, runningSince);
		// setTransientFields does not cover the average, so it is copied here. Otherwise the clone
		// would report 0 until populateTransientFields ran.
		ts.averageTaskTime = averageTaskTime;

		return ts;

	}
	
	@Override
	public int compareTo(ThreadState s) {
		// Orders by thread address only. Both states need a non-null address from
		// setTransientFields first, or this throws NullPointerException.
		return this.threadAddress.compareTo(s.threadAddress);
	}

	@Override
	public String getApplicationName() {
		return appName;
	}

	/**
	 * Recomputes the transient average from the serialized totals using integer division. For
	 * example, a CPU time of 1000 over 2 executed and 1 failed tasks gives 333.
	 */
	@Override
	public void populateTransientFields() {

		// calculate the total tasks
		int tasks = tasksExecuted + tasksFailed;
		// With no executed or failed tasks, the division is skipped and the previous average is
		// kept, which avoids dividing by zero.
		if (tasks < 1) {
			return;
		}
		
		// get the average time
		averageTaskTime = totalCPUTime / tasks;
		
	}

	@Override
	public long runningSince() {
		return runningSince;
	}
	
}
