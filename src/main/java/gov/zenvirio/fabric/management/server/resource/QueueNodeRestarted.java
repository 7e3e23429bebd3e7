package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.application.node.NodeMetadata;

/** queued node restarted call */
class QueueNodeRestarted extends ResourceAllocatorQueueable {
	
	/** failed node */
	private NodeMetadata failed;
	
	/** restarted node */
	private NodeMetadata restarted;
	
	/** 
	 * creates new node reboot queued call 
	 * 
	 * @param f  failed node
	 * @param r  restarted node
	 */
	QueueNodeRestarted(NodeMetadata f, NodeMetadata r) {
		super(Priority.NodeRestarted);
		failed = f;
		restarted = r;
	}

	/**
	 * NodeRestarted ranks below NodeFailed, so a pending failure is handled before a restart
	 * queued at the same time.
	 */
	@Override
	void executeImpl(ResourceAllocator r) {
		r.nodeRestartedImpl(failed, restarted);
	}
}
