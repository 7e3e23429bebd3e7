/*
 * Runs the in-process management server that tracks connected clients, hosts and driver processes,
 * and pushes a combined fabric state snapshot to every client. The constructor wires a resource
 * allocator, driver services, policy manager and statistics listener, then starts a background
 * thread that rebuilds and broadcasts the snapshot every five seconds. The client map is guarded
 * by synchronizing on the map itself, and each add, remove or application change re-broadcasts the
 * state while that lock is held. Lifeline methods block the calling thread until their client or
 * host is gone, and close() stops the thread, the allocator, the policy manager, the driver
 * services and the thread pool in that order.
 */
package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.client.RemoteServedClient;
import gov.zenvirio.fabric.application.client.ServerClient;
import gov.zenvirio.fabric.application.driver.ManagedDriverProcess;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.ui.ServerApplicationColors;
import gov.zenvirio.fabric.installer.FolderInstallProvider;
import gov.zenvirio.fabric.installer.InstallRecipient;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.ServerHostAliasManager;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.resource.ConcurrentHostOperations;
import gov.zenvirio.fabric.management.server.resource.FCFSResourceAllocator;
import gov.zenvirio.fabric.management.server.resource.PersistentResourcePolicyManager;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.management.server.resource.ResourceAllocator;
import gov.zenvirio.fabric.management.server.resource.ResourcePolicy;
import gov.zenvirio.fabric.management.server.resource.ResourcePolicyManager;
import gov.zenvirio.fabric.management.server.resource.RuleBasedResourceAllocator;
import gov.zenvirio.fabric.network.ClassDefinitionCache;
import gov.zenvirio.fabric.network.Network;
import gov.zenvirio.fabric.state.ApplicationChangeMonitor;
import gov.zenvirio.fabric.state.ClientState;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.FabricStateChangeListener;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.state.ServerState;
import gov.zenvirio.fabric.statistics.StatisticsCollector;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.ServerLibrary;
import gov.zenvirio.fabric.system.Version;
import gov.zenvirio.fabric.system.VirtualMachine;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.system.update.FileStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer implements Server {

	private static final Logger logger = Loggers.getLogger(LocalServer.class);
	
	/**
	 * Property read once in the constructor; it defaults to true, so statistics are collected
	 * unless it is set to false or the server runs in embedded or test mode.
	 */
	public static final String PROP_STATS_ENABLED = "fabric.server.statistics.logging.enabled";
	
	/**
	 * Time in milliseconds between checks made by the client and host
	 * lifeline loops
	 */
	public static final long LIFELINE_INTERVAL_TIME = 5000L;
	/**
	 * Sleep period of the state updater thread between two snapshot broadcasts, so clients see
	 * changes at most this late unless another call broadcasts earlier.
	 */
	public static final long STATE_UPDATE_INTERVAL_TIME = 5000L;
	
    private ExecutorService cachedThreads;
    private ExecutionContext context;
    private ServerLibrary library;
	private UtilizationStatistics threadStats;
	/**
	 * Maps each registered client to its record; every read and write synchronizes on this map,
	 * and no other lock guards it.
	 */
	private HashMap<ClientID,ServedClientApplicationContainer> clientsToApplications;
	private DriverManagementServices driverServices;
	private ResourceAllocator resources;
	private ResourcePolicyManager resourcePolicies;
	private ConcurrentHostOperations concurrentHostOps;
	private FabricStateThread stateThread;
	private FabricStateChangeListener statsListener;
	private ServerHostAliasManager aliases;
	private ServerID serverID;
	/**
	 * Volatile because the state updater thread reads these while close() and the snapshot code
	 * run on other threads.
	 */
	private volatile long runningSince;
	private volatile boolean running;
	
	public LocalServer(ExecutionContext c) throws IOException{
		super();
		
		// A null context falls back to embedded mode, which also selects the allocator and the
		// no-op statistics listener below.
		this.context = c != null ? c : ExecutionContext.EMBEDDED;
		this.cachedThreads = Executors.newCachedThreadPool();
		this.running = true;
		this.runningSince = System.currentTimeMillis();
		this.threadStats = new UtilizationStatistics();
		this.library = new ServerLibrary(this);
		this.aliases = new ServerHostAliasManager(this.context);
		
		// The server ID takes the next local socket address from the network layer; setPort may
		// later replace only its port.
		this.serverID = new ServerID(Network.getNextLocalInetSocketAddress());
		
		// Embedded mode uses first-come-first-served allocation, and every other mode uses
		// rule-based allocation.
		if(getExecutionContext().isEmbeddedMode()){
			this.resources = new FCFSResourceAllocator(this);
		}else{
			this.resources = new RuleBasedResourceAllocator(this);
		}
		
		this.driverServices = new DriverManagementServices(this);
		this.resourcePolicies = new PersistentResourcePolicyManager(this);
		this.concurrentHostOps = new ConcurrentHostOperations();
		
		this.clientsToApplications = new HashMap<ClientID,ServedClientApplicationContainer>();
		
		
		// In embedded or test mode, or with the statistics property set to false, a listener that
		// ignores every state keeps gatherCurrentFabricState free of checks; otherwise snapshots
		// go to a collector that writes under a "stats" folder.
		if(this.context.isEmbeddedMode() 
				|| this.context.isTestMode() 
				|| !PropertySource.getDefault().getBoolean(PROP_STATS_ENABLED, true)){
			this.statsListener = new FabricStateChangeListener() {
				@Override
				public void fabricStateChanged(FabricState state) {
				}
			};
		}else{
			this.statsListener = new ApplicationChangeMonitor()
								.addAppChangeListener(new StatisticsCollector(this, new File("stats")));
		}
		
		// Started last so the thread's first pass finds every field above already set.
		this.stateThread = new FabricStateThread();
		this.stateThread.start();
		
		logger.debug("server started, using {} resource allocator", this.resources.getClass().getSimpleName());
	}

	/**
	 * Builds a snapshot from three sources: driver states from the driver services, host states
	 * from the allocator and client states from the client map. Driver entries with a null process
	 * are skipped with a warning, and an IOException from one driver drops only that driver. The
	 * utilization tracker must see the new state before its averages and maxima are copied into
	 * each driver state, so the order of those two steps matters.
	 */
	private FabricState gatherCurrentFabricState(){
		
		ServerState serverState = new ServerState(this.runningSince);
		
		for(String app : this.driverServices.getApplicationNames()){
			
			ManagedDriverProcess proc = this.driverServices.getDriver(app);
			if(proc == null){
				logger.warn("ManagedDriverProcess for {} was null", app);
				continue;
			}
				
			try {
				DriverState driverState = proc.getDriverState();
				driverState.setDriverColor(
						ServerApplicationColors
							.getInstance(getExecutionContext())
							.getColorForApplication(
									proc.getApplicationSettings().getApplicationName())
							);
				
				serverState.addDriverState(app, driverState);
				
			} catch (IOException e) {
				logger.error("unexpected IOException occurred", e);
			}
		}
		
		HashMap<HostID,HostState> hostState = this.resources.accumulateHostState();
		HashMap<ClientID,ClientState> clientState = new HashMap<ClientID,ClientState>();
		
		// Client states are copied under the map lock so a concurrent add or remove cannot change
		// the key set during iteration.
		synchronized(this.clientsToApplications){
			
			for(ClientID addr : this.clientsToApplications.keySet()){
				
				ServedClientApplicationContainer s = this.clientsToApplications.get(addr);
				if(s == null){
					continue;
				}
				
				clientState.put(addr, s.currentState);
			}
		}
		
		FabricState fs = new FabricState(serverState,clientState,hostState);
		// Transient fields are set from the server ID and then filled in before the snapshot is
		// handed to the tracker and to clients.
		fs.setTransientFields(this.serverID);
		fs.populateTransientFields();
		
		// compute average thread utilization for all applications
		this.threadStats.fabricStateChanged(fs);
		
		for(String app : fs.getApplicationNames()){
			DriverState ds = serverState.getDriverState(app);
			// An application named by the snapshot but absent from the server state is logged and
			// skipped instead of failing the whole snapshot.
			if(ds == null){
				logger.error("driver state not found for app \"{}\"", app);
				continue;
			}
			
			ds.setAverageThreadUtilization(this.threadStats.getAverageThreadUtilization(app));
			ds.setMaxClientHeap(this.threadStats.getMaxClientHeap(app));
			ds.setMaxDriverHeap(this.threadStats.getMaxDriverHeap(app));
			ds.setMaxAverageThreadHeap(this.threadStats.getMaxAverageThreadHeap(app));
		}
		
		// A failure while storing statistics is logged and swallowed, so the snapshot is still
		// returned and broadcast.
		try{
			this.statsListener.fabricStateChanged(fs);
		}catch(Exception e){
			logger.error("error occurred during stats storage", e);
		}
		
		return fs;
	}
	

	protected void setPort(int port){
		this.serverID.setAddress(new InetSocketAddress(
				this.serverID.getAddress().getAddress(), port
				));
	}
	
	public void close(){
		
		// Clearing the flag before the interrupt lets the state thread leave its loop once it
		// wakes; the thread can still run one more broadcast after waking.
		this.running = false;
		this.stateThread.interrupt();
		this.resources.close();
		this.resourcePolicies.close();
		this.driverServices.close();
		
		
		// shutdownNow interrupts running pool tasks; unexport with force true drops the RMI export
		// even with calls in progress, and NoSuchObjectException only means it was never exported.
		this.cachedThreads.shutdownNow();
		try { UnicastRemoteObject.unexportObject(this, true); 
		} catch (NoSuchObjectException e) {/* do nothing */}
	}	
	
	public ExecutorService getCachedThreadPool(){
		return cachedThreads;
	}
	
	public ConcurrentHostOperations getConcurrentHostOperations(){
		return concurrentHostOps;
	}
	
	public DriverManagementServices getDriverManagementServices(){
		return this.driverServices;
	}

	public ResourceAllocator getResourceAllocator(){
		return resources;
	}
	
	public ResourcePolicyManager getResourcePolicyManager(){
		return resourcePolicies;
	}
	
	public ServedClientApplicationContainer getServedClient(ClientID id){
		ServedClientApplicationContainer container;
		synchronized(clientsToApplications){
			container = clientsToApplications.get(id);
		}
		return container;
	}
	
	public ServerLibrary getServerLibrary(){
		return library;
	}
	
	public boolean isClosed(){
		return !running;
	}

	/**
	 * Sends one fresh snapshot to each registered client and removes any client whose call throws
	 * IOException. The values are copied into a list first because removeClient edits the map
	 * during the loop, which would otherwise break the iteration. removeClient takes the same lock
	 * again, which Java monitors allow on the same thread.
	 */
	public void notifyFabricStateChanged(){
		FabricState current = this.gatherCurrentFabricState();
		
		synchronized(clientsToApplications){
		for(ServedClientApplicationContainer c : new LinkedList<ServedClientApplicationContainer>(clientsToApplications.values())){
			try {
				c.client.fabricStateChanged(current);
			} catch (IOException e) {
				logger.debug("client disconnected", e);
				removeClient(c.client);
			}
		}
		}
	}


	@Override
	public boolean addClient(ServerClient c) {
		logger.debug("addClient({}) called", c);
		synchronized(this.clientsToApplications){
			try {
				if(clientsToApplications.containsKey(c.getClientID())){
					return false;
				}
				if(!(c instanceof UnicastRemoteObject)){
					c = new RemoteServedClient(this, c);
				}
				if(c.isInstallerClient()){
					return false;
				}
				
				// outside of embedded/test mode, bring the client's library and
				// executables up to date; an updated client has to restart
				if(!this.library.dependsOnEclipseProjects() 
						&& !c.dependsOnEclipseProjects()
						&& !this.getExecutionContext().isTestMode() 
						&& !this.getExecutionContext().isEmbeddedMode()){
				
					// A true result means files were sent, so the executables are updated too and
					// the client is told to run its update and restart, and it is not registered
					// this time.
					if(this.library.updateClientLibrary(c)){
						this.library.updateExecutables(c);
						c.runSystemUpdate();
						
						logger.info("client @ {} requires restart", c.getClientID());
						
						return false;
					}else{
						logger.info("client @ {} is up to date", c.getClientID());
					}
				}
				
				ClientID cID = c.getClientID();
				// The container reads the client's current state in its constructor, so a client
				// that fails here throws IOException and is not added.
				this.clientsToApplications.put(cID, new ServedClientApplicationContainer(c));
				
				this.notifyFabricStateChanged();
				
				logger.info("client @ {} connected", c.getClientID());
				
				return true;
			} catch (IOException e) {
				logger.error("error occured during client connect", e);
				return false;
			}
		}
	}


	@Override
	public boolean addHost(Host h){
				
		boolean added = !this.resources.containsHost(h);
		
		if(added){
			try {
				logger.info("host @ {} connected", h.getHostID());
				
				added = this.resources.addHost(h);
				if(added){
					this.notifyFabricStateChanged();
				}
			} catch (IOException e) {
				logger.debug("exception occurred during addHost() call", e);
				added = false;
			}
		}
		
		return added;
	}
	

	@Override
	public void clientLifeline(ClientID clientID) throws IOException{
				
		while(true){
			synchronized(this.clientsToApplications){
				if(!this.clientsToApplications.containsKey(clientID)){
					break;
				}
			}
			
			try {
				Thread.sleep(LIFELINE_INTERVAL_TIME);
			} catch (InterruptedException e) {
				logger.error("interrupted unexpectedly", e);
				break;
			}
		}

		synchronized(this.clientsToApplications){
			ServedClientApplicationContainer c = this.clientsToApplications.get(clientID);
			if(c != null){
				logger.debug("removing client, clientLifeline({}) finished while loop",clientID);
				this.removeClient(c.client);
			}
		}
	}

	
	@Override
	public boolean deleteFile(String relativePath) {
		return library.deleteFile(relativePath);
	}


	@Override
	public boolean dependsOnEclipseProjects() {
		return library.dependsOnEclipseProjects();
	}

	@Override
	public void dumpStatistics(FileStore to, long start, long end) throws IOException {
		
		String s = FileSystem.getFileSeparator();
		File statsDir = new File(this.library.getLibFolderPath(), ".." + s + "stats");
		if(!statsDir.isDirectory()){return;}
		
		if(start > end){
			long t = start;
			start = end;
			end = t;
		}
		
		FileInputStream fis;
		int read;
		byte[] buf = new byte[1024*1024];
		byte[] data, remoteMD5;
		
        for(File f : statsDir.listFiles()){
        	if(f != null && f.isFile() && start <= f.lastModified() && end >= f.lastModified()){
        		if(!Arrays.equals(FileSystem.getMD5Sum(f), remoteMD5 = to.getFileMD5Sum(f.getName()))){
        			if((remoteMD5 == null) || to.deleteFile(f.getName())){
        				try {
        					fis = new FileInputStream(f);
        					read = Integer.MAX_VALUE;
						} catch (IOException e) { continue; }
        					
        				// Starts at Integer.MAX_VALUE so the loop runs at least once. A 2.5 MiB
        				// file goes out as chunks of 1 MiB, 1 MiB and 0.5 MiB, and only the last
        				// is shorter than the buffer, so it is copied to its real length, flagged
        				// as closing and ends the loop.
        				while(read > 0){
        					try {
        						read = fis.read(buf);
        					} catch (IOException e) {
        						fis.close();
        						break;
        					}
        					
        					data = buf;
        					if(read < buf.length){
        						// end of stream yields -1, which sends an empty final chunk
        						data = Arrays.copyOf(buf, Math.max(read, 0));
        					}
        					
        					// The loop stops when the store rejects a chunk or after the first
        					// short chunk, because that chunk carried the closing flag.
        					if(!to.writeFileData(f.getName(), data, read < buf.length) || read < buf.length){ break; }
        				}
        				
        				try { fis.close(); } catch (IOException e) {/* do nothing */}
        			}
        		}
        	}
        }
	}

	@Override
	public byte[] findClassDefinition(String name, ClientID id)
			throws ClassNotFoundException, IOException {
		
		try{
			ServedClientApplicationContainer scac = getServedClient(id);
			if(scac == null){
				throw new ClassNotFoundException(
						"server could not locate client at " + id 
						+ " to find class " + name);
			}
			
			return scac.cache.findClassDefinition(name,id);
		}catch(ClassNotFoundException e){
			logger.error("server {} couldn't find defintion for class {}", id, name, e);
			throw e;
		}catch(IOException e){
			logger.error("server {} couldn't find defintion for class {}", id, name, e);
			throw e;
		}
	}


	@Override
	public byte[] findResource(String name, ClientID id) throws IOException {
		
		ServedClientApplicationContainer scac = getServedClient(id);
		if(scac == null){
			logger.error("server could not locate client at {}" +
					" to obtain remote resource {}", id, name);
			return null;
		}
		
		return scac.cache.findResource(name,id);
	}


	@Override
	public FabricState getCurrentFabricState() {
		return this.gatherCurrentFabricState();
	}


	@Override
	public ExecutionContext getExecutionContext() {
		return this.context;
	}


	@Override
	public byte[] getFileMD5Sum(String relativePath) throws IOException {
		return library.getFileMD5Sum(relativePath);
	}


	@Override
	public long getFileModificationTime(String relativePath) {
		return library.getFileModificationTime(relativePath);
	}

	@Override
	public double getJavaVersion() {
		return VirtualMachine.getJavaVersion();
	}


	@Override
	public String getLibFolderPath() {
		return library.getLibFolderPath();
	}


	@Override
	public List<String> getRelativeFilePaths(String... subFolders) {
		return library.getRelativeFilePaths(subFolders);
	}


	@Override
	public ResourcePolicy getResourcePolicy(HostID id) {
		
		Host h = this.resources.getHost(id);
		if(h == null){ return null; }
		
		return this.resourcePolicies.retrieveResourcePolicy(h);
	}


	@Override
	public ServerID getServerID() {
		return this.serverID;
	}


	@Override
	public Properties getSystemProperties(FabricComponentID id) throws IOException {
		return Version.getInstance().toProperties(System.getProperties());
	}


	@Override
	public String getTransferTypeDescription(){
		return "Download";
	}


	@Override
	public void hostLifeline(HostID hostID){
		
		Host host = this.resources.getHost(hostID);
		if(host == null){ return; }
		
		while(this.resources.containsHost(host)){
						
			try {
				Thread.sleep(LIFELINE_INTERVAL_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}		
		
		this.notifyFabricStateChanged();
	}


	@Override
	public void installTo(InstallRecipient r) {
		try {
			// Installs from the process's working directory; failures are logged and not reported
			// to the recipient.
			new FolderInstallProvider(new File(".")).installTo(r);
		}catch(IOException e){
			logger.error("new installation to {} failed", r, e);
		}
	}
	
	
	@Override
	public void nodeFailed(NodeMetadata n) {
		this.resources.nodeFailed(n);
	}
	
	@Override
	public void nodeRestarted(NodeMetadata o, NodeMetadata r) {
		this.resources.nodeRestarted(o, r);
	}
	
	@Override
	public String removeAlias(InetAddress ip) {
		return this.aliases.removeAlias(ip);
	}

	@Override
	public boolean removeClient(ServerClient c){
		synchronized(this.clientsToApplications){
			
			ClientID clientID = null;
			try {
				clientID = c.getClientID();
				if(!this.clientsToApplications.containsKey(clientID)){return false;}
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
		
			ServedClientApplicationContainer container = this.clientsToApplications.remove(clientID);
			if(container != null && container.application != null){
				this.stopApplication(container.application);
			}
			
			try {
				logger.info("{}: client @ {} disconnected", this.getClass().getSimpleName(), c.getClientID());
			} catch (IOException e) {
				logger.error("", e);
			}
			
			this.notifyFabricStateChanged();
			
			return true;
		}
	}

	@Override
	public void removeEmptyFolders(){
		this.library.removeEmptyFolders();
	}
	
	/**
	 * Only hosts the allocator holds are removed and broadcast; the result tells whether the host
	 * was present.
	 */
	public boolean removeHost(Host h) {
		boolean removed = this.resources.containsHost(h);
		
		if(removed){
			try {
				logger.info("{}: host @ {} disconnected", this.getClass().getSimpleName(), h.getHostID());
			} catch (IOException e) {
				logger.error("", e);
			}
			
			this.resources.removeHost(h);
			this.notifyFabricStateChanged();
		}
		
		return removed;
	}


	@Override
	public String retrieveAlias(InetAddress ip) {
		return this.aliases.retrieveAlias(ip);
	}


	@Override
	public void runSystemUpdate(){
		for(Host h : this.resources.getAllHosts()){
			try {
				h.shutdown(false);
			} catch (IOException e) {}
		}
		
		this.library.runSystemUpdate();
	}

	@Override
	public char[] readLog(FabricComponentID id, String file, int charsToRead) throws IOException {
		// unsupported operation
		return null;
	}


	@Override
	public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType...types) {
		// unsupported operation
		return null;
	}

	@Override
	public void setApplicationColor(String app, int rgb) {
		ServerApplicationColors.getInstance(this.getExecutionContext()).setColorForApplication(app, rgb);
		this.notifyFabricStateChanged();
	}
	

	@Override
	public void setResourcePolicy(HostID id, ResourcePolicy rp) {
		Host host = this.resources.getHost(id);
		if(host != null){
			
			this.resourcePolicies.storeResourcePolicy(host, rp);
			
			this.notifyFabricStateChanged();
		}else{
			logger.error("could not locate Host for ID "+id);
		}
	}
	
	@Override
	public void shutdown(boolean restart) {
		this.close();
	}


	@Override
	public void shutdownHosts(final List<HostID> l, final boolean restart) {
		if(l == null || l.isEmpty()){return;}
		
		new Thread("Host Shutdown Thread"){
			@Override
			public void run(){
				
				for(HostID id : l){
					Host h = LocalServer.this.resources.getHost(id);
					if(h == null){ continue; }
					try {
						h.shutdown(restart);
					} catch (IOException e) {}
				}
			}
		}.start();
	}

	@Override
	public ApplicationSettings startApplication(ApplicationSettings settings) throws IOException, ResourceAcquisitionException {
		logger.debug("adding application {}", settings.getApplicationName());
		
		ApplicationSettings s = this.resources.addApplication(settings);
		if(s != null){
			logger.debug("application {} added successfully", settings.getApplicationName());
			
			ServedClientApplicationContainer c = null;
			synchronized(this.clientsToApplications){
				c = this.clientsToApplications.get(s.getClientID());
			}
			
			if(c != null){
				c.application = s.getApplicationName();
				c.currentState.setApplicationName(s.getApplicationName());
				
				this.notifyFabricStateChanged();
			}else{
				this.resources.removeApplication(s);
			}
		}else{
			logger.debug("could not start application {}", settings.getApplicationName());
		}
		
		return s;
	}
	
	
	@Override
	public ApplicationSettings startDriver(ApplicationSettings settings) throws IOException, ResourceAcquisitionException {
		return this.driverServices.startDriver(settings);
	}

	
	@Override
	public boolean stopApplication(String appName) {
		
		ApplicationSettings s = this.driverServices.getApplicationSettings(appName);
		if(s == null){return false;}
	
		this.resources.removeApplication(s);
		
		ServedClientApplicationContainer c = null;
		synchronized(this.clientsToApplications){
			c = this.clientsToApplications.get(s.getClientID());
		}
		
		if(c != null){
			c.application = null;
			this.notifyFabricStateChanged();
		}
			
		return true;
	}


	@Override
	public boolean stopDriver(String applicationName)
			throws IOException {
		return this.driverServices.stopDriver(applicationName);
	}
	
	@Override
	public String storeAlias(InetAddress ip,String alias) {
		return this.aliases.storeAlias(ip, alias);
	}
	
	@Override
	public void updateState(FabricComponentID id, gov.zenvirio.fabric.state.State state) {
		
		if(state == null){return;}
		
		if(state instanceof HostState && id instanceof HostID){
			this.resources.updateHostState((HostID)id, (HostState)state);
			
		}else if(state instanceof ClientState && id instanceof ClientID){
			ClientState c = (ClientState)state;
			ClientID cid = (ClientID)id;
			
			ServedClientApplicationContainer s = getServedClient(cid);
			if(s == null){
				return;
			}
			
			// The stored state takes its application name from the server's record, not from the
			// client's report, so the snapshot matches what the server assigned.
			c.setApplicationName(s.application);
			s.currentState = c;
			
		}else{
			return;
		}
	}


	@Override
	public boolean writeFileData(String relativePath, byte[] data,boolean close) throws IOException {
		return this.library.writeFileData(relativePath, data, close);
	}
	
	
	/**
	 * Per-client record holding the client, its assigned application name (null when none), its
	 * class definition cache and the last state it reported.
	 */
	public static class ServedClientApplicationContainer {
		
		private ServerClient client;
		private String application;
		private ClassDefinitionCache cache;
		/**
		 * Volatile because updateState replaces it on the calling thread while the state thread
		 * reads it when it builds a snapshot.
		 */
		private volatile ClientState currentState;
		
		private ServedClientApplicationContainer(ServerClient c) throws IOException{
			this.client = c;
			this.application = null;
			this.cache = new ClassDefinitionCache(this.client);
			this.currentState = this.client.getClientState();
		}
		
		public ClassDefinitionCache getCache(){
			return cache;
		}
		
		public ServerClient getClient(){
			return this.client;
		}
		
		public void setApplicatioName(String name){
			this.application = name;
		}
	}


	/**
	 * Background loop that sleeps, asks the allocator to check idle applications outside embedded
	 * and test mode, and then broadcasts. An interrupt from close() only cuts the sleep short; the
	 * loop then finishes that pass and exits once it sees running is false.
	 */
	private class FabricStateThread extends Thread{

		private FabricStateThread(){
			super();
			super.setName("Fabric State Updater Thread");
		}
		
		@Override
		public void run(){
			while(running){
				
				try {sleep(STATE_UPDATE_INTERVAL_TIME);} catch (InterruptedException e) {}
			
				if(!getExecutionContext().isEmbeddedMode() && !getExecutionContext().isTestMode()){
					resources.checkApplicationIdleStateLater();
				}
				
				notifyFabricStateChanged();
			}
			logger.debug("{} returning", getName());
		}
		
	}
	

}
