/*
 * Holds one snapshot of the fabric: an optional server state, plus maps of client states and host
 * states, where each host carries its own node states. Query methods walk these maps to answer ID
 * lookups, per-address memory totals and per-application thread and heap figures.
 * aggregateNodeState builds a copy in which all nodes of one application on a host are merged into
 * one. The transient fields are not serialized; setTransientFields followed by
 * populateTransientFields rebuilds them, and clone runs both so a copy can be queried at once.
 * removeIdleClients and retainApplications change the maps and client states in place.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.client.Client;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.ServerID;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A snapshot representation of the distributed framework.
 */
public class FabricState implements State {
    /**
     * Shared instance handed out by empty(), with no server and empty client and host maps.
     */
    private static final FabricState EMPTY=new FabricState(null, new HashMap<>(), new HashMap<>());
    private static final long serialVersionUID = 1L;
    /**
     * Not serialized; populateTransientFields passes it to the server state, and clone carries it
     * over to the copy.
     */
    private transient ServerID serverAddress;
    private ServerState serverState;
    private HashMap<ClientID, ClientState> clientState;
    private HashMap<HostID, HostState> hostState;
    /**
     * Index from application name to the client running it, built by setTransientFields from
     * clients whose name is non-null. If two clients carry the same name, the one met last in
     * iteration wins. It is null until setTransientFields runs, including right after construction
     * and after deserialization.
     */
    private transient HashMap<String, ClientID> appsToClients;
    /**
     * True once node states have been merged per application, so aggregateNodeState skips a second
     * merge; clone copies the flag.
     */
    private transient boolean aggregate;

    /**
     * Constructs a new {@code FabricState}.
     * @param server the state of the distributed server component
     * @param clients information about the clients connected to the server
     * @param agents a map of data to the agents connected to the server
     */
    public FabricState(ServerState server, HashMap<ClientID, ClientState> clients, HashMap<HostID, HostState> agents) {
        this.serverState = server;
        this.clientState = clients;
        this.hostState = agents;

        // A newly built snapshot always starts with per-node detail, not merged.
        aggregate=false;
    }

    /**
     * Returns an aggregate view of the nodes in the distributed framework.
     */
    public FabricState aggregateNodeState() {
        // Works on a deep copy, so this instance keeps its per-node entries.
        FabricState fs = clone();
        // An already merged snapshot comes back as its unchanged copy.
        if(fs.aggregate) {
            return fs;
        }
        fs.aggregate=true;

        // getHostState returns a new map, but its HostState values are the clone's own, so the
        // changes below land in fs.
        HashMap<HostID, HostState> hostState = fs.getHostState();
        for(HostID id : hostState.keySet()) {
            HostState hs = hostState.get(id);
            HashMap<NodeID, NodeState> nodeState = hs.getNodeState();

            // One accumulator per application name on this host. Example: nodes n1 and n2 both
            // running "A", with 100 and 50 bytes of heap free, end as a single "A" entry with
            // heapFree 150 and numNodes 2.
            HashMap<String, AggregateNodeState> map = new HashMap<>();
            for(NodeID nID : nodeState.keySet()) {
                NodeState ns = nodeState.get(nID);
                AggregateNodeState agg = map.get(ns.getApplicationName());
                if(agg == null) {
                    // The accumulator keeps the NodeID of the first node met for the application,
                    // and that ID becomes the key of the merged node; HashMap order decides which
                    // node is first.
                    agg=new AggregateNodeState(nID);
                    map.put(ns.getApplicationName(), agg);
                }
                // The merged node counts as dedicated if any of its nodes is; heap figures and
                // remote class counts are summed.
                agg.dedicated|=ns.isDedicated();
                agg.heapFree+=ns.getHeapSpaceState().getHeapSpaceFree();
                agg.heapTotal+=ns.getHeapSpaceState().getHeapSpaceTotal();
                agg.heapMax+=ns.getHeapSpaceState().getHeapSpaceMaximum();
                agg.remoteClassesLoaded+=ns.getRemoteClassLoadCount();
                // The earliest start time wins; startDate begins at Long.MAX_VALUE, so the first
                // node's value always replaces it.
                agg.startDate=Math.min(agg.startDate, ns.runningSince());
                agg.numNodes++;
                for(ThreadAddress tAddr : ns.getThreadState().keySet()) {
                    ThreadState ts = ns.getThreadState().get(tAddr);
                    // The thread is cloned first, so setTransientFields re-points the copy, not
                    // the ThreadState held by ns, at the merged node's address.
                    ThreadState nts = ts.clone();
                    nts.setTransientFields(ns.getApplicationName(), agg.nodeAddress,
                            tAddr, ts.runningSince());
                    // Threads from all merged nodes share one map; a ThreadAddress seen twice
                    // keeps the thread put last.
                    agg.threads.put(tAddr, nts);
                }
            }

            // The per-node entries are dropped and replaced by one merged entry per application.
            nodeState.clear();
            for(String app : map.keySet()) {
                AggregateNodeState agg = map.get(app);
                // The fifth argument is true only when more than one node was merged into this
                // entry.
                NodeState ns = new NodeState(new HeapSpaceState(agg.heapMax, agg.heapTotal, agg.heapFree),
                        agg.threads, agg.remoteClassesLoaded, agg.dedicated,
                        agg.numNodes > 1, agg.startDate);
                ns.setApplicationName(app);
                // The merged node is linked to its key and host before its derived fields are
                // populated.
                ns.setTransientFields(agg.nodeAddress, id);
                ns.populateTransientFields();
                nodeState.put(agg.nodeAddress, ns);
            }

            // Stores the rebuilt map back on the host.
            hs.setNodeState(nodeState);
        }

        return fs;
    }

