/*
 * Holds a client's start time, application name and a physical-memory snapshot kept as a long
 * array, plus a client ID that is left out of serialization.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.application.client.ClientID;

/**
 * current state of clients
 */
public class ClientState extends AbstractApplicationState {
    private static final long serialVersionUID = 1L;
    
    /**
     * Array form of PhysicalMemoryState, rebuilt into an object on each getPhysicalMemoryState
     * call.
     */
    private long[] memoryState;
    
    /**
     * Transient, so it is null after deserialization until setTransientFields sets it.
     */
    private transient ClientID id = null;
    private String app;
    
    public ClientState(long started) {
	super(started);
	
	memoryState = PhysicalMemoryState.local().toArray();
    }
    
    void setPhysicalMemoryState(PhysicalMemoryState s) {
	memoryState = s.toArray();
    }
        
    public ClientID getClientID() {
	return id;
    }
    public PhysicalMemoryState getPhysicalMemoryState() {
	return PhysicalMemoryState.fromArray(memoryState);
    }
    
    public void setApplicationName(String name) {
	app = name;
    }
    
    public void setTransientFields(ClientID clientID) {
	id = clientID;
    }
    
    @Override
    public ClientState clone() {
	ClientState state = new ClientState(this.runningSince());
	state.app = app;
	// Copied so the two states never share one array.
	state.memoryState = memoryState.clone();
	state.id = id;
	
	return state;
    }

    @Override
    public void populateTransientFields() {}
    
    @Override
    public String getApplicationName() {
        return app;
    }

}
