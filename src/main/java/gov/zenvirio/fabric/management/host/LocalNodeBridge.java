/*
 * Registers nodes that run inside this process with a LocalHost. Each LocalNode is wrapped in an
 * anonymous ManagedNodeStub that forwards halt, state and ID calls to it. The stub is then placed
 * in a ManagedNodeProcess stored in the host's node map. Each registration takes a sequence number
 * from a counter kept by this bridge and then asks the host to refresh its state.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.node.LocalNode;
import gov.zenvirio.fabric.application.node.ManagedNode;
import gov.zenvirio.fabric.application.node.ManagedNodeProcess;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.ManagedNodeStub;
import gov.zenvirio.fabric.state.NodeState;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.VirtualMachine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Properties;

public class LocalNodeBridge {
	private static final Logger logger = Loggers.getLogger(LocalNodeBridge.class);
	private final LocalHost host;
	private volatile int nextNodeID;
	
	public LocalNodeBridge(LocalHost parent)
	{
		host = parent;
		nextNodeID = 0;
	}
	
	protected LocalHost getLocalHost() 
	{
		return this.host;
	}
	
	/**
	 * The lock makes the read and the increment one step, which volatile alone would not. After
	 * Integer.MAX_VALUE the counter wraps to 0, giving 2147483646, 2147483647, 0, 1.
	 */
	protected int getNextNodeID()
	{
		int id;
		synchronized(this)
		{
			id = nextNodeID;
			if(nextNodeID == Integer.MAX_VALUE)
			{
				nextNodeID = 0;
			}
			else
			{
				nextNodeID++;
			}
		}
		return id;
	}


	public void addLocalNode(ApplicationSettings settings, HostID hostID, final LocalNode node)
	{
		ManagedNodeStub stub = new ManagedNodeStub()
		{
			@Override
			public void halt() throws InterruptedException
			{
				node.halt();
			}
			
			@Override
			public double getJavaVersion()
			{
				return VirtualMachine.getJavaVersion();
			}
			
			@Override
			public NodeState getNodeState(long millisAgo)
			{
				return node.getNodeState(millisAgo);
			}
			
			@Override
			public InetSocketAddress getNodeHostAddress() 
			{
				// Only a ManagedNode can report a host address; other local nodes report null.
				if(node instanceof ManagedNode)
				{
					return ((ManagedNode) node).getNodeHostAddress();
				}
				else
				{
					return null;
				}
			}
			
			@Override
			public Properties getSystemProperties(FabricComponentID id)
			{
				// The node shares this JVM, so it reports the process-wide properties; the id
				// argument is ignored.
				return System.getProperties();
			}
			
			@Override
			public NodeID getFabricComponentID()
			{
				return node.getFabricComponentID();
			}
			
			@Override
			public char[] readLog(FabricComponentID id, String file, int charsToRead)
			{
				return null;
			}
			
			@Override
			public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType... types)
			{
				return null;
			}
		};
		try
		{
			// The sequence number is drawn before the constructor runs, so a failed construction
			// still consumes one, and on IOException the node is only logged, never put in the
			// map.
			ManagedNodeProcess mnp = new ManagedNodeProcess(host.getExecutionContext(),
					node.getFabricComponentID(), 
					settings.deriveNodeSettings(node.getThreadCount(), true), 
					hostID.getAddress().getPort(), 
					getNextNodeID(), 
					stub, 
					null,
					hostID);
			host.putNode(node.getFabricComponentID(), mnp);
			host.forceStateUpdateNow();
		}
		catch(IOException e)
		{
			logger.error("error occurred while adding LocalNode", e);
		}
	}

	/**
	 * Only drops the map entry; the node itself is not halted here.
	 */
	public void removeLocalNode(NodeID id)
	{
		host.removeNode(id);
	}
}
