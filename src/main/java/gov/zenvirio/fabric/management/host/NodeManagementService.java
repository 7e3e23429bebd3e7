/*
 * Extends node allocation with registering and removing in-process nodes and with shutting the
 * service down. Its nested Factory builds a service for a given LocalHost, and DeployedFactory
 * returns a new DeployedNodeManagementService on each call.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.node.LocalNode;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;

import java.io.IOException;

public interface NodeManagementService extends NodeAllocationService
{
	void addLocalNode(ApplicationSettings settings, HostID hostID, LocalNode node);
	void removeLocalNode(NodeID id);
	void shutdown();
	
	public static interface Factory
	{
		NodeManagementService create(LocalHost lh) throws IOException;
	}
	
	public static class DeployedFactory implements Factory
	{
		@Override
		public NodeManagementService create(LocalHost lh) throws IOException
		{
			return new DeployedNodeManagementService(lh);
		}
	}
}
