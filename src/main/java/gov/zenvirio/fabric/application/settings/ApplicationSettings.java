package gov.zenvirio.fabric.application.settings;

import gov.zenvirio.fabric.application.address.rules.ThreadAddressAssignmentRules;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.util.Expression;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * <p>
 * ApplicationSettings contains the common ("high-level") application properties that can be specified by the developer.
 * </p>
 * <p>
 * NodeSettings derived from these settings are provided to nodes on start up.
 * </p>
 * <p>
 * Nodes and JVMs (Java Virtual Machines) are often confused, but here are rough definitions.<br>
 * NODE: A remote Java thread runtime environment.
 * JVM: An instance of a JVM, which may or may not be hosting a node instance. 
 * </p>
 */
public class ApplicationSettings implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /** The minimum RAM any node can run with (8 MB). */
    public static final int MINIMUM_AMOUNT_RAM = 8;
    /** The default RAM available on the client (128 MB). */
    public static final int DEFAULT_DRIVER_RAM = 128;
    /** The default RAM available to any node/remote thread (128 MB). */
    public static final int DEFAULT_THREAD_RAM = 128;
    /** The default RAM added to any node JVM, beyond thread RAM allotments (0 MB). */
    public static final int DEFAULT_BASELINE_NODE_RAM = 0;
    /** The default maximum allowed number of application threads per node instance. */
    public static final int DEFAULT_MAX_THREADS_PER_JVM = Integer.MAX_VALUE;
    /** 10 minutes. */
    public static final long DEFAULT_MAX_IDLE_TIME = 10 * 60 * 1000;
    
    private ResourceAllocationMode mode;
    private ClientID clientID;
    private ThreadAddressAssignmentRules driverRules;
    private String appName;
    private String relativeClasspath;
    private String absoluteClasspath;
    private String[] driverVMArgs;
    private String[] nodeVMArgs;
    private String[] requiredOSes;
    private String[] dedicatedHosts;
    private Map<String, String> hostThreadLimits;
    private InetAddress[] driverHosts;
    private long idleRebalanceTimeout;
    private double initHeapPct;
    private int maxThreadsPerNode, baselineNodeRAM, threadRAM, driverRAM, driverApplicationPort, driverManagementPort, maxThreadQueueSize, minThreadQueueSize, socketBufferSize;
    private boolean nodeToNodeCommunicationEnabled, nodeOutputLoggingEnabled, idleRebalanceEnabled;
    /**
     * Transient, so the path is not sent to nodes. It is null after deserialization.
     */
    private transient String clientSideUserLibraryPath;
    /**
     * Transient and boxed, so it is null after deserialization. hashCode() recomputes it from the
     * name in that case.
     */
    private transient Integer hashCode;

    /**
     * Leverages the DEFAULT_DRIVER_RAM, DEFAULT_THREAD_RAM, DEFAULT_BASELINE_NODE_RAM and ThreadAddressAssignmentRules.oneBlockPerHost, with default application name "application".
     */
    public ApplicationSettings() {
        this("application");
    }
    
    /**
     * Leverages the DEFAULT_DRIVER_RAM, DEFAULT_THREAD_RAM, DEFAULT_BASELINE_NODE_RAM and ThreadAddressAssignmentRules.oneBlockPerHost.
     * @param app Application name, which cannot be null.
     */
    public ApplicationSettings(String app) {
        if(app==null)
            throw new NullPointerException("null application name not permitted");
        this.mode = ResourceAllocationMode.DYNAMIC;
        this.idleRebalanceEnabled = true;
        this.idleRebalanceTimeout = DEFAULT_MAX_IDLE_TIME;
        this.driverVMArgs = null;
        this.nodeVMArgs = null;
        this.requiredOSes = null;
        this.clientID = null;
        this.dedicatedHosts = null;
        this.clientSideUserLibraryPath = null;
        // A value of 1 makes the initial node heap equal to the maximum heap.
        this.initHeapPct = 1;
        this.nodeToNodeCommunicationEnabled = true;
        this.nodeOutputLoggingEnabled = false;
        this.driverRules = ThreadAddressAssignmentRules.oneBlockPerHost();
        this.appName = app;
        this.relativeClasspath = null;
        this.absoluteClasspath = null;
        // The map starts empty rather than null, so readers can iterate it without a null check.
        this.hostThreadLimits = new HashMap<String, String>();
        this.minThreadQueueSize = 1;
        this.maxThreadQueueSize = 10;
        this.baselineNodeRAM = DEFAULT_BASELINE_NODE_RAM;
        this.driverRAM = DEFAULT_DRIVER_RAM;
        this.threadRAM = DEFAULT_THREAD_RAM;
        this.driverApplicationPort = 15360;
        this.driverManagementPort = 0;
        // The hash is cached from the name. Every change to appName must refresh it, as
        // setApplicationName does, or hashCode and equals disagree.
        this.hashCode = this.appName.hashCode();
        this.maxThreadsPerNode = Integer.MAX_VALUE;
        this.socketBufferSize = -1;
        // If the local host lookup fails, the stack trace is printed and driverHosts stays null
        // instead of the constructor throwing. Callers that read driver addresses must allow for
        // null.
        try {
            this.setDriverHostAddresses(InetAddress.getLocalHost());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            this.driverHosts = null;
        }
    }

    /* Public API */
    
    public NodeSettings deriveNodeSettings(int threads, boolean dedicated) {
        // Thread counts below 1 are treated as 1, so the heap always covers at least one thread's
        // allotment plus the baseline.
        if(threads < 1) threads = 1;
        
        // Example: 4 threads at 128 MB each plus a 0 MB baseline gives 512 MB; an initial heap
        // percentage of 0.5 then gives 256 MB.
        int maxHeap = threads * this.threadRAM + this.baselineNodeRAM;
        // The cast truncates toward zero, so 0.3 of 130 MB becomes 39 MB rather than 39.0.
        int initHeap = (int) (initHeapPct * maxHeap);
        
        return new NodeSettings(appName,
              relativeClasspath,
              absoluteClasspath,
              nodeVMArgs,
              driverHosts,
              driverApplicationPort,
              threads,
              initHeap,
              threads * this.threadRAM + this.baselineNodeRAM,
              socketBufferSize,
              nodeToNodeCommunicationEnabled,
              nodeOutputLoggingEnabled,
              dedicated,
              clientID);
    }

    /**
     * Returns the absolute classpath to be used by nodes, or null.
     */
    public String getAbsoluteClasspath() {
        return absoluteClasspath;
    }

    /**
     * @return This application's name.
     */
    public String getApplicationName() {
        return appName;
    }

    /**
     * Returns the socket buffer size in bytes (-1 by default).
     */
    public int getApplicationSocketBufferSize() {
        return socketBufferSize;
    }
    
    /** See {@link #setBaselineNodeRAM(int)}. */
    public int getBaselineNodeRAM() {
        return baselineNodeRAM;
    }

    /**
     * Returns the client ID, or null if none has been set.
     */
    public ClientID getClientID() {
        return clientID;
    }

    /** Return the array of dedicated hostnames (or null). */
    public String[] getDedicatedHosts() {
        // Returns the stored array itself, so changes to its elements change these settings.
        return dedicatedHosts;
    }
    
    /**
     * Never returns null. With no dedicated hosts the set is empty, and duplicate host names
     * collapse to one entry.
     */
    public HashSet<String> getDedicatedHostSet() {
        HashSet<String> set = new HashSet<String>();
        if(dedicatedHosts!=null) {
            for(String h : dedicatedHosts) {
                set.add(h);
            }
        }
        return set;
    }

    /** Get the port on which the driver listens for incoming requests from the application threads. */
    public int getDriverApplicationPort() {
        return driverApplicationPort;
    }

    /**
     * By default this holds the local host address, or null if it could not be determined.
     * @return An array of the driver's inet addresses.
     */
    public InetAddress[] getDriverHostAddresses() {
        return driverHosts;
    }

    public int getDriverManagementPort() {
        return driverManagementPort;
    }

    public int getDriverRAM() {
        return driverRAM;
    }

    public String[] getDriverVMArgs() {
        return driverVMArgs;
    }
    
    /** Return an arbitrary map of host names and their corresponding user-defined maximum number of threads, or value. */
    public Map<String,String> getHostThreadLimits() {
        // Returns the stored map itself, so changes to it bypass the validation done in
        // setHostThreadLimits.
        return hostThreadLimits;
    }
    
    /**
     * @return This always returns the default, unless the developer sets it otherwise.
     */
    public long getIdleRebalanceTimeout() {
        return this.idleRebalanceTimeout;
    }
    
    /**
     * @return The local library path, or null if none.
     */
    public String getLocalLibraryPath() {
        return clientSideUserLibraryPath;
    }

    /**
     * The maximum allowed number of threads to be added to a Fabric node instance (and JVM). Defaults to {@link #DEFAULT_MAX_THREADS_PER_JVM}.
     */
    public int getMaximumThreadsPerNode() {
        return maxThreadsPerNode;
    }
    
    public int getMaximumThreadQueueSize() {
        return maxThreadQueueSize;
    }
    
    public int getMinimumThreadQueueSize() {
        return minThreadQueueSize;
    }

    public double getNodeInitialHeapPercentage() {
        return initHeapPct;
    }
    
    public String[] getNodeVMArgs() {
        return nodeVMArgs;
    }

    /**
     * @return The classpath to be handed to node instances, or <code>null</code> if none has been set.
     */
    public String getRelativeClasspath() {
        return relativeClasspath;
    }

    /**
     * By default, this method returns <code>null</code> (no operating system requirements).
     * @return Required operating systems of the host to be used for a node instance.
     */
    public String[] getRequiredOperatingSystems() {
        return requiredOSes;
    }
    
    public ResourceAllocationMode getResourceAllocationMode() {
        return mode;
    }
    
    /**
     * @return Thread address assignment rules.
     */
    public ThreadAddressAssignmentRules getRules() {
        return driverRules;
    }
    
    /** See {@link #setThreadRAM(int)}. */
    public int getThreadRAM() {
        return threadRAM;
    }
    
    /**
     * Idle rebalancing is never enabled in {@link ResourceAllocationMode#DEDICATED} mode.
     */
    public boolean isIdleRebalanceEnabled() {
        // Idle rebalancing needs both the stored flag and a mode other than DEDICATED, so
        // switching the mode away from DEDICATED restores the stored flag's effect.
        return idleRebalanceEnabled && this.getResourceAllocationMode() != ResourceAllocationMode.DEDICATED;
    }

    public boolean isNodeOutputLoggingEnabled() {
        return nodeOutputLoggingEnabled;
    }

    public boolean isNodeToNodeCommunicationEnabled() {
        return nodeToNodeCommunicationEnabled;
    }

    public void setAbsoluteClasspath(String cp) {
        this.absoluteClasspath = cp;
    }
    
    /**
     * A null name is ignored and the previous name kept. The cached hash is refreshed because
     * equality and hashing depend only on the name.
     */
    public void setApplicationName(String name) {
        if(name ==null) {
            return;
        }
        this.appName = name;
        hashCode = this.appName.hashCode();
    }

    public void setApplicationSocketBufferSize(int bytes) {
        socketBufferSize = bytes;
    }
    
    /**
     * Sets the RAM, in MB, added to every node JVM beyond the per-thread allotments. Negative values are set to 0.
     */
    public void setBaselineNodeRAM(int megabytes) {
        // Negative values become 0, so the baseline can only add to the per-thread heap.
        this.baselineNodeRAM = Math.max(megabytes, 0);
    }
    
    /**
     * Use the {@link gov.zenvirio.fabric.application.client.ClientID ClientID} to transmit identifying information to the driver.
     */
    public void setClientID(ClientID id) {
        clientID = id;
    }
    
    /**
     * Sets host names (or IPv4 string representations of the hosts' IP addresses) of Fabric dedicated hosts.
     * @param hostNames An array of dedicated host names.
     */
    public void setDedicatedHosts(String... hostNames) {
        dedicatedHosts = hostNames;
    }

    /**
     * Sets the port on which the driver listens for application threads.
     */
    public void setDriverApplicationPort(int port) {
        this.driverApplicationPort = port;
    }

    /**
     * @param hostAddresses An array of IP addresses associated with the driver. 
     */
    public void setDriverHostAddresses(InetAddress... hostAddresses) {
        this.driverHosts = hostAddresses;
    }
    
    /**
     * @param port The driver management port (0 by default).
     */
    public void setDriverManagementPort(int port) {
        this.driverManagementPort=port;
    }

    /**
     * Sets the RAM for the driver node. In no case can the value be set to below 8 MB.
     * @param megabytes 8 minimum, in MB.
     */
    public void setDriverRAM(int megabytes) {
        // Values below MINIMUM_AMOUNT_RAM are raised to it, for example 4 becomes 8.
        this.driverRAM = Math.max(MINIMUM_AMOUNT_RAM, megabytes);
    }

    public void setDriverVMArgs(String... args) {
        this.driverVMArgs = args;
    }

    /** Set an arbitrary map of host names and their corresponding user-defined maximum number of threads, or value. */
    public void setHostThreadLimits(Map<String,String> hostLimits) throws ParseException {
        // Every value is parsed before the map is stored. If any value throws ParseException, the
        // previous map is kept unchanged. A null map throws NullPointerException here.
        for(String host : hostLimits.keySet()) {
            Expression.eval(hostLimits.get(host)); // throws exception if invalid
        }
        // The caller's map is kept by reference, not copied.
        hostThreadLimits = hostLimits;
    }

    public void setIdleRebalanceEnabled(boolean b) {
        this.idleRebalanceEnabled = b;
    }
    
    /**
     * @param l Timeout in milliseconds.
     */
    public void setIdleRebalanceTimeout(long l) {
        this.idleRebalanceTimeout = l;
    }
    
    /**
     * Sets the client-side user library path.
     * @param path The local library path, or null.
     */
    public void setLocalLibraryPath(String path) {
        this.clientSideUserLibraryPath = path;
    }
    
    /**
     * Sets the part of the requested heap space to initialize upon node JVM creation.
     * @param pct The percentage of the requested heap space, where 1 = 100%. Clamped to the range 0 to 1.
     */
    public void setNodeInitialHeapPercentage(double pct) {
        // Example: 1.5 becomes 1 and -0.2 becomes 0.
        this.initHeapPct = Math.max(0, Math.min(pct, 1));
    }

    /**
     * Sets an upper limit on the number of threads in a node instance. The minimum is 1 thread.
     * @param max The maximum possible number of threads on a node. Any value &lt;1 is set to 1.
     */
    public void setMaximumThreadsPerNode(int max) {
        // Values below 1 become 1, for example 0 or -5 becomes 1.
        this.maxThreadsPerNode = Math.max(max,1);
    }

    public void setMaximumThreadQueueSize(int max) {
        this.maxThreadQueueSize = max;
    }

    public void setMinimumThreadQueueSize(int min) {
        this.minThreadQueueSize = min;
    }

    public void setNodeOutputLoggingEnabled(boolean enabled) {
        this.nodeOutputLoggingEnabled=enabled;
    }

    public void setNodeToNodeCommunicationEnabled(boolean enabled) {
        this.nodeToNodeCommunicationEnabled = enabled;
    }

    public void setNodeVMArgs(String... args) {
        this.nodeVMArgs = args;
    }

    public void setRelativeClasspath(String cp) {
        this.relativeClasspath = cp;
    }
    
    public void setRequiredOperatingSystems(String... oses) {
        // A null or empty array is stored as null, so "no requirement" has a single
        // representation.
        if(oses != null && oses.length > 0) {
            requiredOSes = oses;
        } else {
            requiredOSes = null;
        }
    }

    public void setResourceAllocationMode(ResourceAllocationMode m) {
        this.mode=m;
    }
    
    /**
     * This <b>advanced</b> method sets the thread address assignment rules.
     * @param r The rules to use.
     */
    public void setRules(ThreadAddressAssignmentRules r) {
        this.driverRules = r;
    }
    
    /**
     * Sets the RAM allotted to each application thread on a node.
     * @param megabytes 8 minimum, in MB.
     */
    public void setThreadRAM(int megabytes) {
        this.threadRAM = Math.max(MINIMUM_AMOUNT_RAM, megabytes);
    }

    /**
     * Shallow copy construction.
     */
    @Override
    public ApplicationSettings clone() {
        // The copy starts from the no-argument constructor, which performs its own local host
        // lookup. Every copied field then overwrites those defaults.
        ApplicationSettings a;
        a = new ApplicationSettings();
        a.setClientID(this.getClientID());
        a.setRules(this.getRules());
        // This also refreshes the copy's cached hash, so the copy equals the source.
        a.setApplicationName(this.getApplicationName());
        a.setRelativeClasspath(this.getRelativeClasspath());
        a.setAbsoluteClasspath(this.getAbsoluteClasspath());
        a.setThreadRAM(this.getThreadRAM());
        a.setDriverRAM(this.getDriverRAM());
        a.setDriverApplicationPort(this.getDriverApplicationPort());
        a.setDriverManagementPort(this.getDriverManagementPort());
        // This replaces the addresses from the constructor's lookup. The array is shared with the
        // source, not copied.
        a.setDriverHostAddresses(this.getDriverHostAddresses());
        a.setNodeToNodeCommunicationEnabled(this.isNodeToNodeCommunicationEnabled());
        a.setDriverVMArgs(this.getDriverVMArgs());
        a.setNodeVMArgs(this.getNodeVMArgs());
        a.setMaximumThreadsPerNode(this.getMaximumThreadsPerNode());
        a.setRequiredOperatingSystems(this.getRequiredOperatingSystems());
        a.setResourceAllocationMode(this.getResourceAllocationMode());
        a.setDedicatedHosts(this.getDedicatedHosts());
        a.setNodeOutputLoggingEnabled(this.isNodeOutputLoggingEnabled());
        a.setMaximumThreadQueueSize(this.getMaximumThreadQueueSize());
        a.setMinimumThreadQueueSize(this.getMinimumThreadQueueSize());
        a.setBaselineNodeRAM(this.getBaselineNodeRAM());
        a.setApplicationSocketBufferSize(this.getApplicationSocketBufferSize());
        a.setNodeInitialHeapPercentage(this.getNodeInitialHeapPercentage());
        // The getter returns the effective value, so a source in DEDICATED mode gives the copy
        // false even when its stored flag is true.
        a.setIdleRebalanceEnabled(this.isIdleRebalanceEnabled());
        a.setIdleRebalanceTimeout(this.getIdleRebalanceTimeout());
        // Assigned directly rather than through setHostThreadLimits, so the values are not parsed
        // again and the map is shared with the source.
        a.hostThreadLimits = this.hostThreadLimits;
        return a;
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality depends only on the application name, which matches hashCode. Two settings with
        // the same name but different RAM or hosts are equal.
        if(o != null && o instanceof ApplicationSettings) {
            ApplicationSettings a = (ApplicationSettings) o;
            return (""+this.appName).equals(a.appName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Covers a deserialized instance, whose transient cache is null.
        if(hashCode==null) {
            hashCode = this.appName.hashCode();
        }
        return hashCode;
    }
}
