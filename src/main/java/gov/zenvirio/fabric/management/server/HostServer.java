package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.management.RemoteVirtualMachine;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.network.NetworkClassRepository;
import gov.zenvirio.fabric.state.State;

import java.io.IOException;

/**
 * Defines interface allowing {@link Host}s to connect to the server.
 */
public interface HostServer extends NetworkClassRepository, RemoteVirtualMachine {
    
    /**
     * Adds a {@link Host} component to the server.
     * @param host to add
     * @return success boolean
     * @throws IOException if rmi comms fail
     */
    public boolean addHost(Host host) throws IOException;
    
    /**
     * Sends the most recent state for a component in the management hierarchy.
     * @param id identifies the component.
     * @param state contains the state.
     * @throws IOException if rmi comms fail.
     */
    public void updateState(FabricComponentID id, State state) throws IOException;
    
    /**
     * Disconnects the host lifeline from the client this method is called from.
     * @param hostID identifies the host.
     * @throws IOException if rmi comms fail.
     */
    public void hostLifeline(HostID hostID) throws IOException;
    
    /**
     * When a node fails, the server is informed of the node
     * @param node to be marked as failed
     * @throws IOException if rmi comms fail
     */
    public void nodeFailed(NodeMetadata node) throws IOException;
    
    /**
     * Restarts a node which had previously failed but has come back to life.
     * @param oldNode the old metadata
     * @param newNode the new metadata
     * @throws IOException if rmi comms fail
     */
    public void nodeRestarted(NodeMetadata oldNode, NodeMetadata newNode) throws IOException;

}
