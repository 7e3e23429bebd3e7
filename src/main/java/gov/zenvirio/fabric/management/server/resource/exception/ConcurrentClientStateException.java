/*
 * Collects the partial outcome of querying many clients at once: the state received for each
 * address, and the exception raised by each client that failed.
 */
package gov.zenvirio.fabric.management.server.resource.exception;

import gov.zenvirio.fabric.application.client.ServerClient;
import gov.zenvirio.fabric.state.ClientState;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class ConcurrentClientStateException extends IOException {

	private static final long serialVersionUID = 1;
	
	private HashMap<InetSocketAddress,ClientState> successes;
	private HashMap<ServerClient,Exception> failures;
	
	public ConcurrentClientStateException() {
		super();
		successes = new HashMap<InetSocketAddress,ClientState>();
		failures = new HashMap<ServerClient,Exception>();
	}
	
	/**
	 * Copies every entry of resps, overwriting any address already present; both maps are plain
	 * HashMaps with no locking, so callers on several threads must serialize these calls.
	 */
	public void putAllSuccesses(Map<InetSocketAddress,ClientState> resps) {
		successes.putAll(resps);
	}
	
	public void addFailure(ServerClient s, Exception e) {
		failures.put(s, e);
	}
	
	
	public HashMap<InetSocketAddress,ClientState> getSuccesses() {
		return successes;
	}
	
	public HashMap<ServerClient,Exception> getFailures() {
		return failures;
	}
	
}
