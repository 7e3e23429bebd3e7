/*
 * Records, per host, either the set of nodes that started or the exception that host raised, so a
 * partly failed batch start is reported as one exception.
 */
package gov.zenvirio.fabric.management.server.resource.exception;

import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.management.host.Host;

import java.util.HashMap;
import java.util.HashSet;

public class ConcurrentNodeStartException extends Exception {

	private static final long serialVersionUID = 1;
	
	private HashMap<Host,HashSet<NodeMetadata>> startedSuccessfully;
	private HashMap<Host,Exception> hostsWithExceptions;
	
	public ConcurrentNodeStartException() {
		startedSuccessfully = new HashMap<>();
		hostsWithExceptions = new HashMap<>();
	}
	
	/**
	 * Locks the map itself so worker threads can add results concurrently; a second call for the
	 * same host replaces the earlier set.
	 */
	public void addSuccessfulNodeStarts(Host h, HashSet<NodeMetadata> addr) {
		
		synchronized (startedSuccessfully) {
			startedSuccessfully.put(h, addr);	
		}
		
	}
	
	public void addHostException(Host h, Exception e) {
		
		synchronized (hostsWithExceptions) {
			hostsWithExceptions.put(h, e);
		}
		
	}

	/**
	 * The getters take no lock, so read these maps only after every adding thread has finished.
	 */
	public HashMap<Host,HashSet<NodeMetadata>> getSuccessfulNodeStarts() {
		return startedSuccessfully;
	}
	
	public HashMap<Host,Exception> getFailures() {
		return hostsWithExceptions;
	}
	
}
