/*
 * Identifies a host process by its socket address plus a class-wide counter given to the parent
 * constructor. isLocalMachine reports whether that address is the wildcard address.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.FabricComponentID;

import java.net.InetSocketAddress;

/**
 * Unique ID of a host process.
 * 
 * @see Host#getHostID()
 */
public final class HostID extends FabricComponentID {
    
    private final static IDCounter counter = new IDCounter();

    private static final long serialVersionUID = 1L;
    
    public HostID(InetSocketAddress addr){ super(addr, counter); }
    
    public boolean isLocalMachine(){
	return super.getAddress().getAddress().isAnyLocalAddress();
    }

}
