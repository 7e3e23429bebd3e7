/*
 * Node identifier built from a socket address; every NodeID passes the same static IDCounter to
 * FabricComponentID.
 */
package gov.zenvirio.fabric.application.node;

import gov.zenvirio.fabric.application.FabricComponentID;

import java.net.InetSocketAddress;

public final class NodeID extends FabricComponentID {
    private static final IDCounter counter = new IDCounter();
    private static final long serialVersionUID = 1L;

    public NodeID(InetSocketAddress addr) {
        super(addr, counter);
    }
}
