package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.application.node.NodeMetadata;

/** 
 * Queued node failed call
 */
class QueueNodeFailed extends ResourceAllocatorQueueable {
	/** failed node */
	private NodeMetadata node;
	
	/** 
	 * create node failed queued call 
	 * 
	 * @param n  failed node 
	 */
	QueueNodeFailed(NodeMetadata n) {
		super(Priority.NodeFailed);
		node = n;
	}

	/**
	 * nodeFailed queues this and returns at once. No caller waits on its completion.
	 */
	@Override
	void executeImpl(ResourceAllocator r) {
		r.nodeFailedImpl(node);	
	}
}
