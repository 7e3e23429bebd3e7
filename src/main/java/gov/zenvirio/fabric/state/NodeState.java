/*
 * Describes one application node: its heap snapshot, a map of thread address to ThreadState,
 * remote class load count, dedicated and aggregate flags, and task and CPU counters. Only the
 * application name, heap, thread map, class load count and dedicated flag are serialized. The IDs
 * and every counter are transient and are rebuilt by calling setTransientFields, then
 * populateTransientFields. That second call pushes identity into each ThreadState and rolls the
 * threads' figures up into this node, and HostState runs the sequence for each of its nodes.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.management.host.HostID;

import java.util.HashMap;

public
class NodeState extends AbstractApplicationState {

    private static final long serialVersionUID = 1L;

    private transient HostID hostID;
    private transient NodeID nodeID;
    private transient double threadUtilization;
    private transient int tasksSubmitted;
    private transient int tasksQueued;
    private transient int tasksInProgress;
    private transient int tasksExecuted;
    private transient int tasksFailed;
    private transient int tasksReturned;
    private transient long totalCPUTime;
    private transient long avgTaskTime;
    private transient long minTaskTime;
    private transient long maxTaskTime;

    private String appName = null;
    private HeapSpaceState heap;
    private HashMap<ThreadAddress, ThreadState> threadState;
    private final int classesLoadedRemotely;
    private final boolean dedicated;
    /**
     * Being transient, this final flag reads back as false after deserialization, whatever value
     * the constructor was given.
     */
    private final transient boolean aggregate;

    public
    NodeState(
            HeapSpaceState heapState,
            HashMap<ThreadAddress, ThreadState> threads,
            int classesLoaded,
            boolean isDedicated,
            boolean isAggregate,
            long started) {

        super(started);

        this.nodeID = null;
        this.heap = heapState;
        this.threadState = threads;
        // avgTaskTime, minTaskTime, maxTaskTime and threadUtilization are not set here and stay
        // zero until populateTransientFields runs.
        this.tasksSubmitted = 0;
        this.tasksQueued = 0;
        this.tasksInProgress = 0;
        this.tasksExecuted = 0;
        this.tasksFailed = 0;
        this.totalCPUTime = 0;
        this.tasksReturned = 0;
        this.dedicated = isDedicated;
        this.aggregate = isAggregate;
        this.classesLoadedRemotely = classesLoaded;

    }

    public
    void setApplicationName(String name) {
        this.appName = name;
    }

    public
    void setMaximumHeapSpace(long bytes) {
        // Through HeapSpaceState.maximized, the maximum can only grow; a smaller value leaves the
        // heap snapshot unchanged.
        this.heap = HeapSpaceState.maximized(bytes, this.heap);
    }

    public
    void setTransientFields(NodeID node, HostID host) {
        this.nodeID = node;
        this.hostID = host;
    }

    public
    NodeID getNodeID() {
        return this.nodeID;
    }

    public
    HostID getHostInetSocketAddress() {
        // Returns the host ID given to setTransientFields, which is null before that call.
        return this.hostID;
    }

    public
    int getRemoteClassLoadCount() {
        return this.classesLoadedRemotely;
    }

    public
    HeapSpaceState getHeapSpaceState() {
        return this.heap;
    }

    public
    int getThreadCount() {
        return this.threadState.size();
    }

    public
    HashMap<ThreadAddress, ThreadState> getThreadState() {
        // Copies the map; the ThreadState values are shared.
        return new HashMap<>(this.threadState);
    }

    public
    double getThreadUtilization() {
        return this.threadUtilization;
    }

    public
    int getTasksSubmitted() {
        return this.tasksSubmitted;
    }

    public
    int getTasksQueued() {
        return this.tasksQueued;
    }

    public
    int getTasksInProgress() {
        return this.tasksInProgress;
    }

    public
    int getTasksExecuted() {
        return this.tasksExecuted;
    }

    public
    int getTasksFailed() {
        return this.tasksFailed;
    }

    public
    int getTasksReturned() {
        return this.tasksReturned;
    }

    public
    long getTotalCPUTime() {
        return this.totalCPUTime;
    }

    public
    long getAverageTaskExecutionTime() {
        return this.avgTaskTime;
    }

    public
    long getMinimumTaskExecutionTime() {
        return this.minTaskTime;
    }

    public
    long getMaximumTaskExecutionTime() {
        return this.maxTaskTime;
    }

    public
    boolean isAggregate() {
        return this.aggregate;
    }

    public
    boolean isDedicated() {
        return this.dedicated;
    }

    @Override
    public
    String getApplicationName() {
        return this.appName;
    }

    /**
     * Returns a copy of this NodeState with its own thread state map.
     *
     * @return a copy of this NodeState.
     */
    @Override
    public
    NodeState clone() {

        // The heap snapshot is shared. The thread map is a fresh one, filled below with the same
        // ThreadState objects, so the copy can add or drop threads without touching this node.
        NodeState state = new NodeState(
                this.heap,
                new HashMap<ThreadAddress, ThreadState>(),
                this.classesLoadedRemotely,
                this.dedicated,
                this.aggregate,
                this.runningSince()
        );

        /* State */
        state.hostID = this.hostID;
        state.nodeID = this.nodeID;
        state.appName = this.appName;
        state.threadUtilization = this.threadUtilization;
        state.tasksSubmitted = this.tasksSubmitted;
        state.tasksQueued = this.tasksQueued;
        state.tasksInProgress = this.tasksInProgress;
        state.tasksExecuted = this.tasksExecuted;
        state.tasksFailed = this.tasksFailed;
        state.tasksReturned = this.tasksReturned;
        state.totalCPUTime = this.totalCPUTime;
        state.avgTaskTime = this.avgTaskTime;
        state.minTaskTime = this.minTaskTime;
        state.maxTaskTime = this.maxTaskTime;
        state.threadState.putAll(this.threadState);

        return state;

    }

    @Override
    public
    void populateTransientFields() {

        /* Populate the transient fields of each thread's state on this node. */
        for (ThreadAddress address : this.threadState.keySet()) {
            ThreadState state = this.threadState.get(address);
            // Each thread receives this node's application name, node ID and running-since time,
            // so setTransientFields must already have run for the node ID to be present.
            state.setTransientFields(this.appName, this.nodeID, address, this.runningSince());
            state.populateTransientFields();
        }

        /* Calculate average utilization and aggregate tasks */
        double utilization = 0.0d;
        int tasksSubmitted = 0;
        int tasksQueued = 0;
        int tasksInProgress = 0;
        int tasksExecuted = 0;
        int tasksFailed = 0;
        int tasksReturned = 0;
        long totalCPUTime = 0;
        long avgTaskTime = 0;
        // Starts at Long.MAX_VALUE so the first thread's minimum wins; with no threads it stays
        // Long.MAX_VALUE.
        long minTaskTime = Long.MAX_VALUE;
        long maxTaskTime = 0;
        for (ThreadState thread : this.threadState.values()) {

            /* Utilization */
            utilization += thread.getThreadUtilization();

            /* Tasks */
            tasksSubmitted += thread.getTasksSubmitted();
            tasksQueued += thread.getTasksQueued();
            // Counts threads with a task running rather than summing a per-thread figure, so this
            // is at most the thread count.
            if (thread.isTaskInProgress()) {
                tasksInProgress++;
            }
            tasksExecuted += thread.getTasksExecuted();
            tasksFailed += thread.getTasksFailed();
            tasksReturned += thread.getTasksReturned();
            totalCPUTime += thread.getTotalCPUTime();
            // Summed here and divided by the thread count below, giving the plain mean of
            // per-thread averages whatever number of tasks each thread ran.
            avgTaskTime += thread.getAverageTaskExecutionTime();
            minTaskTime = Math.min(minTaskTime, thread.getMinimumTaskExecutionTime());
            maxTaskTime = Math.max(maxTaskTime, thread.getMaximumTaskExecutionTime());

        }

        /* Update utilization and tasks */
        int threadCount = this.threadState.size();
        if (threadCount > 0) {
            // Skipped with no threads, which leaves both at 0 and avoids dividing by zero.
            // Example: utilizations 0.5 and 1.0 give 0.75; average task times 100 and 301 give 200
            // after long division.
            utilization /= threadCount;
            avgTaskTime /= threadCount;
        }
        this.threadUtilization = utilization;
        this.tasksSubmitted = tasksSubmitted;
        this.tasksQueued = tasksQueued;
        this.tasksInProgress = tasksInProgress;
        this.tasksExecuted = tasksExecuted;
        this.tasksFailed = tasksFailed;
        this.tasksReturned = tasksReturned;
        // These two keep the larger of the new and previous values, so repeated calls never lower
        // them even when threads disappear; the other counters are replaced outright.
        this.totalCPUTime = Math.max(totalCPUTime, this.totalCPUTime);
        this.avgTaskTime = Math.max(avgTaskTime, this.avgTaskTime);
        this.minTaskTime = minTaskTime;
        this.maxTaskTime = maxTaskTime;

    }

}
