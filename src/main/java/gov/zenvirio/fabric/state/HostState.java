/*
 * Records one host's state: its physical memory snapshot, processor count, policy thread limit, a
 * one-byte thread allocation status and cause, and a map from node ID to each NodeState. Thread
 * counts, utilization and per-node heap usage are derived from that map. The parent fabric state
 * and host ID are transient and are set with setTransientFields. populateTransientFields then
 * pushes the node ID and host ID into every NodeState and has each node recompute its figures, so
 * it belongs after the host ID is set.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.management.host.HostID;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public
class HostState extends AbstractState {

    private static final long serialVersionUID = 1L;
    /* General Host Data */
    private transient FabricState parent;
    private transient HostID hostID = null;
    /* OS Memory State */
    private PhysicalMemoryState hostMemoryUsage;
    /* JVM and Resource Manager Behavioral State */
    private HashMap<NodeID, NodeState> nodeState;
    /**
     * Both are shorts. The ints given to the constructor and to setCurrentPolicyThreadMaximum are
     * narrowed, so values beyond 32767 wrap.
     */
    private short maxPolicyThreads;
    private short numProcessors;
    /**
     * Packs a Status and a Cause into one byte through ThreadAllocationCode.encode; the two
     * allocation getters unpack it.
     */
    private byte threadAllocationCode;

    /**
     * Used by {@link #clone()}.
     */
    private
    HostState() {

        super(System.currentTimeMillis());

        this.hostMemoryUsage = null;
        this.nodeState = null;
        this.numProcessors = 0;
        this.maxPolicyThreads = 0;

        this.threadAllocationCode = ThreadAllocationCode.encode(
                ThreadAllocationCode.Status.Unknown,
                ThreadAllocationCode.Cause.Unknown
        );

    }

    public
    HostState(long started, int numProcs) {

        super(started);

        // Samples the current machine's physical memory and heap at construction time.
        this.hostMemoryUsage = PhysicalMemoryState.local();
        this.nodeState = new HashMap<>();
        this.numProcessors = (short) numProcs;
        this.maxPolicyThreads = 0;
        this.threadAllocationCode = ThreadAllocationCode.encode(
                ThreadAllocationCode.Status.Unknown,
                ThreadAllocationCode.Cause.Unknown
        );

    }

    void setNodeState(Map<NodeID, NodeState> newState) {
        // Clears and refills the existing map rather than replacing it, so the field keeps the
        // same map object; entries are copied by reference.
        this.nodeState.clear();
        this.nodeState.putAll(newState);
    }

    void setPhysicalMemoryState(PhysicalMemoryState s) {
        this.hostMemoryUsage = s;
    }

    public
    void setThreadAllocationCode(ThreadAllocationCode.Status status, ThreadAllocationCode.Cause cause) {
        this.threadAllocationCode = ThreadAllocationCode.encode(status, cause);
    }

    public
    HostID getHostID() {
        return this.hostID;
    }

    public
    int getAvailableProcessors() {
        return this.numProcessors;
    }

    public
    int getCurrentPolicyThreadMaximum() {
        return this.maxPolicyThreads;
    }

    public
    void setTransientFields(FabricState parentState, HostID id) {
        this.parent = parentState;
        this.hostID = id;
    }

    public
    void setCurrentPolicyThreadMaximum(int max) {
        this.maxPolicyThreads = (short) max;
    }

    public
    void addNodeState(NodeID nodeID, NodeState state) {
        this.nodeState.put(nodeID, state);
    }

    public
    FabricState getParentFabricState() {
        return this.parent;
    }

    public
    PhysicalMemoryState getPhysicalMemoryState() {
        return this.hostMemoryUsage;
    }

    public
    HashMap<NodeID, NodeState> getNodeState() {
        // Copies the map only; the NodeState objects inside are shared with this host.
        return new HashMap<>(this.nodeState);
    }

    public
    List<HeapSpaceState> getApplicationMemoryUsage() {
        LinkedList<HeapSpaceState> list = new LinkedList<>();
        // Holds one heap snapshot per node, in the map's unspecified iteration order.
        for (NodeState node : this.nodeState.values()) {
            list.addLast(node.getHeapSpaceState());
        }
        return list;
    }

    public
    ThreadAllocationCode.Status getThreadAllocationStatus() {
        return ThreadAllocationCode.getStatus(this.threadAllocationCode);
    }

    public
    ThreadAllocationCode.Cause getThreadAllocationCause() {
        return ThreadAllocationCode.getCause(this.threadAllocationCode);
    }

    public
    int getThreadCount() {
        int count = 0;
        for (NodeState state : this.nodeState.values()) {
            count += state.getThreadState().size();
        }
        return count;
    }

    /**
     * Returns the number of threads for the specified application managed by
     * this host.
     *
     * @param appName the application name.
     * @return the number of threads running the specified application.
     */
    public
    int getThreadCount(String appName) {
        int count = 0;
        for (NodeState state : this.nodeState.values()) {
            // A null appName throws NullPointerException here, and nodes with a null application
            // name never match.
            if (appName.equals(state.getApplicationName())) {
                count += state.getThreadState().size();
            }
        }
        return count;
    }

    public
    double getThreadUtilization(String appName) {
        // Returns the first matching node's utilization in HashMap order. When several nodes run
        // the same application, which one is reported is not fixed; 0.0 is returned when none
        // matches.
        for (NodeState state : this.nodeState.values()) {
            if (appName.equals(state.getApplicationName())) {
                return state.getThreadUtilization();
            }
        }
        return 0.0d;
    }

    public
    void retainApplications(Collection<String> applications) {

        // Iterates over a copy of the key set, so removing entries inside the loop does not throw
        // ConcurrentModificationException.
        for (NodeID id : new LinkedList<>(this.nodeState.keySet())) {
            NodeState ns = this.nodeState.get(id);
            if (!applications.contains(ns.getApplicationName())) {
                this.nodeState.remove(id);
            }
        }

    }

    @Override
    public
    void populateTransientFields() {
        for (NodeID id : this.nodeState.keySet()) {
            NodeState node = this.nodeState.get(id);
            node.setTransientFields(id, this.hostID);
            node.populateTransientFields();
        }
    }

    @Override
    public
    HostState clone() {

        // Stamps the current time as running-since and leaves nodeState null until it is set
        // below. The parent reference is not copied and stays null in the clone.
        HostState state = new HostState();

        state.hostID = this.hostID;
        // The memory snapshot is shared by reference, while each NodeState is cloned so the copy
        // gets its own thread maps.
        state.hostMemoryUsage = this.hostMemoryUsage;
        state.numProcessors = this.numProcessors;
        state.maxPolicyThreads = this.maxPolicyThreads;
        state.nodeState = new HashMap<>();
        state.threadAllocationCode = this.threadAllocationCode;

        for (NodeID id : this.nodeState.keySet()) {
            state.nodeState.put(id, this.nodeState.get(id).clone());
        }

        return state;

    }

}
