/*
 * Gathers the mixed result of a concurrent host-statistics request: the host state received for
 * each address, and the exception for each host that could not answer.
 */
package gov.zenvirio.fabric.management.server.resource.exception;

import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.state.HostState;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class ConcurrentHostStatisticsException extends Exception {

	private static final long serialVersionUID = 1;

	private HashMap<Host,Exception> failures;
	private HashMap<InetSocketAddress,HostState> successes;
	
	public ConcurrentHostStatisticsException() {
		failures = new HashMap<Host,Exception>();
		successes = new HashMap<InetSocketAddress,HostState>();
	}
	
	public void addFailure(Host h, Exception e) {
		failures.put(h, e);
	}
	
	public void putAllSuccesses(Map<InetSocketAddress,HostState> resps) {
		successes.putAll(resps);
	}

	/**
	 * Returns the live map rather than a copy, so changes the caller makes show up in this
	 * exception.
	 */
	public HashMap<Host,Exception> getFailures() {
		return failures;
	}

	public HashMap<InetSocketAddress,HostState> getSuccesses() {
		return successes;
	}
	
}
