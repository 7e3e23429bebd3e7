/*
 * Launches node JVMs as child processes on this host, waits for each to call back over RMI, and
 * then tracks, restarts or tears them down. startNodes files one NodeStartThread per settings
 * entry in the starting map under its numeric node ID and then joins the threads. The new node
 * calls register remotely, which moves it into the started map and releases that thread's
 * semaphore. Once the joins are done, startNodes hands each registered process to the local host's
 * node table. Outside embedded mode a NodeProcessThread watches each registered process and may
 * call startNodes again to restart it. The started map's monitor guards both maps.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.node.LocalNode;
import gov.zenvirio.fabric.application.node.ManagedNode;
import gov.zenvirio.fabric.application.node.ManagedNodeProcess;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.ManagedNodeStub;
import gov.zenvirio.fabric.management.NodeManagerStub;
import gov.zenvirio.fabric.network.ClassDefinitionCache;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;
import gov.zenvirio.fabric.network.Network;
import gov.zenvirio.fabric.network.NetworkClassRepository;
import gov.zenvirio.fabric.network.PortRange;
import gov.zenvirio.fabric.system.ClassPath;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.Library;
import gov.zenvirio.fabric.system.VirtualMachine;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the NodeManagementService interface for deployed Fabric.
 */
public class DeployedNodeManagementService extends UnicastRemoteObject implements
	NodeManagementService, NodeManagerStub, NodeAllocationService {
    
    /**
     * Milliseconds of launch delay added per position in a startNodes batch; the third entry, for
     * example, sleeps 2 * 100 = 200 ms before spawning.
     */
    public static final long STARTUP_STAGGER_TIME = 100;
    /**
     * A monitored node that exits within 5000 ms of registering is reported as failed rather than
     * restarted.
     */
    public static final long MIN_NODE_LIVE_TIME = 5000;
    public static final String PROP_HOST_NODE_LISTENER_PORT = "fabric.host.port.node";
    /**
     * Used both as the hostLifeline polling interval and as the 5000 ms that each launch attempt
     * waits for registration.
     */
    public static final int LIFELINE_PERIOD_SEC = 5;
    
    /**
     * The constructor takes one port from this range, 28672 to 29695, for the registry that nodes
     * call back on.
     */
    public static final int DEF_NODE_PORT_LOW = 28672;
    public static final int DEF_NODE_PORT_HIGH = 29695;
    
    private static final long serialVersionUID = 1L;
    
    private static final Logger logger = Loggers.getLogger(DeployedNodeManagementService.class);
    
    //node port numbers
    private PortRange nodePortRange;
    /**
     * Passed to every launched node as -Dfabric.host.port.node so it can reach the registry bound
     * in the constructor.
     */
    private int nodeListenerPort;
    
    private LocalNodeBridge bridge;
    
    //map of nodes being started (not yet summoned to driver)
    private Map<Integer,NodeStartThread> starting;
    
    //map of new nodes that have summoned back to the driver
    private Map<NodeID,ManagedNodeProcess> started;
    
    //registry for receiving requests from nodes
    private Registry nodeRequests;
    
    //the driver address provided by the server, if used
    private InetAddress driverAddress;
    
    
    protected DeployedNodeManagementService(LocalHost localHost) throws RemoteException {
	// Exports this object on an anonymous port (0) using the fabric socket factories, so remote
	// calls can reach it.
	super(0, FabricRMIClientSocketFactory.forNodesOrDrivers(localHost.toString()), 
		FabricRMIServerSocketFactory.forLocalComponents());
	
	// If fabric.server.host is set and resolves, that address is used for every node; an
	// unresolvable name leaves driverAddress null, so startNodes probes for one instead.
	String driverHost = PropertySource.getDefault().getString("fabric.server.host", null);
	if(driverHost != null){
	    try {
		driverAddress = InetAddress.getByName(driverHost);
	    } catch (IOException e) {
		//ignore
	    }
	}
	
	nodePortRange = new PortRange(DEF_NODE_PORT_LOW, DEF_NODE_PORT_HIGH);
	
	nodeListenerPort = nodePortRange.removeNextPortNumber();

	bridge = new LocalNodeBridge(localHost);
	
	// In embedded mode no registry is created, so nodeRequests stays null and shutdown skips the
	// unbind and the process teardown.
	if(!localHost.getExecutionContext().isEmbeddedMode()){
	    nodeRequests = LocateRegistry.createRegistry(nodeListenerPort);
	    nodeRequests.rebind(NodeManagerStub.class.getCanonicalName(), this);
	}
	
	starting = new HashMap<Integer,NodeStartThread>();
	started = new HashMap<NodeID,ManagedNodeProcess>();
    }
    
    
    protected int getNodeListenerPort(){ return nodeListenerPort; }
    
    
    @Override
    public void addLocalNode(ApplicationSettings settings, HostID hostID, LocalNode node) {
        bridge.addLocalNode(settings, hostID, node);
    }
    
    @Override
    public byte[] findClassDefinition(String name, ClientID clientID) throws ClassNotFoundException, IOException {
        // Both exception types are logged and then rethrown, so the remote caller still sees the
        // failure.
        try{
            return bridge.getLocalHost().getServerClassRepository().findClassDefinition(name, clientID);
        } catch(ClassNotFoundException e){
            logger.error("host {} couldn't find defintion for class {}", clientID, name, e);
            throw e;
        } catch(IOException e){
            logger.error("host {} couldn't find defintion for class {}", clientID, name, e);
            throw e;
        }
    }
    
    @Override
    public byte[] findResource(String name, ClientID clientID) throws IOException {
        byte[] res = bridge.getLocalHost().getServerClassRepository().findResource(name, clientID);
        logger.debug("findResource({},{}) returning {}", name, clientID, res);
        return res;
    }
    
    /**
     * Blocks the calling node until its ID is no longer in the local host's node table. The call
     * returns no sooner than one 5 s period, because each check follows a sleep. An interrupt is
     * printed and polling goes on.
     */
    @Override
    public void hostLifeline(NodeID id) throws RemoteException {
        ManagedNodeProcess mnp;
        do{
            try {
	    	//periodically check
	    	Thread.sleep(LIFELINE_PERIOD_SEC * 1000);
	        } catch (InterruptedException e) {
		    e.printStackTrace();
	        }
            mnp = bridge.getLocalHost().getNode(id);
        }while(mnp != null); 
    }
       
    @Override
    public ClientID register(ManagedNodeStub thisNode, int port, int nodeID) throws RemoteException {
	logger.debug("register({},{},{}) called", thisNode, port, nodeID);
	// Holding this lock serializes registration with the bookkeeping in startNodes and with
	// NodeStartThread.destroyImmediately.
	synchronized(started){
	    // Removing the entry claims the start thread. A repeated register for the same ID, or one
	    // that arrives after the thread has given up, finds nothing and gets null.
	    NodeStartThread nst = starting.remove(nodeID);
	    if(nst == null){
		logger.error("NodeStartThread not found for register call, returning null");
		return null;
	    }
	    
	    try{
		logger.debug("creating process object ...");
		LocalHost host = bridge.getLocalHost();
		// nst.proc is the OS process spawned by the start thread's latest attempt.
		ManagedNodeProcess proc = new ManagedNodeProcess(host.getExecutionContext(), thisNode.getFabricComponentID(), nst.settings, 
			port, nodeID, thisNode, nst.proc, host.getHostID());

		logger.debug("starting NodeProcessThread ...");
		if(!host.getExecutionContext().isEmbeddedMode()){
		    new NodeProcessThread(proc).start();
		}
		
		logger.debug("adding process to map, releasing semaphore");
		// The entry is added to started and nst.managed is set before the permit is released. The
		// start thread then stops waiting and exits, and startNodes, once its join returns, reads
		// managed and looks the ID up in started.
		started.put(proc.getFabricComponentID(), proc);
		nst.managed = proc;
		nst.startSemaphore.release();
		
		logger.debug("register() call complete");
		return nst.settings.getClientID();
	    } catch (Exception e){
		//exception occurred, halt the started thread to prevent process from leaking
		logger.error("register() failed, destroying node process", e);
		// The starting entry is already gone, so with proc set this call kills the process, and
		// the node receives null.
		nst.destroyImmediately();
	    }
	}
	
	return null;
    }
    
    @Override
    public void removeLocalNode(NodeID id) {
        bridge.removeLocalNode(id);
    }
    
    @Override
    public void shutdown() {
       // The registry and the started map's processes are handled only outside embedded mode.
       if(nodeRequests != null){
	    try {
		nodeRequests.unbind(NodeManagerStub.class.getCanonicalName());
	    } catch (Exception e) {
		//ignore
	    }
	    
	    synchronized(started){
		// Kills only processes that registered but have not yet been moved to the host's node
		// table by startNodes.
		for(ManagedNodeProcess p : started.values()){
		    p.destroy(true);
		}
		started.clear();
	    }
	    
	    try {
		UnicastRemoteObject.unexportObject(nodeRequests, true);
	    } catch (NoSuchObjectException e) {
		logger.error("unexpected exception occurred", e);
	    }
	}
	
	try {
	    // Unexports this object with force=true, so pending calls do not keep it exported.
	    UnicastRemoteObject.unexportObject(this, true);
	} catch (NoSuchObjectException e) {
	    logger.error("unexpected exception occurred", e);
	} 
    }
    
    /**
     * Start nodes with the provided settings. A list of metadata objects which represent the started nodes are returned.
     * 
     * @param settings the node settings
     * @return the started node addresses (or null if no nodes were specified to start)
     */
    @Override
    public List<NodeMetadata> startNodes(Collection<NodeSettings> settings) throws IOException {
	// A null or empty collection gives null, not an empty list.
	if(settings == null || settings.isEmpty()){
	    return null;
	}
	logger.debug("startNodes({}) called ...", settings);
	
	List<NodeMetadata> list = new LinkedList<NodeMetadata>();

	// This 5000 ms floor, raised to the largest configured wait, is only logged; the joins below
	// use a fixed 20000 ms per thread.
	long startupWaitTime = 5000;
	int staggerMultiplier = 0;
	
	List<NodeStartThread> threads = new LinkedList<NodeStartThread>();
	// Because the lock is held while spawning, a node that registers early waits until every
	// thread of the batch is recorded in starting.
	synchronized(started){ //don't allow other started/stop calls
	    for(NodeSettings s : settings){
		
		//if the driver address was not provided query for the address
		if(driverAddress == null){
		    // The address is stored in the field, so once one probe (4000 ms timeout) finds it, it
		    // is reused for this and later batches.
		    driverAddress = Network.getFirstReachableInetAddress(4000, s.getDriverHostAddresses());
		}

		int id = bridge.getNextNodeID();
		
		//settings is just a data source
		s.setPreferredDriverAddress(driverAddress);
		
		//id is hotswapped into the node startup vm args
		NodeStartThread nst = new NodeStartThread(id, s, staggerMultiplier * STARTUP_STAGGER_TIME);
		threads.add(nst);
		starting.put(id, nst);
		nst.start();
		
		startupWaitTime = Math.max(startupWaitTime, s.getStartupWaitTime());
		
		staggerMultiplier++; //bump stagger counter
	    }
	}
	
	Iterator<NodeStartThread> iterator = threads.iterator();
	logger.debug("waiting up to {} ms for nodes to start ...", startupWaitTime);
	
	long waited = System.currentTimeMillis();
	try{
	    // Joins run one after another, so a full batch can take up to 20 s per thread. Each thread
	    // makes three 5 s attempts plus its stagger, and one still running after its join is
	    // killed.
	    for(NodeStartThread nst : threads){
		nst.join(20000);
		if(nst.isAlive()){ 
		    nst.destroyImmediately();
		}
	    } 
	}catch(InterruptedException e){
	    logger.error("interrupted unexpectedly", e);
	    
	    // The iterator was created before the join loop and was not advanced by it, so this walks
	    // every thread from the first and kills each; the list returned is empty.
	    while(iterator.hasNext()){
		NodeStartThread nst = iterator.next();
		nst.destroyImmediately();
	    }
	    
	    return list;
	}
	waited = System.currentTimeMillis() - waited;
	logger.debug("waited {} ms", waited);
	
	int success = 0;
	synchronized(started){
	    for(NodeStartThread t : threads){
		ManagedNodeProcess proc = t.managed;
		// managed stays null if the node never registered. The removal from started also fails if
		// shutdown has already cleared that map, and such a thread is skipped.
		if(proc == null || started.remove(proc.getFabricComponentID()) == null){
		    continue;
		}
		NodeID id = proc.getFabricComponentID();
		
		bridge.getLocalHost().putNode(id, proc);
		
		starting.remove(proc.getPort());
		NodeMetadata metadata = new NodeMetadata(proc.getApplicationName(), id, proc.getNodeSettings().getThreadCount(), 
			proc.getNodeSettings().isDedicated());
		proc.setNodeMetadata(metadata);
		list.add(metadata);
		success++;
	    }
	    
	    //destroy remaining nodes that failed to launch
	    logger.debug("{} nodes started successfully, {} failed to start", success, threads.size() - success);
	    // A thread whose own entry is still in starting never registered, so its process is killed
	    // and the entry dropped.
	    for(NodeStartThread nst : threads){
		if(starting.get(nst.nodeID) == nst){
		    nst.destroyImmediately();
		    starting.remove(nst.nodeID);
		}
	    }
	}
	
	logger.debug("startNodes({}) finished", settings);
	return list;
    }
    
    /**
     * Stops the nodes associated with the listed metadata.
     * 
     * @param addresses the list of nodes to stop
     */
    @Override
    public void stopNodes(Collection<NodeMetadata> addresses, boolean waitForTasks) throws IOException {
	logger.debug("stopNodes({}) called ...", addresses);
	LocalHost host = bridge.getLocalHost();
	
	// With waitForTasks, the nodes are halted in parallel and all halts are joined before the
	// forced destruction below.
	if(waitForTasks){
	    List<Thread> threads = new LinkedList<Thread>();
	    for(NodeMetadata metadata : addresses){
		ManagedNodeProcess proc = host.getNode(metadata.getNodeID());
		if(proc != null){
		    Thread t = new NodeHaltThread(proc);
		    threads.add(t);
		    t.start();
		}
	    }
	    
	    //join all threads
	    for(Thread t : threads){
		try {
		    t.join();
		} catch (InterruptedException e) {
		    logger.error("unexpected exception occurred", e);
		}
	    }
	}
	
	for(NodeMetadata metadata : addresses){
	    // Removing the node from the host table first also ends any hostLifeline call blocked for
	    // that node.
	    ManagedNodeProcess proc = host.removeNode(metadata.getNodeID());
	    if(proc != null){
		proc.destroy(true);
	    }
	}

	// Prunes cached class definitions by client. If cached clients are {A, B} and the remaining
	// nodes serve only A, B's entries are cleared; with no nodes left, the whole cache is cleared.
	NetworkClassRepository repo = host.getServerClassRepository();
	if(repo instanceof ClassDefinitionCache){
	    ClassDefinitionCache cache = (ClassDefinitionCache)repo;
	    Set<ClientID> cachedClients = cache.getAllClientAddresses();
	    Set<ClientID> surviving = new HashSet<ClientID>();
	    
	    //determine the surviving clients that using the cache
	    for(ManagedNodeProcess mnp : host.getNodes()){
		surviving.add(mnp.getNodeSettings().getClientID());
	    }
	    
	    if(surviving.isEmpty()){
		//total purge
		cache.clear();
	    } else {
		//purge false survivors
		for(ClientID c : cachedClients){
		    if(!surviving.contains(c)){
			//if the client address is not in the surviving set, clear its contents
			cache.clear(c);
		    }
		}
	    }
	}
	
	logger.debug("stopNodes({}) finished", addresses);
    }
    
    
    /**
     * Blocking halt of a node process.
     */
    private class NodeHaltThread extends Thread {
	
	private ManagedNodeProcess proc;
	
	private NodeHaltThread(ManagedNodeProcess p){
	    super("Node Halt Thread");
	    this.proc = p;
	}

	@Override
	public void run() {
	    try {
		// Any exception is logged, so the thread still finishes and stopNodes' join returns.
		proc.halt(); //blocking call!
	    } catch (Exception e) {
		logger.error("exception occured during node halt", e);
	    }
	}
	
    }
    
    
    /**
     * Thread for watching/restarting node processes.
     */
    private class NodeProcessThread extends Thread {
	
	private ManagedNodeProcess mnp;
	
	private NodeProcessThread(ManagedNodeProcess m){
	    super("Node Process Monitor Thread");
	    this.mnp = m;
	}

	@Override
	public void run() {
	    try {
		// The timer starts once the node has registered, so time measures how long the process
		// lived under monitoring.
		long time = System.currentTimeMillis();
		mnp.waitFor();
		LocalHost host = bridge.getLocalHost();
		host.removeNode(mnp.getFabricComponentID());
		logger.info("node process terminated: {}-{}", mnp.getApplicationName(), mnp.getNodeID());
		time = System.currentTimeMillis() - time;
		
		// A process the fabric killed itself is neither reported as failed nor restarted.
		if(mnp.killedByFabric()){
		    return;
		}

		//check if node failed quickly, and it is a non-dedicated node
		if(time < MIN_NODE_LIVE_TIME || mnp.getNodeMetadata().isDedicated()){
		    //won't try to restart a process that died too quickly, or was dedicated to an application
		    try {
	                host.getServer().nodeFailed(mnp.getNodeMetadata());
	            } catch (IOException e) {
	        	logger.error("server.nodeFailed({}) call failed", mnp.getNodeMetadata(), e);
	            }
		    return;
		}
		
		//try to restart node
		List<NodeSettings> r = new LinkedList<NodeSettings>();
		r.add(mnp.getNodeSettings());
		try {
		    // The restart goes through startNodes with the stored settings, which gets a fresh
		    // node ID. The first returned metadata is reported to the server as the replacement.
		    List<NodeMetadata> l = startNodes(r);
		    if(!l.isEmpty()){
			host.getServer().nodeRestarted(mnp.getNodeMetadata(), l.get(0));
			logger.debug("node {} restarted successfully, new metadata == {}", mnp.getNodeMetadata(), l.get(0));
			return;
		    }
		} catch (IOException e) {
		    logger.info("attempt to restart node {} failed", mnp.getNodeMetadata(), e);
		} 
		
		//restart failed
		try {
	            host.getServer().nodeFailed(mnp.getNodeMetadata());
	        } catch (IOException e) {
	            logger.error("server.nodeFailed({}) call failed", mnp.getNodeMetadata(), e);
	        }
	    } catch (InterruptedException e) {
		logger.error("interrupted while waiting for node process: {}-{}",
			mnp.getApplicationName(), mnp.getNodeID(), e);
	    }
	}
	
    }
    
    
    /**
     * Thread for starting a node process.
     */
    private class NodeStartThread extends Thread {
	
	private int nodeID;
	private NodeSettings settings;
	/**
	 * Volatile because destroyImmediately reads it from other threads while run assigns it on each
	 * attempt.
	 */
	private volatile Process proc;
	/**
	 * Set by destroyImmediately() or by run on failure. run checks it after its attempts and then
	 * calls destroyImmediately, killing a process spawned in the meantime.
	 */
	private boolean destroyImmediately;
	
	private long startupWait = 0;
	
	/**
	 * Starts with no permits; register releases the one that ends the wait in run.
	 */
	private Semaphore startSemaphore;
	
	private ManagedNodeProcess managed;
	
	private NodeStartThread(int id, NodeSettings s, long startSleep){
	    super("Node Startup Thread");
	    this.nodeID = id;
	    this.settings = s;
	    this.proc = null;
	    this.startupWait = startSleep;
	    destroyImmediately = false;
	    this.startSemaphore = new Semaphore(0);
	}
	
	private void destroyImmediately(){
	    // Runs under the started lock. A spawned process is killed; before any spawn, the starting
	    // entry is removed so that a late register finds nothing.
	    synchronized(DeployedNodeManagementService.this.started){
		if(proc != null){
		    proc.destroy();
		} else {
		    starting.remove(nodeID);
		}
		destroyImmediately = true;
	    }
	}

	@Override
	public void run() {
	    // The command carries this thread's node ID and the shared listener port, which is how the
	    // node names itself when it calls register.
	    List<String> command = createNodeCommandList(this.settings, bridge.getLocalHost().getHostLibrary().getLibFolderPath(),
		    nodeID, nodeListenerPort);
	    
	    StringBuilder sb = new StringBuilder();
	    Iterator<String> it = command.iterator();
	    while(it.hasNext()){
		sb.append(it.next());
		if(it.hasNext()){
		    sb.append(' ');
		}
	    }
	    logger.info("starting node: {}", sb);

	    //handle startup wait
	    if(startupWait > 0){ 
		try {
	            Thread.sleep(startupWait);
	        } catch (InterruptedException e) {
	            logger.error("", e);
	        }
	    }
	    
	    try {
		boolean destroy = true;
		NODE_START_LOOP:
		for(int i=1; i<4; i++){
		    ProcessBuilder pb = new ProcessBuilder(command);
		    pb.redirectErrorStream(true);
		    proc = pb.start();
		    
		    try {
			if(startSemaphore.tryAcquire(LIFELINE_PERIOD_SEC * 1000, TimeUnit.MILLISECONDS)){
			    logger.info("node process for {}-{} started on attempt {}", 
				    settings.getApplicationName(), nodeID, i);
			    destroy = false;
			    break NODE_START_LOOP;
			} else {
			    /* 
			     * Only destroy the process before the next attempt if the node is still
			     * waiting in the starting map.
			     */
			    synchronized(DeployedNodeManagementService.this.started){
				// If register has already removed the entry, it raced the timeout and the process
				// is kept.
				if(DeployedNodeManagementService.this.starting.containsKey(nodeID)){
				    proc.destroy();
				}
			    }
			}
		    } catch (InterruptedException e) {
			logger.error("interrupted unexpectedly", e);
		    }
		}
			
		// destroy stays true only if no attempt was acknowledged by register.
		if(destroy){
		    logger.error("node {}-{} failed to connect to driver", settings.getApplicationName(), nodeID);
		    destroyImmediately = true;
		}
	    } catch (IOException e){
		logger.error("node process for {}-{} failed to start due to an IOException", 
			settings.getApplicationName(), nodeID, e);
		destroyImmediately = true;
	    }
	    
	    if(destroyImmediately){
		destroyImmediately();
	    }
	}

    }
    
    
    public static List<String> createNodeCommandList(NodeSettings settings, String hostLib, int nodeID, int nodeListenerPort){
	// Uses ManagedNode as the main class of the node JVM.
	return createNodeCommandList(settings, hostLib, nodeID, nodeListenerPort, ManagedNode.class);
    }

    
    public static List<String> createNodeCommandList(NodeSettings settings, String hostLib, int nodeID, int nodeListenerPort, 
	    Class<?> nodeCls){
	//create relative classpath
	ClassPath classpath = new ClassPath(hostLib, ClassPath.prefixRelativeClasspaths(
		Library.createUserFolderPrefix(settings.getApplicationName()), settings.getRelativeClasspath()));
	String absolute = settings.getAbsoluteClasspath();

	
	//construct the command list
	LinkedList<String> cmd = new LinkedList<String>();
	cmd.addLast(VirtualMachine.getJavaExecutable());
	// -d64 is added only on a 64-bit JVM older than version 9.
	if(!VirtualMachine.is32Bit() && VirtualMachine.getJavaVersion() < 9){
	     cmd.addLast("-d64");
	}
	if(VirtualMachine.isServerJVMAvailable()){
	    cmd.addLast("-server");
	}
	
	int heapInit = settings.getNodeHeapSpaceInitial();
	int heapMax = settings.getNodeHeapSpaceMax();
	logger.debug("heapInit == {}, heapMax == {}", heapInit, heapMax);
	
	// -Xms is emitted only if heapInit is at least 8 and no larger than heapMax. Settings 4/512
	// give just -Xmx512m, and 256/128 give just -Xmx128m.
	if(heapInit >= 8 && heapInit <= heapMax) cmd.addLast("-Xms" + heapInit + 'm');
	cmd.addLast("-Xmx" + heapMax + 'm');
	
	String[] vmArgs = settings.getNodeVMArgs();
	if(vmArgs != null && vmArgs.length > 0){
	    for(String v : vmArgs){
		cmd.addLast(v);
	    }
	}
	
	// Relies on the preferred driver address that startNodes sets on the settings before the
	// thread starts.
	cmd.addLast("-Dfabric.driver.host=" + settings.getPreferredDriverAddress().getHostAddress());
	cmd.addLast("-Dfabric.driver.port.application=" + settings.getDriverPort());
	cmd.addLast("-Dfabric.node.threads=" + settings.getThreadCount());
	cmd.addLast("-Dfabric.node.id=" + nodeID);
	// Spaces in the application name become %20, so "My App" is passed as My%20App.
	cmd.addLast("-Dfabric.node.application=" + settings.getApplicationName().replace(" ", "%20"));
	cmd.addLast("-Dfabric.internode.communication.enabled=" + settings.isNodeToNodeCommunicationEnabled());
	cmd.addLast("-Dfabric.application.socket.buffer.size=" + settings.getApplicationSocketBufferSize());
	cmd.addLast("-Dfabric.node.dedicated=" + settings.isDedicated());
	cmd.addLast("-Dfabric.host.port.node=" + nodeListenerPort);
	cmd.addLast("-Dlog4j.configuration=file:cfg" + FileSystem.getFileSeparator() + "fabric.log4j");
	cmd.addLast("-cp");
	StringBuilder cp = new StringBuilder(classpath.getResolved());
	// A non-empty absolute classpath is appended after the resolved relative one, joined by the
	// platform path separator.
	if(absolute != null && !"".equals(absolute)){
	    cp.append(ClassPath.getPathSeparator() + ClassPath.validatePathSeparators(absolute));
	}
	cmd.addLast(cp.toString());
	cmd.addLast(nodeCls.getCanonicalName());
	
	return cmd;
    }
    
    
    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still running, so
     * that exception means the process is alive.
     */
    public static boolean isProcessAlive(Process p){
	try{
	    p.exitValue();
	    return false;
	} catch(IllegalThreadStateException e){
	    return true;
	}
    }

}
