package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.driver.DriverID;

/**
 * the current state of drivers
 */
public class DriverState extends AbstractApplicationState {
	private static final long serialVersionUID = 1L;

	private HeapSpaceState heapSpace;
	private int tasksSubmitted;
	private int tasksQueued;
	private int tasksInFlight;
	private int tasksExecuted;
	private int tasksResent;
	private int tasksFailed;
	private int tasksReturned;
	private int classesLoadedRemotely;
	private long totalExecutionTime;
	private long minTaskTime;
	private long maxTaskTime;
	private long jobBytesReceived;
	private long jobBytesReturned;
	private long curUpBaud;
	private long maxUpBaud;
	private long curDownBaud;
	private long maxDownBaud;
	private long maxClientHeap;
	private long maxDriverHeap;
	private long maxAvgThreadHeap;
	private double averageUtilization;

	private final DriverID driverID;

	private transient String appName;
	private transient int threads;
	/**
	 * jobs and color are serialized. appName and threads are not: after deserialization appName is
	 * null and threads is 0, not -1.
	 */
	private int jobs;
	private int color;

	private long timestamp;

	public DriverState(DriverID id, long started) {
		super(started);

		this.driverID = id;

		this.heapSpace = HeapSpaceState.local();

		// Counters and times start at -1 until the Builder sets them. The baud and heap fields
		// stay at 0 and timestamp at 0.
		tasksSubmitted = -1;
		tasksQueued = -1;
		tasksInFlight = -1;
		tasksExecuted = -1;
		tasksResent = -1;
		tasksFailed = -1;
		tasksReturned = -1;
		classesLoadedRemotely = -1;
		totalExecutionTime = -1;
		minTaskTime = -1;
		maxTaskTime = -1;
		jobBytesReceived = -1;
		jobBytesReturned = -1;
		threads = -1;
		jobs = -1;
		color = 0;
		timestamp = 0;
	}
	
	/**
	 * @return the average task execution time
	 */
	public long getAverageTaskExecutionTime() {
		// Covers both the -1 default and zero executed tasks. Integer division truncates, e.g.
		// 1000 ms over 3 tasks gives 333.
		if( getTasksExecuted() < 1 )
			return 0l;
		
		return getTotalCPUTime() / getTasksExecuted();
	}

	/**
	 * 
	 * @return the average submitted task size in bytes
	 */
	public long getAverageSubmittedTaskSize() {
		// A count of 0 or -1 gives 0. Otherwise the division truncates, e.g. 1000 bytes over 3
		// tasks gives 333.
		return getTasksSubmitted() > 0 ? getJobBytesReceived() / getTasksSubmitted() : 0l;
	}

	/**
	 * 
	 * @return the average returned task size in bytes
	 */
	public long getAverageReturnedTaskSize() {
		return getTasksReturned() > 0 ? getJobBytesReturned() / getTasksReturned() : 0l;
	}

	/**
	 * 
	 * @return color associated with this drive in the Fabric UI, 0x00rrggbb
	 */
	public int getDriverColor() {
		return color;
	}

	/**
	 * 
	 * @return driver ID
	 */
	public DriverID getDriverID() {
		return driverID;
	}

	/**
	 * 
	 * @return a
	 *         {@link gov.zenvirio.fabric.state.HeapSpaceState}
	 */
	public HeapSpaceState getHeapSpaceState() {
		return heapSpace;
	}

	/**
	 * 
	 * @return total number of bytes consumed by this application
	 */
	public long getJobBytesReceived() {
		return jobBytesReceived;
	}

	/**
	 * 
	 * @return total number of bytes produced by this application
	 */
	public long getJobBytesReturned() {
		return jobBytesReturned;
	}

	/**
	 * 
	 * @return number of jobs in progress
	 */
	public int getJobsInProgress() {
		return jobs;
	}

	/**
	 * 
	 * @return the longest task execution time executed by the Driver
	 */
	public long getMaximumTaskExecutionTime() {
		return maxTaskTime;
	}

	/**
	 * 
	 * @return the shortest task execution time executed by the Driver
	 */
	public long getMinimumTaskExecutionTime() {
		return minTaskTime;
	}

	/**
	 * 
	 * @return number of classes loaded remotely
	 */
	public int getRemoteClassLoadCount() {
		return classesLoadedRemotely;
	}

	/**
	 * 
	 * @return the average utilization of threads in this Driver container
	 */
	public double getAverageThreadUtilization() {
		return averageUtilization;
	}

	/**
	 * 
	 * @return the maximum number of bytes used by any client belonging to the application
	 */
	public long getMaxClientHeap() {
		return maxClientHeap;
	}

	/**
	 * 
	 * @return the maximum number of bytes used by any Driver belonging to the application
	 */
	public long getMaxDriverHeap() {
		return maxDriverHeap;
	}

	/**
	 * 
	 * @return the maximum number of bytes used by the average thread belonging to the application
	 */
	public long getMaxAverageThreadHeap() {
		return maxAvgThreadHeap;
	}

	/**
	 * 
	 * @return number of executed tasks
	 */
	public int getTasksExecuted() {
		return tasksExecuted;
	}

	/**
	 * 
	 * @return number of resent tasks
	 */
	public int getTasksResent() {
		return tasksResent;
	}

	/**
	 * 
	 * @return failed tasks
	 */
	public int getTasksFailed() {
		return tasksFailed;
	}

	/**
	 * 
	 * @return number of tasks executing in the Driver container
	 */
	public int getTasksInFlight() {
		return tasksInFlight;
	}

	/**
	 * 
	 * @return number of queued tasks
	 */
	public int getTasksQueued() {
		return tasksQueued;
	}

