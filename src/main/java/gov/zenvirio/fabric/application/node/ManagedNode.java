package gov.zenvirio.fabric.application.node;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.driver.NodeDriver;
import gov.zenvirio.fabric.logging.LogUtil;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.ManagedNodeStub;
import gov.zenvirio.fabric.management.NodeManagerStub;
import gov.zenvirio.fabric.network.ConnectionListener;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;
import gov.zenvirio.fabric.network.NetworkClassLoader;
import gov.zenvirio.fabric.state.NodeState;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.SystemProperties;
import gov.zenvirio.fabric.system.VirtualMachine;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.system.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A subclass of SubscribedNode that registers with a NodeManager on the local machine
 * and can respond to Requests from the NodeManager to report state, halt the node, etc. 
 * A separate communications channel is opened for this purpose.
 *
 */
public class ManagedNode extends SubscribedNode implements ManagedNodeStub {

	private static Logger logger = Loggers.getLogger(ManagedNode.class);
	private NodeManagerStub host;
	private ClientID clientID;
	private Integer nodeListenerPortOverride = null;
	
	
	public ManagedNode(boolean n2nCommEnabled) throws IOException, NotBoundException {
		// With this constructor, an ExitConnectionListener is used as the connection listener.
		this(n2nCommEnabled, new ExitConnectionListener());
	}
	
	
	public ManagedNode(boolean n2nCommEnabled, ConnectionListener<NodeDriver> cl) 
			throws IOException, NotBoundException {
		super(n2nCommEnabled, cl);
	}


