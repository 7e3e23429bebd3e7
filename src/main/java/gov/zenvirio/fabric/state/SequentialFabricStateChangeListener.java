/*
 * Extends FabricStateChangeListener with separate callbacks for servers, hosts, clients and nodes
 * that connect, update or disconnect.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.ServerID;

import java.util.Map;

public
interface SequentialFabricStateChangeListener extends FabricStateChangeListener {

    /**
     * Servers are reported one at a time with ID and state, while the other kinds arrive in
     * batches as maps keyed by ID.
     */
    void serverConnected(ServerID id, ServerState server);

    void serverUpdated(ServerID id, ServerState server);

    void serverDisconnected(ServerID id, ServerState server);

    void hostsConnected(Map<HostID, HostState> hosts);

    void hostsUpdated(Map<HostID, HostState> hosts);

    void hostsDisconnected(Map<HostID, HostState> hosts);

    void clientsConnected(Map<ClientID, ClientState> clients);

    void clientsUpdated(Map<ClientID, ClientState> clients);

    void clientsDisconnected(Map<ClientID, ClientState> clients);

    void nodesConnected(Map<NodeID, NodeState> nodes);

    void nodesUpdated(Map<NodeID, NodeState> nodes);

    void nodesDisconnected(Map<NodeID, NodeState> nodes);

}
