/*
 * Builds a Driver identifier from a socket address, passing it to FabricComponentID together with
 * one static counter that every DriverID shares.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.FabricComponentID;

import java.net.InetSocketAddress;

/**
 * Used to uniquely identify a Driver instance
 * 
 *
 */
public final class DriverID extends FabricComponentID {

    private final static IDCounter counter = new IDCounter();

    private static final long serialVersionUID = 1L;

    public DriverID (
            final InetSocketAddress addr
    ) {

        super(addr, DriverID.counter);
    }
}
