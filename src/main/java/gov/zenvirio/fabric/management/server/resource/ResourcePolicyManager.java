package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.server.LocalServer;

/**
 * Base class for an object that handles storage, retrieval, and updating
 * of resource policies. Extending classes should only implement a way to
 * store/retrieve resource policies to and from a given volatile or persistent storage
 * medium
 */
public abstract class ResourcePolicyManager {

	/**
	 * Handle to the local server which instantiated this policy manager
	 */
	private LocalServer server;

	/**
	 * Initializes a new resource policy manager with the given local server
	 * @param ls the local server to which the new policy manager instance belongs
	 */
	public ResourcePolicyManager(LocalServer ls) {
		// Subclasses reach the allocator through this server, which is asked again on every call
		// rather than cached.
		this.server = ls;
	}

	/**
	 * Returns the resource allocator handle maintained by this policy manager
	 * @return the resource allocator handle maintained by this policy manager
	 */
	protected ResourceAllocator getResourceAllocator() {
		return server.getResourceAllocator();
	}

	/**
	 * Performs any needed cleanup prior to the manager being shutdown
	 */
	public abstract void close();

	/**
	 * Returns the resource policy for the given host
	 * @param h the host for which to retrieve the resource policy
	 * @return the resource policy for the given host
	 */
	public abstract ResourcePolicy retrieveResourcePolicy(Host h);

	/**
	 * Sets the given resource policy for the given host
	 * @param h the host for which to set the resource policy
	 * @param p the resource policy to set for the given host
	 */
	public abstract void storeResourcePolicy(Host h, ResourcePolicy p);

}
