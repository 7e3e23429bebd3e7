package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.application.FabricComponentID;

import java.net.InetSocketAddress;

/**
 * The {@link ClientID} class is the standard implementation of {@link FabricComponentID} used to represent clients. 
 *
 */
public final class ClientID extends FabricComponentID
{
	/**
	 * One counter is shared by every ClientID and handed to FabricComponentID, so all client IDs
	 * draw from it.
	 */
	private final static IDCounter counter = new IDCounter();
	private static final long serialVersionUID = 1L;
	
	//
	//	Constructors
	//
	
	/**
	 * Creates a new {@link ClientID} for the given address.
	 * @param addr the address the client is bound to
	 */
	public ClientID(InetSocketAddress addr)
	{
		super(addr, ClientID.counter);
	}
}
