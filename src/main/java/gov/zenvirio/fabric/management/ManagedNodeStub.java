package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.application.ManagedTaskExecutionService;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.logging.Searchable;
import gov.zenvirio.fabric.state.NodeState;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * {@link ManagedNodeStub} serves as an interface for controlling and retrieving data
 * from a {@link gov.zenvirio.fabric.application.node.NodeVirtualMachineThread}
 */
public interface ManagedNodeStub extends RemoteVirtualMachine, ManagedTaskExecutionService, Searchable
{
    /**
     * Get the {@link NodeID} that this node was assigned, from the {@link NodeManager}
     *
     * @return this node's ID
     * @throws IOException
     */
    public NodeID getFabricComponentID() throws IOException;
    
    /**
     * Get the state of this node.  This state will change depending on what the node is doing.
     *
     * @param since retrieve the state changes since the given {@link System#currentTimeMillis()}
     * @return the state of the node
     * @throws IOException
     */
    public NodeState getNodeState(long since) throws IOException;

    /**
     * Gets the {@link InetSocketAddress} of this node which the driver uses as its primary network connection.
     *
     * @return the {@link InetSocketAddress} of the node's hostname/port
     * @throws IOException
     */
    public InetSocketAddress getNodeHostAddress() throws IOException;

}
