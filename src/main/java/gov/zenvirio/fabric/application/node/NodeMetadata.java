/*
 * Immutable, serializable summary of a node: application, node ID, thread count, dedicated flag
 * and creation time. Equality uses the application and node ID, while hashing uses the node ID
 * alone, which stays consistent because equal objects share that ID.
 */
package gov.zenvirio.fabric.application.node;

import java.io.Serializable;
import java.net.InetAddress;

public class NodeMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int threadCount;
    private final String appName;
    private final NodeID nodeID;
    private final long creationTime;
    private final boolean dedicated;

    /**
     * Transient cache for toString, so it is null again after deserialization and is rebuilt on
     * first use.
     */
    private transient String string;

    public NodeMetadata(String app, Node n, boolean d){
        // Reads the ID and thread count from the live node once, so later changes to the node are
        // not reflected.
        this(app, n.getFabricComponentID(), n.getThreadCount(), d);
    }

    public NodeMetadata(String app, NodeID nodeAddr, int threads, boolean d){
        // Records when this metadata object was built, not when the node started.
        this.creationTime = System.currentTimeMillis();
        this.threadCount = threads;
        this.appName = app;
        this.nodeID = nodeAddr;
        this.dedicated = d;
        this.string = null;
    }

    public int getThreadCount(){
        return this.threadCount;
    }

    public String getApplicationName() {
        return this.appName;
    }

    public InetAddress getHostIP(){
        return nodeID.getAddress().getAddress();
    }

    public NodeID getNodeID(){
        return nodeID;
    }

    public long getCreationTime(){
        return creationTime;
    }

    public boolean isDedicated(){
        return dedicated;
    }

    @Override
    public String toString(){
        // Built only once, and the creation time is left out of the text.
        if (string == null){
            StringBuilder s = new StringBuilder(getClass().getCanonicalName());
            s.append("[threadCount=" + threadCount);
            s.append(",appName=" + appName +
                     ",host=" + nodeID +
                     ",dedicated=" + dedicated +
                     "]");

            string = s.toString();
        }
        return string;
    }

    @Override
    public int hashCode() {
        return nodeID.hashCode();
    }

    @Override
    public boolean equals(Object o) {

        // instanceof is false for null, so a null argument compares unequal here.
        if (! (o instanceof NodeMetadata)){
            return false;
        }

        NodeMetadata n = (NodeMetadata) o;
        return  appName.equals(n.appName) &&
                nodeID.equals(n.nodeID);
    }


}
