package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.node.ManagedNodeProcess;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.logging.LogUtil;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.server.HostServer;
import gov.zenvirio.fabric.management.server.RemoteHostServer;
import gov.zenvirio.fabric.management.server.Server;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.JVMVersionException;
import gov.zenvirio.fabric.system.Restart;
import gov.zenvirio.fabric.system.SystemProperties;
import gov.zenvirio.fabric.system.Version;
import gov.zenvirio.fabric.system.VirtualMachine;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.system.platform.Platform;
import gov.zenvirio.fabric.system.platform.Windows;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Host process that subscribes to a remote server over RMI and registers itself back through a
 * stub; the process exits once its lifeline call to the server ends.
 */
public class SubscribedHost extends LocalHost {
	private static final String PROP_TEST_CONSOLE = 
			"fabric.host.test.console.enabled";

	private static final Logger logger = Loggers.getLogger(LocalHost.class);

	private InetAddress visibleToServer;
	private ServerSocket hostChecker;
	private boolean exitOnShutdown;

	public SubscribedHost() throws HostAlreadyStartedException, IOException, 
	JVMVersionException {
		this(
				InetAddress.getByName(
						PropertySource.getDefault().getString(
								"fabric.server.host",
								InetAddress.getLocalHost().getHostName()
								)
						),
						PropertySource.getDefault().getInt("fabric.server.port", Server.DEFAULT_PORT)
				);
	}

	public SubscribedHost(final InetAddress serverAddr, final int port) throws 
	HostAlreadyStartedException, IOException, JVMVersionException {
		super(ExecutionContext.HOST);

		if (!getExecutionContext().isTestMode()) {
			PropertySource props = PropertySource.getDefault();

			//before anything else, we'll try to be the first host open on this machine:
			try {
				// Binding the check port works as a one-host-per-machine lock: the socket stays
				// open until shutdown, so a second host fails here with
				// HostAlreadyStartedException. In test mode this is skipped and hostChecker stays
				// null.
				hostChecker = new ServerSocket(props.getInt("fabric.host.check.port", DEFAULT_HOST_CHECK_PORT));
			} catch (IOException e) {
				throw new HostAlreadyStartedException(e);
			}
		}

		exitOnShutdown = true;

		//we need a little weirdness in here to get the local address we're bound to
		//for the server connection.  for that, we'll add a custom creation listener
		//to the client socket factory, get whatever connection is made, obtain the
		//address from the socket, then inject that local address into our own host
		//object...
		FabricRMIClientSocketFactory.SocketCreationListener scl = 
				new FabricRMIClientSocketFactory.SocketCreationListener();

		FabricRMIClientSocketFactory factory = 
				FabricRMIClientSocketFactory.forClientsOrHosts();

		// The listener must be attached before the registry lookup, because the lookup opens the
		// socket that the listener records.
		factory.addSocketCreationListener(scl);

		try {
			String serverAddress = serverAddr.getHostAddress();
			Registry r = 
					LocateRegistry.getRegistry(serverAddress, port, factory);

			HostServer server = (HostServer) r.lookup(Server.class.getCanonicalName());
			// This is the socket opened by the lookup above; its local address is the interface
			// the server actually reaches this host on.
			Socket socket = scl.getSocket();
			// Must be set before ReverseRMIStub is created, since the stub constructor binds to
			// this address.
			visibleToServer = socket.getLocalAddress();
			setServer(new RemoteHostServer(server, socket));
			setAddress(new InetSocketAddress(socket.getLocalAddress(), socket.getLocalPort()));
		} catch (NotBoundException e) {
			// A missing server binding surfaces as IOException, which main treats like any other
			// connection failure.
			throw new IOException(e);
		}

		//report a Java version mismatch with the server, but continue anyway...
		double javaVersion = VirtualMachine.getJavaVersion();
		double serverJavaVersion = getServer().getJavaVersion();

		// A version mismatch is only printed; construction carries on.
		if (javaVersion != serverJavaVersion) {
			new JVMVersionException(javaVersion, serverJavaVersion).printStackTrace();
		}

		//register with the server through a reverse RMI stub...
		getServer().addHost(new ReverseRMIStub(this));

		//move to lifeline mode...
		new Thread("Host-to-Server Lifeline Thread") {
			@Override
			public void run() {
				// Stays -1 if hostLifeline returns normally; only a RemoteException yields exit
				// code 0.
				int exitCode = -1;
				InetSocketAddress addr = new InetSocketAddress(serverAddr, port);

				logger.info("connected to server @ {}", addr);

				Exception exception = null;
				try {
					// Blocks for as long as the server connection lives; returning or throwing
					// both end the process below.
					getServer().hostLifeline(getHostID());
				} catch (RemoteException e) {
					//this is the "everything is fine, the server exited
					//gracefully" exception....
					exitCode = 0;
					exception = e;
				} catch (Exception e) {
					//anything else is unexpected:
					exitCode = -1;
					exception = e;
				}

				if (exception != null) {
					logger.debug("hostLifeline disconnected", exception);
				} else {
					logger.debug("hostLifeline disconnected, no exception");
				}

				logger.info("disconnected from server @ {}, exiting ({})...", addr, exitCode);

				//we lost the server connection, leave...
				getExecutionContext().exit(exitCode);
			}
		}.start();
	}

