/*
 * Turns each full FabricState snapshot into a diff against the previous one and reports it to the
 * registered sequential listeners. It first computes one aggregate physical memory state per
 * address and attaches it to the server, host and client states. It then fires connected, updated
 * and disconnected events in a fixed order: server, hosts, nodes, clients, a vanished server last,
 * and finally the general fabricStateChanged. The current* fields hold the previous snapshot's
 * objects and are replaced as each pass runs. Every entry point holds the instance lock, so one
 * snapshot is processed at a time.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.HostID;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Normally, {@link FabricStateChangeListener}s are notified about changes as their object is
 * processed by the {@code Client}. {@code FabricStateChangeSequentializer}s are used
 * to link the information in multiple {@code FabricState} instances together, simplifying
 * processing when a user is concerned with the difference between two events.
 *
 * Connect this instance as you would a FabricStateChangeListener.
 */
public class FabricStateChangeSequentializer implements FabricStateChangeListener {
    private static final Logger logger=Loggers.getLogger(FabricStateChangeSequentializer.class);

    /**
     * Listeners are notified in the order they were added; the list is guarded by this instance's
     * lock.
     */
    private LinkedList<SequentialFabricStateChangeListener> listeners;
    /**
     * Volatile so getCurrentState, which takes no lock, sees the last fully processed snapshot.
     */
    private volatile FabricState currentState;
    /**
     * Components from the previous snapshot, keyed by ID; each call diffs the new snapshot against
     * these maps and then updates them.
     */
    private ServerState currentServerState;
    private HashMap<HostID, HostState> currentHostState;
    private HashMap<ClientID, ClientState> currentClientState;
    /**
     * Nodes of all tracked hosts, flattened into one map by NodeID.
     */
    private HashMap<NodeID, NodeState> currentNodeState;

    public FabricStateChangeSequentializer() {
        listeners=new LinkedList<>();
        currentState=null;
        currentServerState=null;
        currentHostState=new HashMap<>();
        currentClientState=new HashMap<>();
        currentNodeState=new HashMap<>();
    }

