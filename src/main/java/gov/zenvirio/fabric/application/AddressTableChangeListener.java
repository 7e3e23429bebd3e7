package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.application.address.ThreadAddress;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;

/**
 * JVM resource manager registers with this object and notifies it when the address table changes.
 */
public interface AddressTableChangeListener extends java.rmi.Remote {

	/**
	 * Called when the address table changes. Allows the resource manager to update it's state and 
	 * inform recipients of thread resource changes.
	 *  
	 * @param table The new address table which associates ThreadAddress's to corresponding InetSocketAddress's.
	 * 		@see gov.zenvirio.fabric.application.address.ThreadAddress
	 * 		@see java.net.InetSocketAddress
	 * 
	 * @throws IOException	Throws if there is an error 
	 */
	public void threadAddressTableUpdated(HashMap<ThreadAddress, InetSocketAddress[]> table) throws IOException;
}
