package gov.zenvirio.fabric.application;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * All thread address objects inherit from this object, which is useful for 
 * uniquely identifying objects, especially across the network.
 * 
 */
public abstract class FabricComponentID implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	/** Unique ID within the address.
	 */
	private int id;
	
	/** Canonical host name resolved when this instance was created.
	 */
	private final String originalHostname;
	
	/** Track the address and id properties */
	private InetSocketAddress address;
	
	/** Store the hashcode string until address / id changes. */
	private String hashString;
	
	
	/**
	 * Basic constructor for FabricComponentID's.
	 * 
	 * @param addr			Address of the network node.
	 * @param idCounter		Source of the unique ID within the address / thread.
	 */
	protected FabricComponentID(InetSocketAddress addr, IDCounter idCounter) {
		if (addr == null) {
			throw new NullPointerException();
		}
		
		hashString = null;
		address = addr;
		if (address.getAddress() != null) {
			// Resolved once here, which can involve a reverse lookup; a later setAddress does not
			// change it.
			originalHostname = address.getAddress().getCanonicalHostName();
		} else {
			originalHostname = null;
		}
		
		// IDs are only distinct among instances built from the same counter.
		id = idCounter.getNextID();
	}
	
	/**
	 * @return InetSocketAddress of remote computer hosting owning thread.
	 */
	synchronized public InetSocketAddress getAddress() {
		return address;
	}
	
	public int getID()
	{
		return id;
	}
	
	/**
	 * @return The canonical name of the host at the time this
	 * instance was created.
	 */
	public String getOriginalCanonicalHostName()
	{
	    return originalHostname;
	}


    /**
	 * @param addr New InetSocketAddress.
	 */
	synchronized public void setAddress(InetSocketAddress addr) {
		if (addr == null) {
			throw new NullPointerException();
		}
		
		address = addr;
		// Clearing the cache makes hashCode and toString rebuild from the new address. Equality
		// follows the address, so an instance must not change address while it is a hash key.
		hashString = null;
	}
	
	/**
	 * Determines if two entities represent the same entity.
	 * 
	 * Two FabricComponentID's are equivalent if their address and id are equivalent.
	 * 
	 * @return Whether the ThreadAddress has equivalent address and id to target object.
	 */
	@Override
	public boolean equals(Object o) {
		// Exact class match: instances of different subclasses are never equal, even with the same
		// address and id.
		if ((o == null) || !this.getClass().equals(o.getClass())) {
			return false;
		}
		
		FabricComponentID cid = (FabricComponentID)o;
		synchronized (this) {
			return address.equals(cid.address) && (id == cid.id);
		}
	}
	
	/**
	 * Override the hash code function, the identified address and id should form a unique hash.
	 */
	@Override
	public int hashCode() {
		if (hashString != null) {
			// Only the text after the first '/' is hashed, so the host name never affects the
			// hash: "host/ip:port-id" hashes as "ip:port-id", in line with equals, which compares
			// address and id.
			return hashString.substring(hashString.indexOf('/') + 1).hashCode();
		}
		
		synchronized (this) {
			if (hashString == null) {
				String hostname = getOriginalCanonicalHostName();
				
				// With no name captured at construction, a live lookup is used; an unresolved
				// address yields an empty name.
				if(hostname == null)
				{
				    // Slow, but should ALWAYS be accurate.
				    hostname = ((address != null) && (address.getAddress() != null)) ? address.getAddress().getHostName() : "";
				}
				
				String addr = null;
				if ((address != null) && (address.getAddress() != null)) {
					addr = address.getAddress().getHostAddress();
				}
				if (addr == null) {
					addr = "";
				}
				
				StringBuilder sb = new StringBuilder(hostname);
				sb.append("/");
				sb.append(addr);
				sb.append(":");
				sb.append(address.getPort());
				sb.append("-");
				sb.append(id);
				hashString = sb.toString();
			}
			
			return hashString.substring(hashString.indexOf('/') + 1).hashCode();
		}
	}

	/**
	 * @return the address to string plus thread id.
	 */
	@Override
	public String toString() {
		if (hashString != null) {
			return hashString;
		}
		
		// Fills hashString as a side effect.
		this.hashCode();
		return hashString;
	}
	
	/**
	 * Used to generate a sequence of object ID's.  Instances of this class can be used to make
	 * object ID generation thread safe.
	 */
	public static class IDCounter
	{
		/** The next object ID to assign. */
		private volatile int nextID = 1;
		
		/**
		 * @return The wrapping object ID.
		 */
		public synchronized int getNextID()
		{
			// Thread safe incremented ID
			int id = nextID;
			// Wraps to 1, so IDs stay positive; after Integer.MAX_VALUE IDs, earlier values
			// repeat.
			if (nextID == Integer.MAX_VALUE)
			{
				nextID = 1;
			}
			else
			{
				nextID++;
			}
			
			return id;
		}
	}
}
