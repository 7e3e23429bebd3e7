package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.management.host.Host;

/** Queued addHost call implementation. */
class QueueAddHost extends ResourceAllocatorQueueable {
	/** host to add */
	private Host host;
	
	/** 
	 * create addHost call 
	 * 
	 * @param h  host to add
	 */
	QueueAddHost(Host h) {
		super(Priority.AddHost);
		host = h;
	}

	/**
	 * addHost has already put the host's state entry in place. This lowest-priority call then
	 * hands the host to the subclass.
	 */
	@Override
	void executeImpl(ResourceAllocator r) {
		r.addHostImpl(host);	
	}
}
