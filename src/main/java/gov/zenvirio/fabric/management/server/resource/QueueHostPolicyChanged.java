package gov.zenvirio.fabric.management.server.resource;

import java.net.InetAddress;

/** 
 * Queued host policy changed call implementation
 */
class QueueHostPolicyChanged extends ResourceAllocatorQueueable {
	/** IP address that was modified */
	private InetAddress hostIP;
	
	/** policy that was set for the host */
	private ResourcePolicy policy;

	/** 
	 * create host policy changed queued call 
	 * 
	 * @param ip   host ip
	 * @param p    applied policy 
	 */
	QueueHostPolicyChanged(InetAddress ip, ResourcePolicy p) {
		super(Priority.HostPolicyChanged);
		hostIP = ip;
		policy = p;
	}

	/**
	 * This is the only call after which the executor skips notifyFabricStateChanged. The caller of
	 * hostPolicyChanged blocks until it returns.
	 */
	@Override
	void executeImpl(ResourceAllocator r) {
		r.hostPolicyChangedImpl(hostIP, policy);
	}
}
