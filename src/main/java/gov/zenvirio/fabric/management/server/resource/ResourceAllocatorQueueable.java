package gov.zenvirio.fabric.management.server.resource;

/**
 * Abstract base class for call queueing and prioritization. Provides priority ordering
 * and synchronization support for queued resource allocation calls, so that a caller
 * can block until its queued call has been executed.
 */
abstract class ResourceAllocatorQueueable implements Comparable<ResourceAllocatorQueueable> {
	
	/**
	 * priority of this call in the call queue
	 */
	private final Priority priority;
	
	/**
	 * time at which this instance was created -- used to order calls of equal priority
	 */
	private final long timeOfCreation;
	
	/** if true, the allocation has been processed */
	private volatile boolean executed;
	
	/**
	 * create a new ResourceAllocatorQueueable instance with the specified priority
	 * 
	 * @param p  priority for item
	 */
	ResourceAllocatorQueueable(Priority p) {
		if (p==null)
			throw new NullPointerException("null priority not permitted");
		// Creation time has millisecond resolution. Two calls of the same priority created in the
		// same millisecond compare equal, and the queue gives no order between them.
		timeOfCreation = System.currentTimeMillis();
		priority = p;
		executed = false;
	}
	
	/**
	 * executes the queued item
	 * 
	 * @param r  resource allocator to execute against
	 */
	abstract void executeImpl(ResourceAllocator r);
	
	/**
	 * calls executeImpl, then sets executed flag to true and wakes waiting threads
	 */
	void execute(ResourceAllocator r) {
		// Result fields are written by executeImpl before executed is set. The flag and notifyAll
		// are under the lock, so a waiter sees those results.
		executeImpl(r);
		synchronized(this) {
			executed = true;
			notifyAll();
		}
	}
	
	/** blocks until execution completes
	 * @throws InterruptedException if the current thread was interrupted awaiting completion
	 */
	void waitForExecution() throws InterruptedException {
		// This is a fast path on the volatile flag. It is checked again under the lock so a notify
		// that has already happened is not missed.
		if (executed) 
			return;
		synchronized(this) {
			if (executed)
				return;
			wait();
		}
	}
	
	@Override
	public int compareTo(ResourceAllocatorQueueable r) {
		// Enum declaration order decides here. RemoveApplication has the lowest ordinal, so it is
		// taken from the queue first.
		int compare = priority.compareTo(r.priority);
		if (compare!=0)
			return compare;

		// same priority: older calls come first
		long diff = timeOfCreation - r.timeOfCreation;
		
		if (diff<0) return -1;
		else if (diff>0) return 1;
		else return 0;
	}
}
