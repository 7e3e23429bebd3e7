/*
 * Contract for starting nodes from settings and returning their metadata, and for stopping nodes
 * identified by metadata; both calls may throw IOException.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.NodeSettings;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface NodeAllocationService
{
	List<NodeMetadata> startNodes(Collection<NodeSettings> settings) throws IOException;
	void stopNodes(Collection<NodeMetadata> addresses, boolean waitForTasks) throws IOException;
}
