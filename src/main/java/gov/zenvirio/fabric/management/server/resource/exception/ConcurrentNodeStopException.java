/*
 * Collects the exception raised by each host during a concurrent node stop, so all failures can be
 * reported together.
 */
package gov.zenvirio.fabric.management.server.resource.exception;

import gov.zenvirio.fabric.management.host.Host;

import java.util.HashMap;

public class ConcurrentNodeStopException extends Exception {

	private static final long serialVersionUID = 1;
	
	private HashMap<Host,Exception> hostExceptions;
	
	public ConcurrentNodeStopException() {
		hostExceptions = new HashMap<Host,Exception>();
	}
	
	/**
	 * Locks the map so several stop threads can add at once; one entry is kept per host, and the
	 * last call wins.
	 */
	public void addHostException(Host h, Exception e) {
		
		synchronized (hostExceptions) {
			hostExceptions.put(h, e);
		}
		
	}
	
	public HashMap<Host,Exception> getFailures() {
		return hostExceptions;
	}
	
}