	/**
	 * 
	 * @return number of tasks returned to clients
	 */
	public int getTasksReturned() {
		return tasksReturned;
	}

	/**
	 * 
	 * @return tasks submitted
	 */
	public int getTasksSubmitted() {
		return tasksSubmitted;
	}

	/**
	 * 
	 * @return total number of execution threads
	 */
	public int getThreadCount() {
		return threads;
	}

	/**
	 * 
	 * @return the total number of ms spent executing by this client
	 */
	public long getTotalCPUTime() {
		return totalExecutionTime;
	}

	/**
	 * 
	 * @return system timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 
	 * @return current bytes/sec produced by this client
	 */
	public long getUploadBaud() {
		return curUpBaud;
	}

	/**
	 * 
	 * @return current bytes/sec consumed by this client
	 */
	public long getDownloadBaud() {
		return curDownBaud;
	}

	/**
	 * 
	 * @return max bytes/sec produced by this client
	 */
	public long getMaxUploadBaud() {
		return maxUpBaud;
	}

	/**
	 * 
	 * @return max bytes/sec consumed by this client
	 */
	public long getMaxDownloadBaud() {
		return maxDownBaud;
	}

	/**
	 * 
	 * @return average bytes/sec produced by this client
	 */
	public long getAverageUploadBaud() {
		// Elapsed milliseconds become seconds, e.g. 5,000,000 bytes over 10,000 ms gives 500,000
		// bytes/sec. If timestamp equals runningSince the divisor is 0.0. The cast then yields
		// Long.MAX_VALUE for positive bytes, Long.MIN_VALUE for negative bytes, and 0 for zero
		// bytes (NaN).
		return (long) (this.getJobBytesReceived() / ((this.getTimestamp() - this.runningSince()) / 1000d));
	}

	/**
	 * 
	 * @return average bytes/sec consumed by this client
	 */
	public long getAverageDownloadBaud() {
		// Same arithmetic as getAverageUploadBaud, applied to jobBytesReturned.
		return (long) (this.getJobBytesReturned() / ((this.getTimestamp() - this.runningSince()) / 1000d));
	}

	/**
	 * 
	 * @return true if the Driver has tasks either in-flight or qeued, otherwise false
	 */
	public boolean hasActiveTasks() {
		// The -1 defaults count as no activity.
		return tasksInFlight > 0 || tasksQueued > 0;
	}

	public void setDriverColor(int color) {
		this.color = color;
	}

	public void setAverageThreadUtilization(double util) {
		this.averageUtilization = util;
	}

	public void setMaxClientHeap(long bytes) {
		this.maxClientHeap = bytes;
	}

	public void setMaxDriverHeap(long bytes) {
		this.maxDriverHeap = bytes;
	}

	public void setMaxAverageThreadHeap(long bytes) {
		this.maxAvgThreadHeap = bytes;
	}

	/**
	 * This restores appName and threads, which are not carried through serialization.
	 */
	public void setTransientFields(String app, int threadCount) {
		this.appName = app;
		this.threads = threadCount;
	}

	@Override
	public String getApplicationName() {
		return appName;
	}

	@Override
	public void populateTransientFields() {
	}
	
	/**
	 * Fills in one DriverState directly. Builder methods called after build() still change that
	 * same returned instance.
	 */
	public static class Builder {
		private DriverState s;
		
		public Builder(DriverID id, long started) {
			this.s = new DriverState(id, started);
		}
		public Builder color(int c) {
			s.color = c;
			return this;
		}
		/**
		 * The submitted byte count is stored as jobBytesReceived, which
		 * getAverageSubmittedTaskSize and getAverageUploadBaud divide.
		 */
		public Builder jobBytesSubmitted(long b) {
			s.jobBytesReceived = b;
			return this;
		}
		public Builder jobBytesReturned(long b) {
			s.jobBytesReturned = b;
			return this;
		}
		public Builder jobsInProgress(int p) {
			s.jobs = p;
			return this;
		}
		public Builder maxTaskExecTime(long t) {
			s.maxTaskTime = t;
			return this;
		}
		public Builder minTaskExecTime(long t) {
			s.minTaskTime = t;
			return this;
		}
		public Builder rclCount(int c) {
			s.classesLoadedRemotely = c;
			return this;
		}
		public Builder tasksExecuted(int e) {
			s.tasksExecuted = e;
			return this;
		}
		public Builder tasksResent(int r) {
			s.tasksResent = r;
			return this;
		}
		public Builder tasksFailed(int f) {
			s.tasksFailed = f;
			return this;
		}
		public Builder tasksInFlight(int i) {
			s.tasksInFlight = i;
			return this;
		}
		public Builder tasksQueued(int q) {
			s.tasksQueued = q;
			return this;
		}
		public Builder tasksReturned(int r) {
			s.tasksReturned = r;
			return this;
		}
		public Builder tasksSubmitted(int t) {
			s.tasksSubmitted = t;
			return this;
		}
		public Builder totalCpuTime(long t) {
			s.totalExecutionTime = t;
			return this;
		}
		public Builder uploadBaud(long b) {
			s.curUpBaud = b;
			return this;
		}
		public Builder maxUploadBaud(long b) {
			s.maxUpBaud = b;
			return this;
		}
		public Builder downloadBaud(long b) {
			s.curDownBaud = b;
			return this;
		}
		public Builder maxDownloadBaud(long b) {
			s.maxDownBaud = b;
			return this;
		}
		/**
		 * Set this for the average baud getters. The default 0 makes their elapsed time negative
		 * whenever runningSince is positive.
		 */
		public Builder timestamp(long ts) {
			s.timestamp = ts;
			return this;
		}
		public DriverState build() {
			return s;
		}
	}
}
