/*
 * Runs tasks in the current process through a LocalTaskExecutionService, stamping each queued task
 * with this node's context, queue time, driver and local address before handing it over.
 * Construction reads the node id and application name from the default PropertySource, registers a
 * node log file and creates the service. initializeThreads may succeed only once; it derives the
 * hash code from the thread addresses and wakes any caller waiting on this object's monitor in
 * getNodeState. The per-thread submitted/returned counts are shared by queueTask,
 * incrementTasksReturned and getNodeState, each of which locks the map while touching it.
 */
package gov.zenvirio.fabric.application.node;

import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.driver.NodeDriver;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.services.LocalTaskExecutionService;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.LogUtil;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.Network;
import gov.zenvirio.fabric.network.NetworkClassLoader;
import gov.zenvirio.fabric.network.RemoteNodeCommunicationsManager;
import gov.zenvirio.fabric.state.HeapSpaceState;
import gov.zenvirio.fabric.state.NodeState;
import gov.zenvirio.fabric.state.ThreadState;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

/**
 * Node implementation that executes tasks in the local process.
 */
public class LocalNode implements Node {

	private static final Logger logger = Loggers.getLogger(LocalNode.class);
	
	public static final String PROP_THREADS = "fabric.node.threads";

	private ExecutionContext context;
	private LocalTaskExecutionService tes;
	private NodeID fabricID;
	private String application;
	private NodeDriver driver;
	/**
	 * Per thread address, slot 0 counts tasks accepted by queueTask and slot 1 counts tasks
	 * reported returned; entries are created lazily as {0, 0} and are read and written only while
	 * synchronized on this map.
	 */
	private HashMap<ThreadAddress, int[]> tasksSubmittedAndReturned;
	private long runningSince;
	private int hashCode, numThreads, nodeID;
	private boolean dedicated;
	
	
	public LocalNode(ExecutionContext c, int threads, boolean d) {
		// A null context falls back to EMBEDDED for this field.
		context = (c != null) ? c : ExecutionContext.EMBEDDED;
		dedicated = d;		
		nodeID = PropertySource.getDefault().getInt("fabric.node.id", -1);
		// Any "%20" in the configured name becomes a space, so "my%20app" is stored as "my app".
		application = PropertySource.getDefault().getString("fabric.node.application", "application").replace("%20", " ");
		tasksSubmittedAndReturned = new HashMap<ThreadAddress, int[]>();
		
		// add the node log file to the log file group
		String myLogFile = LogUtil.createNodeLogFileName(application, nodeID);
		// The log file is registered only when a node id is configured; the default of -1 skips
		// registration, although the name is still built and logged.
		if(application != null && nodeID > -1) {
			Loggers.addFabricLogFile(context, myLogFile);
		}
		
		logger.debug("my log file: " + myLogFile);
		logger.info("node starting with " + threads + " threads ...");
		tes = new LocalTaskExecutionService(c);
		runningSince = System.currentTimeMillis();
		// Requests of zero or fewer threads are raised to one, e.g. threads = -3 gives numThreads
		// = 1.
		numThreads = Math.max(1,  threads);
		fabricID = new NodeID(Network.getNextLocalInetSocketAddress());
		logger.info("LocalNode initialization complete");
	}
	
	
	protected void setNodeDriverAddress(InetSocketAddress h) {
		fabricID.setAddress(h);
	}
	
	
	public String getApplicationName() {
		return application;
	}
	
	
	public NodeDriver getDriver() {
		return driver;
	}
	
	
	public LocalTaskExecutionService getLocalTaskExecutionService() {
		return tes;
	}
	
	
	public int getNodeID() {
		return nodeID;
	}
	
	
	public NodeState getNodeState(long millisAgo) {
		
		// if the task execution service isn't there yet, wait for initialization
		synchronized(this) {
			if(tes == null) {
				try {
					wait();
				} catch(InterruptedException e) {}
			}
		}
		
		HashMap<ThreadAddress, ThreadState> map = null;
		map = tes.getThreadState(millisAgo);
		
		// fill in the submitted/returned task counts
		synchronized(tasksSubmittedAndReturned) {
			// Each thread the service reports gets the current counts copied into its ThreadState,
			// and a thread with no entry yet gets {0, 0} recorded and reported.
			for(ThreadAddress t : map.keySet()) {
				ThreadState s = map.get(t);
				int[] sr = tasksSubmittedAndReturned.get(t);
				if(sr == null) {
					sr = new int[]{0, 0};
					tasksSubmittedAndReturned.put(t, sr);
				}
				s.setTasksSubmitted(sr[0]);
				s.setTasksReturned(sr[1]);
			}
		}
		
		return new NodeState(HeapSpaceState.local(), map, 
				NetworkClassLoader.getInstance().getRemoteClassLoadCount(), dedicated, false, runningSince);
	}
	
	
	public void halt() throws InterruptedException {
		tes.halt();
	}
	
	
	public void setDriver(NodeDriver d) {
		driver = d;
	}

	
	@Override
	public void addTaskExecutionListener(TaskExecutionListener t) {
		tes.addTaskExecutionListener(t);
	}


