package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.node.Node;

/**
 * This callback interface is used for notification of node add and removal events.
 *
 */
public interface NodeStatusListener
{
    /**
     * Called when a node has been added.
     */
    void nodeAdded(Node n);
    
    /**
     * Called when a node has been removed.
     */
    void nodeRemoved(Node n);
}
