package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.management.host.Host;

/** 
 * Queued removeHost call implementation.
 */
class QueueRemoveHost extends ResourceAllocatorQueueable {
	/** host to remove */
	private Host host;
	
	/** 
	 * creates a new remove host call 
	 * 
	 * @param h  host to remove
	 */
	QueueRemoveHost(Host h) {
		super(Priority.RemoveHost);
		host = h;
	}

	@Override
	void executeImpl(ResourceAllocator r) {
		// removeHost has already dropped the host from the state map. This call removes it from
		// the subclass's allocation state.
		r.removeHostImpl(host);
	}
}