	@Override
	public ExecutionContext getExecutionContext() {
		return context;
	}
	
	
	@Override
	public NodeID getFabricComponentID() {
		return fabricID;
	}
	
	
	@Override
	public InetSocketAddress[] getNodeToNodeAddresses() {
		RemoteNodeCommunicationsManager r = RemoteNodeCommunicationsManager.getInstance();
		InetAddress[] ips = Network.getNonLoopbackLocalIPAddresses();
		// With no non-loopback local IPs there are no node-to-node addresses, so null is returned.
		if(ips == null) return null;
		
		// When no communications manager instance exists, the port stays 0 for every address built
		// below.
		int port = 0;
		if(r != null) {
			port = r.getPort();
		}
		
		// One socket address per local IP, all sharing the same port.
		InetSocketAddress[] isa = new InetSocketAddress[ips.length];
		for(int i=0; i<isa.length; i++) {
			isa[i] = new InetSocketAddress(ips[i], port);
		}
		
		return isa;
	}

	
	@Override
	public int getThreadCount() {
		return numThreads;
	}
	
	
	@Override
	public int hashCode() {
		if(tes == null) {
			throw new NodeInitializationException("hashCode() cannot be called called prior to calling initializeThreads()");
		}
		return hashCode;
	}

	
	@Override
	public void incrementTasksReturned(ThreadAddress a) {
		synchronized(tasksSubmittedAndReturned) {
			// A thread can be reported returned before any submission is counted, which creates an
			// entry of {0, 1}.
			int[] sr = tasksSubmittedAndReturned.get(a);
			if(sr == null) {
				sr = new int[]{0, 0};
				tasksSubmittedAndReturned.put(a, sr);
			}
			sr[1]++;
		}
	}


	@Override
	public void initializeThreads(List<ThreadAddress> addresses) {
		// A second call throws once the service reports itself initialized.
		if(tes.isInitialized()) {
			throw new NodeInitializationException("initializeThreads() cannot be called more than once on the same node");
		}
		// Joins each address hash followed by "-", e.g. hashes 5 and 7 give "5-7-", whose String
		// hash becomes this node's hash code; the same addresses in the same order give the same
		// value.
		String s = "";
		for(ThreadAddress t : addresses) {
			s += t.hashCode() + "-";
		}
		hashCode = s.hashCode();
		// Initialization and notifyAll run under this object's monitor, the same one getNodeState
		// waits on.
		synchronized(this) {
			tes.initialize(addresses);
			notifyAll();
		}
	}
	
	
	@Override
	public boolean isDedicated() {
		return dedicated;
	}

	
	@Override
	public boolean isLocal() {
		return true;
	}
	
	
	@Override
	public boolean queueTask(Task t) {
		if(tes == null) {
			throw new NodeInitializationException("queueTask(" + t + ") called before initializeThreads() complete");
		}
		
		// The task is stamped before queueing so the executing service sees the context, queue
		// time, driver and local IP.
		t.setNodeExecutionContext(context);
		t.setNodeQueueTime(System.currentTimeMillis());
		t.setDriver(driver);
		t.setLocalInetAddress(fabricID.getAddress().getAddress());
		boolean val;
		// The submitted count grows only when the service accepts the task; a rejected task leaves
		// the counts unchanged and false is returned.
		if(val = tes.queueTask(t)) {
			synchronized(tasksSubmittedAndReturned) {
				int[] sr = tasksSubmittedAndReturned.get(t.getThreadAddress());
				if(sr == null) {
					sr = new int[]{0, 0};
					tasksSubmittedAndReturned.put(t.getThreadAddress(), sr);
				}
				sr[0]++;
			}
		}
		return val;
	}


	@Override
	public void removeTaskExecutionListener(TaskExecutionListener t) {
		tes.removeTaskExecutionListener(t);
	}


	@Override
	public void threadAddressTableUpdated(HashMap<ThreadAddress, InetSocketAddress[]> t) {
		if(tes != null) {
			tes.threadAddressTableUpdated(t);
		}
	}
	
	
	@Override
	public void threadMessageReceived(ThreadMessage message) {
		// The message is placed in the service's mailbox under its recipient.
		tes.getMessageMailbox().put(message.getRecipient(), message);
	}
	
	
	@Override
	public String toString() {
		// Without a task execution service, toString gives the canonical class name; otherwise it
		// uses Object's default form.
		if(tes == null) {
			return this.getClass().getCanonicalName();
		} else {
			return super.toString();
		}
	}
}