	public void setExitOnShutdown(boolean exit) {
		this.exitOnShutdown = exit;
	}

	@Override
	public Properties getSystemProperties(FabricComponentID id) throws IOException {
		// A null id yields null rather than an exception.
		if (id == null) {
			return null;
		}

		// The host ID is checked before the NodeID case; any other id type yields null.
		if (id.equals(super.getHostID())) {
			//host system properties requested, return them:
			return Version.getInstance().toProperties(System.getProperties());
		} else if (id instanceof NodeID) {
			//node system properties requested, delegate to node...
			NodeID n = (NodeID) id;
			ManagedNodeProcess mnp = super.getNode(n);
			if (mnp == null) {
				// Unknown or already-ended node: no properties.
				return null;
			}

			return mnp.getSystemProperties(n);
		}

		//invalid ID provided, unable to fulfill request:
		return null;
	}

	@Override
	public char[] readLog(FabricComponentID id, String file, int charsToRead) {
		if (id instanceof HostID) {
			//host log file...
			if (!isInLogFolder(file)) {
				// Host log reads are confined to the log folder.
				return null;
			}
			return Loggers.readLogFile(file, charsToRead);
		} else if (id instanceof NodeID) {
			ManagedNodeProcess mnp = getNode((NodeID) id);
			if (mnp != null) {
				try {
					//node file, or a file mapped to that node process:
					return mnp.readLog(id, file, charsToRead);
				} catch (IOException e) {
					//we're unable to read the file, though within range?
					//unlikely, but may be indicative of a problem:
					logger.debug("Exception occurred during log file read", e);
					return null;
				}
			}

			//file maybe belongs to a node process that no longer exists?
			//try and read it directly...
			if (!isInLogFolder(file)) {
				return null;
			}
			return Loggers.readLogFile(file, charsToRead);
		}

		return null;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing, so "../cfg/x" falls outside. The
	 * trailing separator rejects the folder itself and siblings sharing the prefix, such as
	 * "log2/x". Null input or an I/O error gives false.
	 */
	private static boolean isInLogFolder(String file) {
		if (file == null) {
			return false;
		}

		try {
			File logFolder = new File("log").getCanonicalFile();
			File target = new File(logFolder, file).getCanonicalFile();
			return target.getPath().startsWith(logFolder.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public List<SearchResult> searchLogs(String searchPhrase, String appName, 
			FabricProcessType... types) {

		TreeSet<FabricProcessType> set = FabricProcessType.fromArray(types);
		// Sorted and deduplicated by SearchResult's own ordering.
		TreeSet<SearchResult> results = new TreeSet<SearchResult>();

		//record all active node log files for exclusion below
		//when reading all persistent log files...
		HashSet<String> activeNodeLogs = new HashSet<String>();

		File logFolder = new File("log");
		// Without a log folder the method returns null, the same as finding nothing.
		if (!logFolder.isDirectory()) {
			//should never happen, but would definitely cause an error otherwise:
			return null;
		}

		// Node logs are only searched when an application name is given.
		if (set.contains(FabricProcessType.Node) && appName != null) {
			//read all the active node logs:
			String appFileName = FileSystem.makeApplicationNamePlatformCompatible(appName);
			for (ManagedNodeProcess mnp : getNodes()) {
				if (!appName.equals(mnp.getApplicationName())) {
					continue;
				}

				List<SearchResult> r = 
						mnp.searchLogs(searchPhrase, appName, FabricProcessType.Node);

				if (r != null && !r.isEmpty()) {
					for (SearchResult s : r) {
						results.add(s);
						activeNodeLogs.add(s.getFileName());
					}
				}
			}

			//are there any inactive node log files?  search those as well...
			for (File log : logFolder.listFiles()) {
				if (log != null && log.isFile() && 
						FabricProcessType.getFabricProcessTypeForFile(log) == FabricProcessType.Node) {
					//read the log file unless it's one already read above:
					if (!activeNodeLogs.contains(log.getName()) && 
							log.getName().contains(appFileName)) {

						//this is a Node log, not currently open, for this
						//application, we should read it:
						SearchResult sr = Loggers.searchFile(searchPhrase, log);
						if (sr != null) {
							// No node process owns this file, so the result is attributed to this
							// host.
							sr.setFabricComponentID(getHostID());
							results.add(sr);
						}
					}
				}
			}
		}

		if (set.contains(FabricProcessType.Host)) {
			for (File log : logFolder.listFiles()) {
				if (log != null && log.isFile() && 
						FabricProcessType.getFabricProcessTypeForFile(log) == FabricProcessType.Host) {
					SearchResult sr = Loggers.searchFile(searchPhrase, log);
					if (sr != null) {
						sr.setFabricComponentID(getHostID());
						results.add(sr);
					}
				}
			}
		}

		if (!results.isEmpty()) {
			return new LinkedList<SearchResult>(results);
		}

		// No matches gives null, not an empty list.
		return null;
	}

	@Override
	public void shutdown(final boolean restart) {
		logger.debug("shutdown({}) called", restart);

		//in test mode, we don't need to stop anything:
		if (getExecutionContext().isTestMode()) {
			// In test mode nothing is closed and LocalHost.shutdown is not called.
			return;
		}

		//now stop the standard stuff:
		try {
			// Closing the check port releases the per-machine lock, so a restarted host can bind
			// it again.
			if (hostChecker != null) {
				hostChecker.close();
			}
		} catch (IOException e) {
			//at least tried...
		}

		if (exitOnShutdown) {
			new Thread("Host Shutdown Thread") {
				@Override
				public void run() {
					try {
						// The exit runs on a separate thread after a delay, so shutdown() returns
						// to its caller before the process ends.
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						//whatever...
					}

					if (restart) {
						// A restarted host gets a 128 MB heap, unlike the 256 MB set in
						// generateCommandLineArguments.
						String jvmType = "-client";
						if (VirtualMachine.isServerJVMAvailable()) {
							jvmType = "-server";
						}

						Restart.perform(VirtualMachine.getJavaExecutable(),
								jvmType, "-Xmx128m", SubscribedHost.class, Restart.HOST_RESTART_DELAY);
					}

					//exit the process:
					System.exit(0);
				}
			}.start();
		} else {
			// When exiting is disabled, LocalHost handles the shutdown instead.
			super.shutdown(restart);
		}
	}

	/**
	 * Callback object the server calls into. It is exported on any free port, bound to the address
	 * the server connected from, and forwards every call to the host except getExecutionContext.
	 */
	private static class ReverseRMIStub extends UnicastRemoteObject implements Host {
		private static final long serialVersionUID = 1L;

		/**
		 * Not serialized; the remote side receives an RMI stub, not this field.
		 */
		private transient SubscribedHost host;

		protected ReverseRMIStub(SubscribedHost subscribedHost) throws RemoteException {
			super(0, //any port should suffice, random is fine
					FabricRMIClientSocketFactory.forServers(subscribedHost.visibleToServer.getHostAddress()),
					FabricRMIServerSocketFactory.forRemoteComponents(subscribedHost.visibleToServer));

			this.host = subscribedHost;
		}

		@Override
		public boolean deleteFile(String relativePath) {
			return host.deleteFile(relativePath);
		}

		@Override
		public boolean dependsOnEclipseProjects() {
			return host.dependsOnEclipseProjects();
		}

		@Override
		public HostID getHostID() {
			return host.getHostID();
		}

		@Override
		public int getAvailableProcessors() {
			return host.getAvailableProcessors();
		}

		@Override
		public ExecutionContext getExecutionContext() {
			// The execution context is local to this process and is never exposed remotely.
			throw new UnsupportedOperationException();
		}

		@Override
		public byte[] getFileMD5Sum(String relativePath) throws IOException {
			return host.getFileMD5Sum(relativePath);
		}

		@Override
		public long getFileModificationTime(String relativePath) {
			return host.getFileModificationTime(relativePath);
		}

		@Override
		public HostState getHostState() {
			return host.getHostState();
		}

		@Override
		public double getJavaVersion() {
			return host.getJavaVersion();
		}

		@Override
		public String getLibFolderPath() {
			return host.getLibFolderPath();
		}

		@Override
		public String getOperatingSystem() {
			return host.getOperatingSystem();
		}

		@Override
		public double getPerformanceBenchmarkScore() {
			return host.getPerformanceBenchmarkScore();
		}

		@Override
		public List<String> getRelativeFilePaths(String... subFolders) {
			return host.getRelativeFilePaths(subFolders);
		}

		@Override
		public Properties getSystemProperties(FabricComponentID id)
				throws IOException {
			return host.getSystemProperties(id);
		}

		@Override
		public char[] readLog(FabricComponentID id, String file, int chars) {
			return host.readLog(id, file, chars);
		}

		@Override
		public void removeEmptyFolders() {
			host.removeEmptyFolders();
		}

		@Override
		public void runSystemUpdate() throws IOException {
			host.runSystemUpdate();
		}

		@Override
		public List<SearchResult> searchLogs(String searchPhrase, String app,
				FabricProcessType... types) {

			return host.searchLogs(searchPhrase, app, types);
		}

		@Override
		public void serverLifeline() throws IOException {
			host.serverLifeline();
		}

		@Override
		public void shutdown(boolean restart) {
			host.shutdown(restart);
		}

		@Override
		public List<NodeMetadata> startNodes(Collection<NodeSettings> settings)
				throws IOException {

			return host.startNodes(settings);
		}

		@Override
		public void stopNodes(Collection<NodeMetadata> addresses, boolean waitForTasks)
				throws IOException {
			host.stopNodes(addresses, waitForTasks);
		}

		@Override
		public boolean writeFileData(String relativePath, byte[] data,
				boolean close) throws IOException {
			return host.writeFileData(relativePath, data, close);
		}
	}

	/**
	 * Builds a host launch command: executable, JVM options, caller vmArgs, then the main class
	 * last, as the java launcher requires.
	 */
	public static List<String> generateCommandLineArguments(String java1, String... vmArgs) {
		List<String> list = new ArrayList<String>();
		list.add(java1);    //java.exe

		//add 64bit flag if on a 64bit vm:
		if (!(Platform.getInstance() instanceof Windows)) {
			// -d64 is added only outside Windows, on a 64-bit VM, for Java versions below 9.
			if (!VirtualMachine.is32Bit() && VirtualMachine.getJavaVersion() < 9) {
				list.add("-d64");
			}
		}

		//add server flag if available:
		if (VirtualMachine.isServerJVMAvailable()) {
			list.add("-server");
		}

		//add max heap size and command line parameters:
		//default to 256 meg heap size for hosts:
		list.add("-Xmx256m");
		list.add("-cp");
		// The classpath is relative, so the command must run from the host's install folder.
		list.add("lib" + FileSystem.getFileSeparator() + "system" + 
				FileSystem.getFileSeparator() + "fabric-host.jar");

		//use the Fabric log4j configuration:
		list.add("-Dlog4j.configuration=file:cfg/fabric.log4j");

		if (vmArgs != null) {
			for (String vm : vmArgs) {
				// Null or empty vmArgs entries are dropped.
				if (vm != null && !vm.isEmpty()) {
					list.add(vm);
				}
			}
		}

		//add in the main class name:
		list.add(SubscribedHost.class.getCanonicalName());

		return list;
	}

	public static void main(String[] args) {
		//On startup, print version information:
		Version.getInstance().log();

		try {
			SystemProperties.setMainClass(SubscribedHost.class);
			// Logging is set up before the host is constructed, so constructor failures are logged
			// to the new files.
			LogUtil.cleanLogFolder();
			LogUtil.initializeLoggingProperties();

			//set the default lib folder if none was given:
			if (System.getProperty("fabric.host.folder.lib") == null) {
				// A lib folder set explicitly as a system property is kept.
				System.setProperty("fabric.host.folder.lib", "../Fabric/lib");
			}

			// The log file is named after the server port, for example "host-3276.log" when none
			// is configured.
			Loggers.addFabricLogFile(ExecutionContext.HOST, "host-" + 
					PropertySource.getDefault().getString("fabric.server.port", "3276") + 
					".log");

			logger.info("Host process started, reported PID = {}", Platform.getInstance().getPID());

			SubscribedHost h = new SubscribedHost();

			if (PropertySource.getDefault()
					.getBoolean(PROP_TEST_CONSOLE, false)) {

				//start a test console for the host process...
				new SubscribedHostTestConsole(h);
			}

		} catch (HostAlreadyStartedException e) {
			e.printStackTrace();

			System.err.println("Fabric has detected that a Host is already running on\n" + 
					"this machine.  You may only run one instance of the\n" + 
					"Fabric Host on a machine at a time.  Fabric will now\n" + 
					"exit.");

			//if we can't be the host, we're not permitted to be a host in this case:
			System.exit(0);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(0);
		} catch (JVMVersionException e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
}
