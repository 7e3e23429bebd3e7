/*
 * Records one server's physical memory snapshot and a DriverState per application name, plus a
 * transient server ID, thread count and parent fabric state. setTransientFields must run before
 * populateTransientFields, which asks the parent for each application's thread count and pushes
 * it, with the application name, into that application's DriverState.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.management.server.ServerID;

import java.util.HashMap;

public
class ServerState extends AbstractState {

    private static final long serialVersionUID = 1L;

    /* Managed Server State */
    private transient int threadCount = 0;
    private transient ServerID serverID;
    private transient FabricState parentFs;

    /* Physical Memory State */
    private PhysicalMemoryState serverMemoryState = PhysicalMemoryState.local();

    /* Per Application Server State */
    private HashMap<String, DriverState> driverState = new HashMap<>();

    public
    ServerState(long started) {
        super(started);
    }

    void setPhysicalMemoryState(PhysicalMemoryState s) {
        this.serverMemoryState = s;
    }

    public
    void addDriverState(String app, DriverState state) {
        // Null application names or states are ignored without notice; a repeated name replaces
        // the earlier state.
        if (app == null || state == null) return;
        this.driverState.put(app, state);
    }

    public
    PhysicalMemoryState getServerMemoryState() {
        return this.serverMemoryState;
    }

    public
    HashMap<String, DriverState> getDriverState() {
        // Copies the map only; the DriverState values are the same objects.
        return new HashMap<>(this.driverState);
    }

    public
    DriverState getDriverState(String appName) {
        return this.driverState.get(appName);
    }

    public
    void setTransientFields(FabricState parentState, ServerID id, int threads) {
        this.serverID = id;
        this.threadCount = threads;
        this.parentFs = parentState;
    }

    public
    ServerID getServerID() {
        return this.serverID;
    }

    public
    int getThreadCount() {
        return this.threadCount;
    }

    public
    FabricState getParentFabricState() {
        return this.parentFs;
    }

    @Override
    public
    void populateTransientFields() {
        for (String app : this.driverState.keySet()) {
            DriverState d = this.driverState.get(app);
            d.setTransientFields(app, this.parentFs.getThreadCount(app));
            d.populateTransientFields();
        }
    }

    @Override
    public
    ServerState clone() {

        ServerState state = new ServerState(this.runningSince());

        state.threadCount = this.threadCount;
        state.serverID = this.serverID;
        state.serverMemoryState = this.serverMemoryState;
        // The clone gets its own map holding the same DriverState objects; the memory state and
        // parent are shared by reference.
        state.driverState = new HashMap<>();
        state.driverState.putAll(this.driverState);
        state.parentFs = this.parentFs;

        return state;

    }

}
