/*
 * Represents the machine this process runs on. It keeps a map of node processes keyed by node ID,
 * forwards file and library operations to a HostLibrary, and builds HostState snapshots by polling
 * each node. Node start and stop requests go to a NodeManagementService obtained from
 * NodeManagementServiceFactory. Once a HostServer is set, snapshots are pushed to it right after
 * each start or stop and every five seconds by a background thread. Node map access locks the map
 * itself, and close ends the background loop and shuts the node services down.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.node.ManagedNodeProcess;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.server.HostServer;
import gov.zenvirio.fabric.network.ClassDefinitionCache;
import gov.zenvirio.fabric.network.Network;
import gov.zenvirio.fabric.network.NetworkClassRepository;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.state.NodeState;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.HostLibrary;
import gov.zenvirio.fabric.system.Version;
import gov.zenvirio.fabric.system.VirtualMachine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class LocalHost implements Host
{
	private static final Logger logger = Loggers.getLogger(LocalHost.class);
	
	private ExecutionContext context;
	
	// Class repository information
	private ClassDefinitionCache cache;
	/**
	 * Null until setServer is called, and cache is null until then too, so no state is pushed and
	 * getServerClassRepository returns null.
	 */
	private HostServer server;

	//Node information
	private HashMap<NodeID, ManagedNodeProcess> nodes;	
	private NodeManagementService nodeServices;
	
	// detailed information about host
	private HostID address;
	private HostLibrary library;
	/**
	 * Null until first requested; getPerformanceBenchmarkScore fills it once and reuses it
	 * afterwards.
	 */
	private Double performanceBenchmarkScore;
	
	private long runningSince;
	/**
	 * Time of the previous getHostState call; the next call turns the gap into the window it asks
	 * each node to report on.
	 */
	private long lastStatsUpdate;
	
	/**
	 * Volatile because the state thread reads it in its loop while close sets it from another
	 * thread.
	 */
	private volatile boolean isClosed;

	private AsyncHostStateThread stateThread;
	
	public LocalHost(ExecutionContext c) throws IOException
	{
		context = c;
		runningSince = System.currentTimeMillis();
		// Starts one second behind runningSince so the first getHostState asks nodes for about a
		// one-second window rather than an empty one.
		lastStatsUpdate = runningSince - 1000;
		library = new HostLibrary(context);
		isClosed = false;
		server = null;
		cache = null;
		performanceBenchmarkScore = null;
		nodes = new HashMap<NodeID, ManagedNodeProcess>();
		nodeServices = NodeManagementServiceFactory.getInstance().create(this);
		address = new HostID(Network.getNextLocalInetSocketAddress());
		stateThread = new AsyncHostStateThread();
		// Started last, after every field its loop reads has been assigned.
		stateThread.start();
	}
	
	/**
	 * Every access to the nodes map, here and below, synchronizes on the map itself; these
	 * package-private helpers give the rest of the package the same locking.
	 */
	ManagedNodeProcess getNode(NodeID id)
	{
		ManagedNodeProcess process;
		synchronized(nodes)
		{
			process = nodes.get(id);
		}
		return process;
	}
	
	/**
	 * Returns the process previously stored under the same ID, or null; a duplicate ID replaces
	 * the earlier entry.
	 */
	ManagedNodeProcess putNode(NodeID id, ManagedNodeProcess p)
	{
		ManagedNodeProcess process;
		synchronized(nodes)
		{
			process = nodes.put(id, p);
		}
		return process;
	}
	
	ManagedNodeProcess removeNode(NodeID id)
	{
		ManagedNodeProcess mnp = null;
		synchronized(nodes)
		{
			mnp = nodes.remove(id);
		}
		return mnp;
	}
	
	/**
	 * The flag is set before the interrupt so the state thread's catch block sees it, skips the
	 * error log and clears it again.
	 */
	void forceStateUpdateNow()
	{
		stateThread.interruptedOnPurpose = true;
		stateThread.interrupt();
	}
	
	/**
	 * Set local host address
	 * 
	 * @param addr
	 */
	protected void setAddress(InetSocketAddress addr)
	{	
		address.setAddress(addr);
	}
	
	public void close()
	{
		isClosed = true;
		nodeServices.shutdown();
		
		try
		{
			// Force is true, so the object is unexported even while remote calls are still in
			// progress.
			UnicastRemoteObject.unexportObject(this, true);
		}
		catch (NoSuchObjectException e)
		{
			// Object was never exported, so this is ok
		}
	}
	
	public HostLibrary getHostLibrary()
	{
		return library;
	}
	
	public int getNodeCount()
	{
		int size;
		synchronized(nodes)
		{
			size = nodes.size();
		}
		return size;
	}
	
	public NodeManagementService getNodeManagementServices()
	{
		return nodeServices;
	}
	
	public List<ManagedNodeProcess> getNodes()
	{
		LinkedList<ManagedNodeProcess> list;
		synchronized(nodes)
		{
			// Copies the values under the lock so callers can iterate the returned list while
			// other threads change the map.
			list = new LinkedList<ManagedNodeProcess>(nodes.values());
		}
		return list;
	}

	public HostServer getServer() 
	{
		return server;
	}
	
	public NetworkClassRepository getServerClassRepository() 
	{
		// The cache exists only when setServer ran outside embedded mode; otherwise the server
		// itself serves class definitions.
		if(this.cache == null) {
			return this.server;
		} else {
			return this.cache;
		}
	}
	
	public int getThreadCount()
	{
		int count = 0;

		synchronized(nodes)
		{
			for(ManagedNodeProcess mnp : nodes.values()) {
				count += mnp.getNodeMetadata().getThreadCount();
			}
		}

		return count;
	}
	
	public void setServer(HostServer server) 
	{
		this.server = server;
		if(!getExecutionContext().isEmbeddedMode())
		{
			cache = new ClassDefinitionCache(this.server);
		}
	}
	
	
	@Override
	public boolean deleteFile(String relativePath)
	{
		return library.deleteFile(relativePath);
	}


	@Override
	public boolean dependsOnEclipseProjects()
	{
		return library.dependsOnEclipseProjects();
	}


	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Host)) {
			return false;
		} else {
			try {
				// Hosts compare by HostID; a host whose getHostID throws IOException counts as
				// unequal.
				return this.address.equals(((Host) o).getHostID());
			} catch(IOException ex) {
				return false;
			}
		}
	}
	

	@Override
	public HostID getHostID()
	{
		return address;
	}
	

	@Override
	public int getAvailableProcessors()
	{
		return Runtime.getRuntime().availableProcessors();
	}


	@Override
	public ExecutionContext getExecutionContext()
	{
		return this.context;
	}
		

	@Override
	public byte [] getFileMD5Sum(String relativePath) throws IOException
	{
		return library.getFileMD5Sum(relativePath);
	}

	@Override
	public long getFileModificationTime(String relativePath)
	{
		return library.getFileModificationTime(relativePath);
	}


	@Override
	public HostState getHostState()
	{
		long now = System.currentTimeMillis();
		// Clamps the time since the previous snapshot to between 0 and 60000 ms: a call 5 s after
		// the last gives 5000, one after ten minutes gives 60000, and a clock that stepped
		// backwards gives 0.
		long millisAgo = Math.max(0, Math.min(now - lastStatsUpdate, 60 * 1000));
		HostState stats = new HostState(runningSince, Runtime.getRuntime().availableProcessors());
		synchronized(nodes)
		{
			for(ManagedNodeProcess p : nodes.values())
			{
				try
				{
					NodeState state = p.getNodeState(millisAgo);
					stats.addNodeState(state.getNodeID(), state);
				}
				catch(IOException e)
				{
					// A node that cannot report its state is destroyed and left out of this
					// snapshot; it is not removed from the map here.
					p.destroy(false);
				}
			}
		}
		lastStatsUpdate = now;
		return stats;
	}
	
	@Override
	public double getJavaVersion() 
	{
		return VirtualMachine.getJavaVersion();
	}
	

	@Override
	public String getLibFolderPath()
	{
		return library.getLibFolderPath();
	}


	@Override
	public String getOperatingSystem()
	{
		return System.getProperty("os.name");
	}
    	

	@Override
	public double getPerformanceBenchmarkScore() 
	{
		// Computed once on the first call; embedded mode skips the benchmark and reports 1.
		if (performanceBenchmarkScore == null)
		{
			if(!getExecutionContext().isEmbeddedMode())
			{
				performanceBenchmarkScore = new PerformanceBenchmarker().runCPUBenchmarkTest();
			}
			else
			{
				performanceBenchmarkScore = (double)1;
			}
		}
		return performanceBenchmarkScore;
	}
	
	
	@Override
	public List<String> getRelativeFilePaths(String... subFolders)
	{
		return library.getRelativeFilePaths(subFolders);
	}
	
	
	@Override
	public Properties getSystemProperties(FabricComponentID id) throws IOException
	{
		// The id argument is not used; the result comes from this JVM's system properties.
		return Version.getInstance().toProperties(System.getProperties());
	}
	
	@Override
	public int hashCode()
	{
		return address.hashCode();
	}
	
	@Override
	public char[] readLog(FabricComponentID id, String file, int charsToRead)
	{
		return null;
	}
	
	
	@Override
	public void removeEmptyFolders()
	{
		library.removeEmptyFolders();
	}
	
	
	@Override
	public void runSystemUpdate()
	{
		library.runSystemUpdate();
	}
	
	@Override
	public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType... types)
	{
		return null;
	}
	
	@Override
	public void serverLifeline() throws IOException
	{
		try
		{
			// Blocks the calling thread indefinitely, so RemoteHost's lifeline thread stays parked
			// here until the call ends; an interrupt prints the trace and returns normally.
			Thread.sleep(Long.MAX_VALUE);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void shutdown(boolean restart)
	{
		nodeServices.shutdown();
	}
	

	@Override
	public List<NodeMetadata> startNodes(Collection<NodeSettings> settings) throws IOException
	{
		List<NodeMetadata> l = nodeServices.startNodes(settings);
		// Pushes a fresh snapshot right away when a server is set; without one the nodes start but
		// nothing is reported.
		if(server != null) 
		server.updateState(getHostID(), getHostState());  // quicker than waiting for AsyncHostStateThread
		return l;
	}
	

	@Override
	public void stopNodes(Collection<NodeMetadata> addresses, boolean waitForTasks) throws IOException
	{
		nodeServices.stopNodes(addresses, waitForTasks);
		if(server != null)
		server.updateState(getHostID(), getHostState());  // quicker than waiting for AsyncHostStateThread
	}
		
	public String toString()
	{
		
		StringBuilder sb = new StringBuilder(this.getClass().getCanonicalName());
		sb.append(this.getClass().getCanonicalName()+"[");
		sb.append("address="+this.address+",");
		sb.append("cores="+this.getAvailableProcessors()+",");
		sb.append("performance="+this.getPerformanceBenchmarkScore()+"]");
		return sb.toString();
		
	}
	
	@Override
	public boolean writeFileData(String relativePath, byte[] data, boolean close)
			throws IOException
	{
		return library.writeFileData(relativePath, data, close);
	}
	
	private class AsyncHostStateThread extends Thread
	{
		volatile boolean interruptedOnPurpose;
		
		private AsyncHostStateThread()
		{
			super("Async Host State Thread");
			interruptedOnPurpose = false;
		}
		
		@Override
		public void run()
		{
			// Checks isClosed only between iterations, so after close the thread can still finish
			// its sleep and push one more update.
			while(!isClosed)
			{
				try
				{
					Thread.sleep(5 * 1000);
					if(getServer() != null)
					{
						getServer().updateState(getHostID(), getHostState());
					}
				}
				catch(InterruptedException e)
				{
					if(!interruptedOnPurpose)
					{
						logger.error("AsyncHostStateThread interrupted", e);
					}
					else
					{
						interruptedOnPurpose = false;
					}
				}
				catch(IOException e)
				{
					// A failed push is logged and the loop keeps going, so the next attempt comes
					// after another five-second sleep.
					logger.error("AsyncHostStateThread encountered IOException", e);
				}
			}
		}
	}
}
