package gov.zenvirio.fabric.management.server.resource;

/** 
 * Queued check application idle state call implementation.
 */
class QueueCheckApplicationIdleState extends ResourceAllocatorQueueable {

	/**
	 * This call carries no data. It is queued only when idle timeout is enabled.
	 */
	QueueCheckApplicationIdleState() {
		super(Priority.ApplicationIdleStateChanged);
	}

	@Override
	void executeImpl(ResourceAllocator r) {
		r.checkApplicationIdleState();
	}
}
