package gov.zenvirio.fabric.management.server.resource;

/**
 * Defines queueable action priority. Priorities ranging from highest to lowest are as follow:
 * RemoveApplication, RemoveHost, NodeFailed, NodeRestarted, HostPolicyChanged,
 * ApplicationIdleStateChanged, AddApplication, AddHost
 */
enum Priority {
	/** highest priority, application removal */
	RemoveApplication,
	/** second highest priority, host removal */
	RemoveHost,
	/** third highest priority, node failure */
	NodeFailed,
	/** fourth highest priority, node restart */
	NodeRestarted,
	/** fifth highest priority, host policy change */
	HostPolicyChanged,
	/** sixth highest priority, application idle state check */
	ApplicationIdleStateChanged,
	/** seventh highest priority, application start */
	AddApplication,
	/** lowest priority, host addition */	
	AddHost;
}
