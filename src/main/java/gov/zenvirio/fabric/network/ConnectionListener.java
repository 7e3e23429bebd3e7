package gov.zenvirio.fabric.network;

/**
 * @param <T> The type of information used by listeners registered with the implementing class
 */
public interface ConnectionListener<T> {
	
	/**
	 * Notifies the listener that a connection described by the given state has been lost
	 */
	public void connectionLost(T connectionState, Exception e);
	
	/**
	 * Notifies the listener that a connection described by the given state has been established
	 */
	public void connectionEstablished(T connectionState);

}
