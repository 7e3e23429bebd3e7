package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.application.messages.ThreadMessage;

/**
 * Receives messages that can be routed to other threads.
 * 
 */
public interface MessageRouter {
	/**
	 * Called with each message that is to be passed to another thread.
	 */
	public void routeMessage(ThreadMessage msg);
}