	public ManagedNode(InetAddress driverAddr, int driverPort, int threads,
			boolean n2nCommEnabled, boolean dedicated, ConnectionListener<NodeDriver> cl) throws IOException {
		super(driverAddr, driverPort, threads, n2nCommEnabled, dedicated, cl);
	}
	
	
	/**
	 * Overrides the default port used to connect to the Host process.
	 */
	public void overrideHostNodeListenerPort(int port) {
		// When set, this replaces the "fabric.host.port.node" property. Without either, the port
		// is -1.
		nodeListenerPortOverride = port;
	}
	
	
	public void shutdown() {
		try {
			halt();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void connect() throws IOException {
		
		// establish the connection to the driver first
		super.connect();
		
		FabricRMIClientSocketFactory factory = FabricRMIClientSocketFactory.forNodesOrDrivers(getApplicationName());
		// Records the socket the factory creates, so its local port can be sent to the host at
		// registration.
		FabricRMIClientSocketFactory.SocketCreationListener scl = new FabricRMIClientSocketFactory.SocketCreationListener();
		factory.addSocketCreationListener(scl);

		// connect to the Host process node control channel
		int hostRMIPort = (nodeListenerPortOverride == null) ? 
				PropertySource.getDefault().getInt("fabric.host.port.node", -1) : 
				nodeListenerPortOverride;
		logger.debug("connecting to Host on port {} ... ", hostRMIPort);
		try {
			
			// connect explicitly to the loopback address
			Registry r = LocateRegistry.getRegistry("127.0.0.1", hostRMIPort, factory);
			// The host binds its stub under the interface's canonical class name.
			host = (NodeManagerStub)r.lookup(NodeManagerStub.class.getCanonicalName());
		} catch(NotBoundException e) {
			// A missing binding surfaces to callers as an IOException.
			throw new IOException(e);
		}
		
		// get the ephemeral ports being used, so we can 
		// associate these streams and socket server with this node
		Socket s = scl.getSocket();
		logger.debug("connection established, registering ... ");
		
		// register
		clientID = host.register(new ReverseRMIStub(this), s.getLocalPort(), getNodeID());
		
		// configure the NetworkClassLoader to resolve classes from the host
		logger.debug("configuring network class loader ...");
		// This must follow register(), because the class loader needs the clientID it returns.
		NetworkClassLoader.configureInstance(host, clientID);
		
		new HostLifelineThread().start();
		logger.debug("configuration complete");
	}
	
	
	@Override
	public void halt() throws InterruptedException {
		logger.debug("halt() called ...");
		// Only the local task execution service is halted. The process and the connections stay
		// up.
		super.getLocalTaskExecutionService().halt();
		logger.debug("halt() complete.");
	}
	
	
	@Override
	public double getJavaVersion() {
		return VirtualMachine.getJavaVersion();
	}
	
	
	@Override
	public InetSocketAddress getNodeHostAddress() {
		return null;
	}

	
	@Override
	public Properties getSystemProperties(FabricComponentID proxyToContact) {
		// This returns the live JVM properties object, not a snapshot.
		return System.getProperties();
	}
	
	
	@Override
	public char[] readLog(FabricComponentID proxyToContact, String file, int charsToRead) {
		// Files outside the log directory yield null rather than an error.
		if(!isWithinLogDirectory(file)) {
			return null;
		}
		return Loggers.readLogFile(file, charsToRead);
	}
	
	
	private static boolean isWithinLogDirectory(String file) {
		// Absolute paths are rejected before resolving, so only names relative to "log" are
		// considered.
		if(file == null || new File(file).isAbsolute()) {
			return false;
		}
		try {
			File base = new File("log").getCanonicalFile();
			// Canonical forms collapse ".." and resolve links. Path.startsWith compares whole name
			// elements, so "../log2/x" is rejected even though "log2" begins with "log".
			File target = new File(base, file).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch(IOException e) {
			// If the path cannot be resolved, the read is refused.
			return false;
		}
	}


	@Override
	public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType... types) {

		// get the component types, verify a node exists in the array
		TreeSet<FabricProcessType> set = FabricProcessType.fromArray(types);
		// Returns null when the request does not include node processes.
		if(!set.contains(FabricProcessType.Node)) {
			return null;
		}
		
		// make a tree to store sorted results
		TreeSet<SearchResult> results = new TreeSet<SearchResult>();
		
		// loop through all active log files, perform a search on each one
		for(String fp : Loggers.getActiveLogFilePaths()) {
			// Active log file paths are resolved under "log" without the isWithinLogDirectory()
			// check.
			File f = new File("log", fp);
			SearchResult sr = Loggers.searchFile(searchPhrase, f);
			if(sr != null) {
				sr.setFabricComponentID(ManagedNode.this.getFabricComponentID());
				results.add(sr);
			} 
		}
		
		// An empty result is returned as null. The TreeSet sorts results and drops ones that
		// compare equal.
		return (!results.isEmpty()) ? new ArrayList<SearchResult>(results) : null;
	}

	
	
	/**
	 * This class runs a thread that blocks on a lifeline call to its Host process. When the call fails 
	 * with a RemoteException, the remote Host process is probably gone, and the ManagedNode process 
	 * exits via ExecutionContext.exit().
	 */
	private class HostLifelineThread extends Thread {
		
		private HostLifelineThread() {
			super("Node-to-Host Lifeline Thread");
		}
		
		public void run() {
			try {
				
				// blocks until the connection to the host is lost
				host.hostLifeline(getFabricComponentID());
			} catch(RemoteException e) {
				
				// the host has probably gone away
				logger.error("{}: lost connection to host, exiting ...", ManagedNode.class.getSimpleName());
				getExecutionContext().exit(0);
			}
		}
	}
	

	/**
	 * A simple implementation of the ManagedNodeStub interface intended to bind a RMI stub to
	 * allow a NodeManager to remotely communicate with the ManagedNode.
	 */
	private static class ReverseRMIStub extends UnicastRemoteObject implements ManagedNodeStub {

		private static final long serialVersionUID = 1L;
		/**
		 * Transient because this object is exported through RMI. Only the remote stub reaches the
		 * host.
		 */
		private transient ManagedNode node;
	
		protected ReverseRMIStub(ManagedNode n) throws RemoteException {
			// Port 0 exports the object on an anonymous port chosen by the system.
			super(0, 
					FabricRMIClientSocketFactory.forNodesOrDrivers(n.getApplicationName()),
					FabricRMIServerSocketFactory.forLocalComponents());
			node = n;
		}
		

		@Override
		public void halt() throws InterruptedException {
			node.halt();
		}


		@Override
		public double getJavaVersion() {
			return node.getJavaVersion();
		}
		
		
		@Override
		public NodeState getNodeState(long millisAgo) {
			return node.getNodeState(millisAgo);
		}
		
		
		@Override
		public InetSocketAddress getNodeHostAddress() {
			return node.getNodeHostAddress();
		}
		

		@Override
		public Properties getSystemProperties(FabricComponentID proxyToContact) {
			return node.getSystemProperties(proxyToContact);
		}
		
		
		@Override
		public NodeID getFabricComponentID() throws IOException {
			return node.getFabricComponentID();
		}
		
		
		@Override
		public char[] readLog(FabricComponentID proxyToContact, String file, int charsToRead) {
			return node.readLog(proxyToContact, file, charsToRead);
		}
		

		@Override
		public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType... types) {
			return node.searchLogs(searchPhrase, appName, types);
		}
	}
	
	
	public static void main(String[] args) {
		try {
			long startupTime = System.currentTimeMillis();
			SystemProperties.setMainClass(ManagedNode.class);  
			LogUtil.initializeLoggingProperties();
			logger.info("Node process started, reported PID = {}", Platform.getInstance().getPID());
			ManagedNode n = new ManagedNode(PropertySource.getDefault().getBoolean("fabric.internode.communication.enabled", false));
			n.connect();
			startupTime = System.currentTimeMillis() - startupTime;
			logger.debug("ManagedNode took {} ms to start", startupTime);
		} catch (Exception e) {
			logger.error("failed to start new ManagedNode", e);
			
			// wait a second before exiting
			try {
				// The one-second pause comes before System.exit(0). An interrupt during it is
				// printed and the exit still proceeds.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			System.exit(0);
		}
	}
}
