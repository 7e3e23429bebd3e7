package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.application.node.NodeMetadata;

import java.io.IOException;

/**
 * NodeErrorListener defines the interface for receiving notifications regarding node status.
 */
public interface NodeErrorListener
{
    /**
     * Called when one of the registered nodes has failed.
     *
     *
     * @param stoppedNode The metadata of the node that has experienced a problem.
     */
    public void nodeFailed(NodeMetadata stoppedNode) throws IOException;

    /**
     * Called when a node has had a problem, but was restarted by the {@link ProcessKeeper}
     *
     * @param orphanedNode
     * @param newNode
     */
    public void nodeRestarted( NodeMetadata orphanedNode, NodeMetadata newNode ) throws IOException;
}