    /**
     * Determines if this instance contains an entry for the given FabricComponentID. A component is
     * a server, client, host or node.
     *
     * @param id the FabricComponent to search this instance for
     * @return true if an entry is found for id
     */
    public boolean containsFabricComponentID(FabricComponentID id) {
        // A null ID never matches.
        if(id == null) {
            return false;
        }

        // The ID is compared with the server ID and looked up as a client or host key; node IDs
        // are checked in the loop below.
        if( (serverState != null && id.equals(serverState.getServerID())) ||
                (clientState != null && clientState.containsKey(id)) ||
                (hostState != null && hostState.containsKey(id))) {
            return true;
        }

        // Node IDs are kept inside each host, so a node match needs a scan of every host.
        for(HostID h : hostState.keySet()) {
            HostState state = hostState.get(h);
            if(state.getNodeState().containsKey(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if this instance contains an entry for the given application, or other distributed
     * owner.
     *
     * @param appName the name of the application
     * @return true if an entry is found
     */
    public boolean containsApplication(String appName) {
        // Only client states are consulted, so a name found only among a host's nodes gives false.
        for(ClientState cs : clientState.values()) {
            if(appName.equals(cs.getApplicationName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns aggregate physical memory state for the given address.
     */
    public PhysicalMemoryState getAggregatePhysicalMemoryState(InetAddress address) {
        // total keeps the largest size reported and free the smallest, starting from 0 and
        // Long.MAX_VALUE; if nothing sits at the address they keep those starting values. Example:
        // a client and a host on one machine reporting 16 and 16 GB total, 6 and 4 GB free, give
        // total 16 and free 4.
        long total=0, free=Long.MAX_VALUE;

        // Collects the heap state of every JVM found at the address for
        // PhysicalMemoryState.aggregate.
        LinkedList<HeapSpaceState> heap = new LinkedList<>();
        // A matching server adds its own heap plus the heap of each driver it tracks.
        if (serverState != null &&
                address.equals(serverState.getServerID().getAddress().getAddress())){
            PhysicalMemoryState memoryState = serverState.getServerMemoryState();
            total = Math.max(total, memoryState.getPhysicalMemoryTotal());
            free = Math.min(free, memoryState.getPhysicalMemoryFree());
            heap.addLast(memoryState.getHeapSpaceState());
            HashMap<String, DriverState> map = serverState.getDriverState();
            if(map!=null) {
                for (DriverState ds : map.values()) {
                    heap.addLast(ds.getHeapSpaceState());
                }
            }
        }
        for (ClientID id : clientState.keySet()) {
            if (address.equals(id.getAddress().getAddress())) {
                ClientState state = clientState.get(id);
                PhysicalMemoryState memoryState = state.getPhysicalMemoryState();
                total = Math.max(total, memoryState.getPhysicalMemoryTotal());
                free = Math.min(free, memoryState.getPhysicalMemoryFree());
                heap.addLast(memoryState.getHeapSpaceState());
            }
        }
        for (HostID id : hostState.keySet()) {
            if (address.equals(id.getAddress().getAddress())) {
                HostState state = hostState.get(id);
                PhysicalMemoryState memoryState = state.getPhysicalMemoryState();
                total = Math.max(total, memoryState.getPhysicalMemoryTotal());
                free = Math.min(free, memoryState.getPhysicalMemoryFree());
                heap.addLast(memoryState.getHeapSpaceState());
                // A host also adds the per-application memory usage it reports.
                heap.addAll(state.getApplicationMemoryUsage());
            }
        }

        return PhysicalMemoryState.aggregate(total, free, heap);
    }

    /**
     * Returns a map of application names to a flag that is true when the application's
     * {@code DriverState} in {@link ServerState} has one or more queued or in-flight tasks.
     */
    public Map<String, Boolean> getApplicationIdleState() {
        // TreeMap keeps the result sorted by application name; with no server the map stays empty.
        Map<String, Boolean> map = new TreeMap<>();

        ServerState server = getServerState();
        if(server!=null) {
            Map<String, DriverState> drivers = server.getDriverState();

            for(String driver : drivers.keySet()) {
                DriverState state = drivers.get(driver);
                // Example: 0 queued and 2 in flight maps to true; 0 and 0 maps to false.
                map.put(driver, state.getTasksQueued() > 0 || state.getTasksInFlight() > 0);
            }
        }

        return map;
    }

    /**
     * Returns the set of application names known to this {@code FabricState} instance.
     */
    public TreeSet<String> getApplicationNames() {
        // Only client names are gathered, sorted and without duplicates; clients with a null name
        // are skipped.
        TreeSet<String> names = new TreeSet<>();
        for (ClientState cs : clientState.values()) {
            String appName = cs.getApplicationName();
            if (appName != null) {
                names.add(appName);
            }
        }

        return names;
    }

    public HashMap<ClientID, ClientState> getClientState() {
        // A copy of the map, so adding or removing entries does not touch this snapshot; the
        // ClientState values are the same objects.
        return new HashMap<>(clientState);
    }

    public ClientState getClientState(Client client) {
        try {
            // An IOException while reading the client's ID gives null, the same as an unknown
            // client.
            return clientState.get(client.getClientID());
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * Returns client data, for the client associated with the given application,
     * if it is known to this {@code FabricState}.
     * @param appName name of the application
     */
    public ClientState getClientState(String appName) {
        // The index is transient, so it is rebuilt here on first use after construction or
        // deserialization.
        if (appsToClients == null) {
            setTransientFields(serverAddress);
            populateTransientFields();
        }
        ClientID id = appsToClients.get(appName);
        // Null when no client carries that application name.
        if (id == null) {
            return null;
        } else {
            return clientState.get(id);
        }
    }

    public HashMap<HostID, HostState> getHostState() {
        // A copy of the map; the HostState values are the same objects held by this snapshot.
        return new HashMap<>(hostState);
    }

    public HostState getHostState(Host host) {
        try {
            // An IOException while reading the host ID gives null, the same as an unknown host.
            return hostState.get(host.getHostID());
        } catch (IOException e) {
            return null;
        }
    }

    public List<FabricComponentID> getAllFabricComponentIDs() {
        // Only server, client and host IDs are listed; node IDs are not included.
        LinkedList<FabricComponentID> components = new LinkedList<>();

        if(serverState != null) {
            components.add(serverState.getServerID());
        }
        if(clientState != null) {
            components.addAll(clientState.keySet());
        }
        if(hostState != null) {
            components.addAll(hostState.keySet());
        }

        return components;
    }

    public ServerState getServerState() {
        return serverState;
    }

    /**
     * Returns the number of threads allocated to the given application.
     */
    public int getThreadCount(String appName) {
        int sum = 0;

        // Sums each host's count for the application; with no hosts the result is 0.
        for(HostState hs : new LinkedList<>(hostState.values())) {
            sum += hs.getThreadCount(appName);
        }

        return sum;
    }

    /**
     * Determines the average thread utilization for all nodes within the given
     * application.
     * @param appName the name of an application
     */
    public double getThreadUtilization(String appName) {
        // The average is weighted by thread count. Example: one node with 4 threads at 0.5 and one
        // with 12 threads at 1.0 give (2 + 12) / 16 = 0.875.
        int threads = 0;
        double utilization = 0;

        if(appName == null) {
            return 0;
        }

        for(HostState hs : new LinkedList<>(hostState.values())) {
            for(NodeState ns : new LinkedList<>(hs.getNodeState().values())) {
                if(appName.equals(ns.getApplicationName())) {
                    threads += ns.getThreadCount();
                    utilization+=ns.getThreadCount() * ns.getThreadUtilization();
                }
            }
        }

        // With no matching threads, or a NaN from any node, the result is 0 instead of a division.
        if(threads < 1 || Double.isNaN(utilization)) {
            return 0;
        } else {
            return utilization/threads;
        }
    }

    /**
     * Returns the largest per-node average heap space (in bytes) per thread among the
     * nodes running the given application.
     * @param appName the name of the application
     */
    public long getMaxAverageThreadHeapUsage(String appName) {
        // A null name gives Long.MIN_VALUE, while a name that no node with threads runs gives 0.
        if(appName == null) {
            return Long.MIN_VALUE;
        }

        long max=0;
        for(HostState hs : new LinkedList<>(hostState.values())) {
            for(NodeState ns : new LinkedList<>(hs.getNodeState().values())) {
                if(appName.equals(ns.getApplicationName())) {
                    int threads = ns.getThreadCount();
                    // Nodes with no threads are skipped, so the division below never divides by
                    // zero.
                    if(threads < 1) {
                        continue;
                    }
                    long totalHeap = ns.getHeapSpaceState().getHeapSpaceUsed();
                    // Integer division per node, then the maximum over nodes. Example: 800 bytes
                    // over 4 threads is 200 and 900 over 3 is 300, so 300 is returned.
                    max=Math.max(max, totalHeap / threads);
                }
            }
        }

        return max;
    }

    /**
     * Returns a list of {@code HostID}s that correspond to the given address.
     *
     * @param addrs a collection of {@code InetAddress}s to search for
     * @return the matching {@code HostID}s
     */
    public List<HostID> lookupHostByAddress(InetAddress... addrs) {
        LinkedList<HostID> ids = new LinkedList<>();

        // A host is added once per matching argument, so a repeated address yields repeated IDs;
        // no arguments give an empty list.
        for(HostID id : hostState.keySet()) {
            for(InetAddress addr : addrs) {
                if(addr.equals(id.getAddress().getAddress())) {
                    ids.addLast(id);
                }
            }
        }

        return ids;
    }

    public void removeIdleClients() {
        // Loops over a copy of the keys, so entries can be removed from clientState during the
        // loop.
        for(ClientID id : new LinkedList<>(clientState.keySet())) {
            // Clients whose application name is null, as retainApplications leaves them, are
            // removed.
            if (clientState.get(id).getApplicationName() == null) {
                clientState.remove(id);
            }
        }
    }

    /**
     * Sets the application name of each client that doesn't match one of the given
     * applications to null, and retains the given applications on each host.
     * @param applications application names to retain the value of
     */
    public void retainApplications(Collection<String> applications) {
        // A null collection retains nothing, so every client name is cleared.
        if(applications == null) {
            applications=new LinkedList<>();
        }

        for(ClientState cs : clientState.values()) {
            if(!applications.contains(cs.getApplicationName())) {
                cs.setApplicationName(null);
            }
        }

        for(HostID id : new LinkedList<>(hostState.keySet())) {
            HostState hs = hostState.get(id);

            // Each host applies the same list to its own application data.
            hs.retainApplications(applications);

        }
    }

    public void setTransientFields(ServerID id) {
        // Rebuilds the name-to-client index from scratch, so names of departed clients are
        // dropped.
        serverAddress=id;
        appsToClients = new HashMap<>();
        for (ClientID c : clientState.keySet()) {
            ClientState state = clientState.get(c);
            if (state.getApplicationName() != null) {
                appsToClients.put(state.getApplicationName(), c);
            }
        }
    }

    @Override
    public FabricState clone() {
        // The server, each client and each host state get their own clone before the new
        // FabricState is built.
        ServerState serverCopy=null;
        HashMap<ClientID, ClientState> clientCopy=new HashMap<>();
        HashMap<HostID, HostState> hostCopy=new HashMap<>();

        if(serverState!=null)
            serverCopy=serverState.clone();
        for(ClientID id : clientState.keySet()) {
            clientCopy.put(id, clientState.get(id).clone());
        }
        for(HostID id : hostState.keySet()) {
            hostCopy.put(id, hostState.get(id).clone());
        }

        FabricState clone = new FabricState(serverCopy, clientCopy, hostCopy);
        // The cloned hosts are pointed at the new FabricState instead of this one.
        for(HostState state : clone.getHostState().values())
            state.setTransientFields(clone, state.getHostID());
        clone.aggregate=aggregate;

        // The copy's index and derived fields are rebuilt so it can be queried with no further
        // setup.
        clone.setTransientFields(serverAddress);
        clone.populateTransientFields();

        return clone;
    }

    @Override
    public void populateTransientFields() {
        // Clients and hosts are populated first, and the sum of host thread counts is then handed
        // to the server state, so the server must come last.
        int threadCount=0;
        if(clientState!=null) {
            for(ClientID id : clientState.keySet()) {
                ClientState c = clientState.get(id);
                c.setTransientFields(id);
                c.populateTransientFields();
            }
        }

        if(hostState != null) {
            for(HostID id : hostState.keySet()) {
                HostState h = hostState.get(id);
                h.setTransientFields(this, id);
                h.populateTransientFields();
                threadCount+=h.getThreadCount();
            }
        }

        if(serverState!=null) {
            serverState.setTransientFields(this, serverAddress, threadCount);
            serverState.populateTransientFields();
        }
    }

    @Override
    public long runningSince() {
        if(serverState == null) {
            // Long.MIN_VALUE marks a snapshot with no server.
            return Long.MIN_VALUE;
        }

        return serverState.runningSince();
    }

    @Override
    public String toString() {
        // Output is the default Object text followed by counts, e.g. "[1 server, 2 clients, 3
        // hosts]".
        StringBuilder sb=new StringBuilder(super.toString());

        int servers = 1;
        if(serverState == null) {
            servers=0;
        }

        sb.append("["+servers + " server, ");
        sb.append(clientState.size() + " clients, ");
        sb.append(hostState.size() + " hosts]");

        return sb.toString();
    }

    /**
     * Accumulator for one application's nodes on one host while aggregateNodeState merges them.
     */
    private static class AggregateNodeState {
        private final NodeID nodeAddress;
        private HashMap<ThreadAddress, ThreadState> threads;
        private long heapFree, heapTotal, heapMax, startDate;
        private int remoteClassesLoaded, numNodes;
        private boolean dedicated;

        private AggregateNodeState(NodeID id) {
            nodeAddress=id;
            threads = new HashMap<>();
            heapFree = heapTotal = heapMax = 0l;
            remoteClassesLoaded = 0;
            // Starts at Long.MAX_VALUE so the first Math.min takes the node's start time.
            startDate=Long.MAX_VALUE;
            dedicated = false;
            numNodes=0;
        }
    }

    public static FabricState empty() {
        // Every call returns this same shared instance, not a new object.
        return EMPTY;
    }
}
