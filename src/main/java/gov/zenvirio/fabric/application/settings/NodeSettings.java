/*
 * Holds the settings one node is launched with; ApplicationSettings.deriveNodeSettings builds them
 * from the application-wide values. Most fields are final and fixed by the constructor, which also
 * clamps the heap sizes. Only the startup wait time, the two flags and the preferred driver
 * address can change afterwards, and the address is worked out lazily by probing the driver
 * addresses. The object is Serializable, so any field added here also travels with it.
 */
package gov.zenvirio.fabric.application.settings;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.Network;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * <p>
 * A Serializable object intended to be passed from the driver node to the worker slave nodes.
 * </p>
 * <p>
 * Please do not add new fields without appropriate consideration to serialization.
 * </p>
 */
public class NodeSettings implements Serializable {
    
    private static final Logger logger = Loggers.getLogger(NodeSettings.class);
    
    private static final long serialVersionUID = 1L;
    
    private final ClientID clientID;
    private final String appName;
    private final String classpath;
    private final String absoluteClasspath;
    private final String[] nodeVMArgs;
    private final InetAddress[] driverHostAddresses;
    /**
     * Not set by the constructor, so it stays 0 until setStartupWaitTime is called.
     */
    private long startupWaitTime;
    
    private final int driverPort, numThreads, heapSpaceInit, heapSpaceMax, socketBufferSize;
    private boolean nodeToNodeCommunicationEnabled, outputLogEnabled;
    private boolean dedicated;
    
    /**
     * Cache for getPreferredDriverAddress; null means no address has been chosen yet.
     */
    private InetAddress preferredDriverAddress;
    
    public NodeSettings(String appName, String classpath, String absCP, String[] vmArgs, InetAddress[] dHosts, int dPort, int threads, int heapInit, int heapMax, int sBuf, boolean n2nCommEnabled, boolean o, boolean d, ClientID clientAddr) {
        this.driverHostAddresses = dHosts;
        this.driverPort = dPort;
        this.numThreads = threads;
        // The maximum heap is raised to at least 8. For example, deriveNodeSettings with 2
        // threads, 128 MB per thread and a baseline of 0 passes 256, which is kept.
        this.heapSpaceMax = Math.max(8, heapMax);
        // The initial heap is kept between 0 and the clamped maximum. An initial value of 300 with
        // a maximum of 256 becomes 256, and -5 becomes 0.
        this.heapSpaceInit = Math.max(0, Math.min(this.heapSpaceMax, heapInit));
        this.socketBufferSize = sBuf;
        this.appName = appName;
        this.classpath = classpath;
        this.absoluteClasspath = absCP;
        this.clientID = clientAddr;
        this.nodeToNodeCommunicationEnabled = n2nCommEnabled;
        this.outputLogEnabled = o;
        this.dedicated = d;
        this.nodeVMArgs = vmArgs;
        this.preferredDriverAddress = null;
    }
    
    public long getStartupWaitTime() {
        return startupWaitTime;
    }

    public ClientID getClientID() {
        return clientID;
    }
    
    public String getApplicationName() {
        return appName;
    }
    
    public String getRelativeClasspath() {
        return classpath;
    }

    /**
     * @return The absolute classpath, or null.
     */
    public String getAbsoluteClasspath() {
        return absoluteClasspath;
    }
    
    public InetAddress[] getDriverHostAddresses() {
        return this.driverHostAddresses;
    }
    
    public int getDriverPort() {
        return this.driverPort;
    }

    /**
     * Determine the first reachable driver IP address from the node. If none is reachable, the first address in the array is chosen.
     * The result is cached.
     */
    public InetAddress getPreferredDriverAddress() {
        // The address is looked up only while the cache is empty, so the network probe runs once
        // unless setPreferredDriverAddress puts null back.
        if(preferredDriverAddress == null) {
            // With a single address there is nothing to choose between, so the reachability probe
            // is skipped.
            if(this.driverHostAddresses.length == 1) {
                preferredDriverAddress = this.driverHostAddresses[0];
            } else {
                StringBuilder log = new StringBuilder("Testing connections to driver addresses: ");
                for(InetAddress a : this.driverHostAddresses) {
                    log.append(a.toString());
                    log.append(" ");
                }
                logger.debug(log.toString());
                // Network.getFirstReachableInetAddress is given 4000 along with the candidate
                // addresses; a null result means none of them answered.
                InetAddress a = Network.getFirstReachableInetAddress(4000, this.driverHostAddresses);
                if(a != null) {
                    this.preferredDriverAddress = a;
                } else {
                    // Falling back to the first address means the method still returns and caches
                    // a value when no address answers.
                    this.preferredDriverAddress = this.driverHostAddresses[0];
                }
            }
        }
        return this.preferredDriverAddress;
    }
    
    public int getThreadCount() {
        return numThreads;
    }

    /** Size of initial heap space on remote node's JVM. */
    public int getNodeHeapSpaceInitial() {
        return heapSpaceInit;
    }

    /** Maximum size of heap space on remote node's JVM. */
    public int getNodeHeapSpaceMax() {
        return heapSpaceMax;
    }

    public String[] getNodeVMArgs() {
        return this.nodeVMArgs;
    }
    
    public int getApplicationSocketBufferSize() {
        return socketBufferSize;
    }
    
    public boolean isDedicated() {
        return dedicated;
    }
    
    public boolean isNodeToNodeCommunicationEnabled() {
        return this.nodeToNodeCommunicationEnabled;
    }
    
    public boolean isNodeOutputLoggingEnabled() {
        return this.outputLogEnabled;
    }
    
    /*
     * Mutators
     */
    
    public void setStartupWaitTime(long time) {
        this.startupWaitTime = time;
    }

    /**
     * Replaces the cached choice. Passing null makes the next getPreferredDriverAddress call probe
     * the addresses again.
     */
    public void setPreferredDriverAddress(InetAddress a) {
        preferredDriverAddress = a;
    }
    
    @Override
    public NodeSettings clone() {
        // The heap values passed here already meet the constructor's clamps, so they come through
        // unchanged. The startup wait time and the preferred driver address are not passed, so the
        // copy starts with 0 and null.
        return new NodeSettings(appName,
              classpath,
              absoluteClasspath,
              nodeVMArgs,
              driverHostAddresses,
              driverPort,
              numThreads,
              heapSpaceInit,
              heapSpaceMax,
              socketBufferSize,
              nodeToNodeCommunicationEnabled,
              outputLogEnabled,
              dedicated,
              clientID);
    }
}
