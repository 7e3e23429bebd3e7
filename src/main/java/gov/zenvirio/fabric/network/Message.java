package gov.zenvirio.fabric.network;

import java.io.Serializable;

/**
 * Tag class for objects sent and received by Fabric protocols.
 */
public abstract class Message implements Serializable {

	/**
	 * Fixed so both ends of a connection agree on the serialized form of this base.
	 */
	private static final long serialVersionUID = 1;
	
}
