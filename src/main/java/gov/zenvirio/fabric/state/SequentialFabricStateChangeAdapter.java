/*
 * Implements every SequentialFabricStateChangeListener callback with an empty body, so a subclass
 * overrides only the events it cares about. Any callback a subclass leaves alone simply returns,
 * and none of them keeps state.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.ServerID;

import java.io.IOException;
import java.util.Map;

public abstract class SequentialFabricStateChangeAdapter implements SequentialFabricStateChangeListener {

    public
    SequentialFabricStateChangeAdapter() {
        // Stub
    }

    @Override
    public
    void fabricStateChanged(FabricState fabricState) throws IOException {
        // Stub
    }

    @Override
    public
    void serverConnected(ServerID id, ServerState server) {
        // Stub
    }

    @Override
    public
    void serverUpdated(ServerID id, ServerState server) {
        // Stub
    }

    @Override
    public
    void serverDisconnected(ServerID id, ServerState server) {
        // Stub
    }

    @Override
    public
    void hostsConnected(Map<HostID, HostState> hosts) {
        // Stub
    }

    @Override
    public
    void hostsUpdated(Map<HostID, HostState> hosts) {
        // Stub
    }

    @Override
    public
    void hostsDisconnected(Map<HostID, HostState> hosts) {
        // Stub
    }

    @Override
    public
    void clientsConnected(Map<ClientID, ClientState> clients) {
        // Stub
    }

    @Override
    public
    void clientsUpdated(Map<ClientID, ClientState> clients) {
        // Stub
    }

    @Override
    public
    void clientsDisconnected(Map<ClientID, ClientState> clients) {
        // Stub
    }

    @Override
    public
    void nodesConnected(Map<NodeID, NodeState> nodes) {
        // Stub
    }

    @Override
    public
    void nodesUpdated(Map<NodeID, NodeState> nodes) {
        // Stub
    }

    @Override
    public
    void nodesDisconnected(Map<NodeID, NodeState> nodes) {
        // Stub
    }

}
