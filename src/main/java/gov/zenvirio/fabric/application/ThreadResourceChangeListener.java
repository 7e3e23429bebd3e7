package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.application.address.ThreadAddress;

import java.net.InetSocketAddress;
import java.util.TreeSet;

/**
 * Allows objects to be notified when thread resources come available / become
 * unavailable.
 * 
 */
public interface ThreadResourceChangeListener {	
	/**
	 * Method invoked when threads are started.
	 * 
	 * @param t				
	 * 		The collection of threads that have started.
	 * @param physical
	 * 		The node on which the threads are running listed as an array of InetSocketAddresses
	 */
	public void threadsStarted(TreeSet<ThreadAddress> t, InetSocketAddress[] physical);
	
	/**
	 * Method invoked when threads are stopped.
	 * 
	 * @param threads				
	 * 		The collection of threads that have stopped.
	 * @param physical
	 * 		The node on which the threads were running listed as an array of InetSocketAddresses
	 */
	public void threadsStopped(TreeSet<ThreadAddress> threads, InetSocketAddress[] physical);
}