    private synchronized void fireServerConnected(ServerState state) {
        // Each fire method holds the instance lock while calling every listener in turn; the lock
        // is reentrant, so fabricStateChanged can call these while holding it.
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.serverConnected(state.getServerID(), state);
        }
    }

    private synchronized void fireServerUpdated(ServerState state) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.serverUpdated(state.getServerID(), state);
        }
    }

    private synchronized void fireServerDisconnected(ServerState state) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.serverDisconnected(state.getServerID(), state);
        }
    }

    private synchronized void fireHostsConnected(Map<HostID, HostState> hosts) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.hostsConnected(hosts);
        }
    }

    private synchronized void fireHostsUpdated(Map<HostID, HostState> hosts) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.hostsUpdated(hosts);
        }
    }

    private synchronized void fireHostsDisconnected(Map<HostID, HostState> hosts) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.hostsDisconnected(hosts);
        }
    }

    private synchronized void fireClientsConnected(Map<ClientID, ClientState> clients) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.clientsConnected(clients);
        }
    }

    private synchronized void fireClientsUpdated(Map<ClientID, ClientState> clients) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.clientsUpdated(clients);
        }
    }

    private synchronized void fireClientsDisconnected(Map<ClientID, ClientState> clients) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.clientsDisconnected(clients);
        }
    }

    private synchronized void fireNodesDisconnected(Map<NodeID, NodeState> nodes) {
        for (SequentialFabricStateChangeListener listener : listeners) {
            listener.nodesDisconnected(nodes);
        }
    }

    private synchronized void fireNodesConnected(Map<NodeID, NodeState> nodes) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.nodesConnected(nodes);
        }
    }

    private synchronized void fireNodesUpdated(Map<NodeID, NodeState> nodes) {
        for(SequentialFabricStateChangeListener listener : listeners) {
            listener.nodesUpdated(nodes);
        }
    }

    private synchronized void fireFabricStateChanged(FabricState state) {
        // Also locks the list itself while the general event goes out.
        synchronized (listeners) {
            for(SequentialFabricStateChangeListener listener : listeners) {
                try {
                    // An IOException from one listener is dropped, so the remaining listeners are
                    // still called.
                    listener.fabricStateChanged(state);
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Adds a listener to this instance. The listener will not receive events about
     * previous changes.
     * @param sfsl listener to process data
     */
    public synchronized void addSequentialFabricStateListener(SequentialFabricStateChangeListener sfsl) {
        // A listener added twice is notified twice per event.
        listeners.addLast(sfsl);
    }

    /**
     * Returns the previous {@code FabricState} reported by this instance, if one has been reported. If
     * not the instance has not yet processed a fabricStateChanged() event, or is currently processing
     * one.
     * @return the most recently processed {@code FabricState}. The object is not a deep copy, and may
     * be referenced in one or more listeners.
     */
    public FabricState getCurrentState() {
        // During processing this is still the previous snapshot, since it is assigned only after
        // every event has fired.
        return currentState;
    }

    /**
     * Removes the listener from this instance.
     * @param sfsl the listener to remove
     */
    public synchronized void removeSequentialFabricStateListener(SequentialFabricStateChangeListener sfsl) {
        // Removes one occurrence of the listener.
        listeners.remove(sfsl);
    }

    @Override
    public synchronized void fabricStateChanged(FabricState state) {
        // A null snapshot is treated as empty, so every tracked component is reported as
        // disconnected.
        if(state==null) {
            state=FabricState.empty();
        }

        //calculate complete memory
        HashMap<InetAddress, PhysicalMemoryState> memory=new HashMap<>();
        // One aggregate per distinct address; components on the same machine reuse the entry
        // computed first.
        for(FabricComponentID component : state.getAllFabricComponentIDs()) {
            // A component without an address is logged and left out of the memory map.
            if(component==null || component.getAddress() == null) {
                logger.warn(
                        "inconsistent state encountered for component \"{}\"",
                        component);
                continue;
            }

            InetAddress address = component.getAddress().getAddress();
            if(memory.containsKey(address))
                continue;

            PhysicalMemoryState memoryState=state.getAggregatePhysicalMemoryState(address);
            memory.put(address, memoryState);

        }

        //process server updates first
        ServerState server=state.getServerState();
        ServerState disconnected=null;
        HashMap<NodeID, NodeState> nodeState=new HashMap<>();
        // The server state receives its machine's aggregate memory before listeners see it.
        if(server!=null) {
            PhysicalMemoryState serverMemory =
                        memory.get(server.getServerID().getAddress().getAddress());
            if(serverMemory!=null)
                server.setPhysicalMemoryState(serverMemory);

            // Connected when no server was tracked before, updated otherwise.
            if(currentServerState == null) {
                fireServerConnected(server);
            } else {
                fireServerUpdated(server);
            }
        } else if(currentServerState!=null) {
            // A vanished server is held back and reported only after hosts, nodes and clients.
            disconnected=currentServerState;
        }
        currentServerState=server;

        //process host updates after
        HashMap<NodeID, NodeState> remNodes=new HashMap<>();
        HashMap<HostID, HostState> remHosts=new HashMap<>();
        HashMap<HostID, HostState> updateHosts=new HashMap<>();
        // getHostState returns a copy, so removing matched entries leaves the snapshot intact;
        // whatever remains after the loop is a newly connected host.
        HashMap<HostID, HostState> hostState=state.getHostState();
        for(HostID id : new LinkedList<>(currentHostState.keySet())) {
            HostState host=hostState.remove(id);
            if(host==null) {
                //host disconnected
                host=currentHostState.remove(id);
                HashMap<NodeID,NodeState> hostNodes=host.getNodeState();
                remNodes.putAll(hostNodes);
                // Nodes of a vanished host are reported along with it and dropped from the tracked
                // nodes, so the node pass below does not report them again.
                currentNodeState.keySet().removeAll(hostNodes.keySet());
                remHosts.put(id, host);
            } else {
                //host updated
                PhysicalMemoryState hostMemory =
                        memory.get(host.getHostID().getAddress().getAddress());
                if(hostMemory!=null)
                    host.setPhysicalMemoryState(hostMemory);

                currentHostState.put(id, host);
                updateHosts.put(id, host);
                // Collects the nodes of every present host for the node pass.
                nodeState.putAll(host.getNodeState());
            }
        }
        // Host-level events fire in this order: node disconnects, host disconnects, host updates,
        // then host connects.
        if(!remNodes.isEmpty())
            fireNodesDisconnected(remNodes);
        if(!remHosts.isEmpty())
            fireHostsDisconnected(remHosts);
        if(!updateHosts.isEmpty())
            fireHostsUpdated(updateHosts);

        if(!hostState.isEmpty()) {
            for(HostID id : hostState.keySet()) {
                HostState host = hostState.get(id);

                PhysicalMemoryState hostMemory =
                        memory.get(host.getHostID().getAddress().getAddress());
                if(hostMemory!=null)
                    host.setPhysicalMemoryState(hostMemory);

                currentHostState.put(id, host);
                nodeState.putAll(host.getNodeState());
            }

            // Only the hosts left over from the diff, that is the new ones, are reported as
            // connected.
            fireHostsConnected(hostState);
        }

        //process node updates after
        remNodes.clear();
        HashMap<NodeID, NodeState> updateNodes=new HashMap<>();
        for(NodeID id : new LinkedList<>(currentNodeState.keySet())) {
            // nodeState holds the nodes of present hosts; a tracked node missing from it left
            // while its host stayed, and entries left after the loop are new nodes.
            NodeState node=nodeState.remove(id);
            if(node==null) {
                //node disconnected
                node=currentNodeState.remove(id);
                remNodes.put(id, node);
            } else {
                //node updated
                currentNodeState.put(id, node);
                updateNodes.put(id, node);
            }
        }
        if(!remNodes.isEmpty())
            fireNodesDisconnected(remNodes);
        if(!updateNodes.isEmpty())
            fireNodesUpdated(updateNodes);

        if(!nodeState.isEmpty()) {
            currentNodeState.putAll(nodeState);
            fireNodesConnected(nodeState);
        }

        //process client updates last
        HashMap<ClientID, ClientState> clientState=state.getClientState();
        HashMap<ClientID, ClientState> remClients=new HashMap<>();
        HashMap<ClientID, ClientState> updateClients=new HashMap<>();
        for(ClientID clientId : new LinkedList<>(currentClientState.keySet())) {
            ClientState client=clientState.remove(clientId);
            if(client==null) {
                //client disconnected
                client=currentClientState.remove(clientId);
                remClients.put(clientId, client);
            } else {
                //client updated
                PhysicalMemoryState clientMemory =
                        memory.get(client.getClientID().getAddress().getAddress());
                if(clientMemory!=null)
                    client.setPhysicalMemoryState(clientMemory);

                currentClientState.put(clientId, client);
                updateClients.put(clientId, client);
            }
        }
        if(!remClients.isEmpty())
            fireClientsDisconnected(remClients);
        if(!updateClients.isEmpty())
            fireClientsUpdated(updateClients);

        if(!clientState.isEmpty()) {
            for(ClientID id : clientState.keySet()) {
                ClientState client=clientState.get(id);

                PhysicalMemoryState clientMemory =
                        memory.get(client.getClientID().getAddress().getAddress());
                if(clientMemory!=null)
                    client.setPhysicalMemoryState(clientMemory);

                currentClientState.put(id, client);
            }

            fireClientsConnected(clientState);
        }

        // A server disconnect fires after all other component events.
        if(disconnected != null) {
            fireServerDisconnected(disconnected);
        }

        //finally fire general notification
        fireFabricStateChanged(state);
        currentState=state;
    }
}
