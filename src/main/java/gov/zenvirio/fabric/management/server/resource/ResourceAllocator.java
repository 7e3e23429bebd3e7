package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.settings.ResourceAllocationMode;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.LocalServer;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.state.ThreadAllocationCode;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Abstract base class for ResourceAllocator subclasses. A resource allocator decides how and when 
 * nodes are run for applications as hosts and applications are added and removed.
 * 
 * In order to track node/application threading, the ResourceAllocator maintains a HostStateContainer
 * for every known host which provides access to the most recent state update for the host.
 * 
 * Calls that change resource state (such as addHost, addApplication, etc.) are not executed directly
 * but are queued and executed one at a time on the allocator thread, ordered by {@link Priority} and
 * then by creation time.
 */
public abstract class ResourceAllocator {
	
	/** logging object */
	private final static Logger logger = Loggers.getLogger(ResourceAllocator.class);
	
	/** idle rebalance properties prefix */
	protected static final String PROP_PFX = "fabric.allocator.idle_rebalance.";
	/** property key for idle rebalance enabling */
	protected static final String PROP_REBALANCE_ON_IDLE = PROP_PFX + "enabled";
	/** property key for idle rebalance timeout */
	protected static final String PROP_REBALANCE_TIME = PROP_PFX + "timeout";
	
	/** local server associated with this resource allocator */
	private LocalServer server;
	
	/** container for known hosts and their thread allocation state */
	private HashMap<HostID, HostStateContainer> hosts;
	
	/** container for pending allocator calls */
	private PriorityBlockingQueue<ResourceAllocatorQueueable> calls;
	
	/** thread that executes allocator calls one at a time */
	private AsynchronousMethodExecutor thread;
	
	/** used for host lookup by IP address */
	private Map<InetAddress, HashSet<Host>> ipsToHosts;
	
	/** if automatic application rebalancing is enabled, this is the default maximum idle application time (in ms) before it is returned to the pool */
	private final long defAppIdleTimeout;
	
	/** if true, automatic idle timeout will be enabled */
	private volatile boolean idleTimeoutEnabled;
	
	/** if true, the ResourceAllocator is running and accepting work */
	private volatile boolean running;
	
	/**
	 * create a resource allocator associated with the specified local server
	 * 
	 * @param s  server to associate resource allocator with
	 * 
	 * @throws NullPointerException if server passed in is null
	 */
	public ResourceAllocator(LocalServer s) {
		if (s == null)
			throw new NullPointerException();
		
		// Both values come from the default property source. Idle rebalance is off by default, and
		// the timeout defaults to 600000 ms, which is 10 minutes.
		idleTimeoutEnabled = PropertySource.getDefault().getBoolean(PROP_REBALANCE_ON_IDLE, false);
		defAppIdleTimeout = PropertySource.getDefault().getLong(PROP_REBALANCE_TIME, 600000L);
		// running must be true before thread.start(), or the executor loop would exit at once.
		running = true;
		server = s;
		ipsToHosts = new HashMap<InetAddress, HashSet<Host>>();
		hosts = new HashMap<HostID, HostStateContainer>();
		// The queue orders calls by ResourceAllocatorQueueable.compareTo: Priority order first,
		// then creation time.
		calls = new PriorityBlockingQueue<ResourceAllocatorQueueable>();
		thread = new AsynchronousMethodExecutor();
		thread.start();
	}
	
	/** 
	 * Get the local server associated with this ResourceAllocator 
	 * 
	 * @return local server associated with this resource allocator
	 */
	protected LocalServer getLocalServer() {
		return server;
	}
	
	/** Get the local server's cached thread pool 
	 * 
	 * @return thread pool from local server object
	 */
	protected ExecutorService getCachedThreadPool() {
		return server.getCachedThreadPool();
	}
	
	/** 
	 * Gets the maximum application idle time (in milliseconds) before threads for that application are 
	 * removed from the fabric cluster and returned to the resource pool. 
	 * 
	 * @param app  application to get maximum app idle time for
	 * 
	 * @return -1 if the application is dedicated or idle rebalance is not enabled for it,
	 *         otherwise maximum application idle time is returned
	 */
	protected long getMaxIdleTime(ApplicationSettings app) {
		// Dedicated applications are never released for being idle.
		if (app.getResourceAllocationMode()==ResourceAllocationMode.DEDICATED)
			return -1;
		// A timeout below 1 ms counts as disabled for that application.
		if (!app.isIdleRebalanceEnabled() || app.getIdleRebalanceTimeout()<1)
			return -1;
		// The default acts as a floor. With a 600000 default, an app asking 300000 gets 600000,
		// and one asking 900000 gets 900000.
		return Math.max(defAppIdleTimeout, app.getIdleRebalanceTimeout());
	}
	
	/**
	 * Gets the hosts for the specified host name. Note that when resolving host names to 
	 * host objects, all of a given host's addresses are resolved and compared, so if a host 
	 * has at least one address in common its addresses are consider "part of the same host".
	 * 
	 * @param hostname  hostname to match
	 * 
	 * @return set of hosts that match the specified hostname (or an empty set if there are no matches)
	 */
	protected HashSet<Host> getHostsForHostname(String hostname) {
		HashSet<Host> hosts = new HashSet<Host>();
		hostname = hostname.toLowerCase();
		InetAddress[] hAddrs = null;
		
		try {
			// If resolution fails, hAddrs stays null and only the exact host name comparison below
			// can match.
			hAddrs = InetAddress.getAllByName(hostname);
		} catch (IOException e) { /* host may not resolve */ }
		
		synchronized(ipsToHosts) {
			for(InetAddress a : ipsToHosts.keySet()) {
				// Reverse lookups for each key may happen here while the ipsToHosts lock is held.
				String hostname2 = a.getHostName();
				if (hostname.equalsIgnoreCase(hostname2)) {
					hosts.addAll(ipsToHosts.get(a));
					// An exact name match returns only the hosts under that one address.
					return hosts;
				} else if (hAddrs!=null && hAddrs.length>0) {
					boolean breakOut = false;
					for (InetAddress a2 : hAddrs) {
						// Besides equal addresses, a key also matches when the IP text is the same
						// and its name starts with the resolved name, e.g. "node1.lan" against
						// "node1".
						if (a.equals(a2) || (a.getHostName().toLowerCase().startsWith(a2.getHostName().toLowerCase()) && a.getHostAddress().equalsIgnoreCase(a2.getHostAddress()))) {
							hosts.addAll(ipsToHosts.get(a));
							breakOut = true;
							break;
						}
					}
					// The search stops at the first matching key. Hosts under other matching
					// addresses are not added.
					if (breakOut)
						break;
				}
			}
		}	
	
		return hosts;
	}
	
	/**
	 * Maps a raw socket address to a host object
	 * 
	 * @param hAddr  host address
	 * @param h      host object
	 */
	protected void mapAddressToHost(InetSocketAddress hAddr, Host h) {
		synchronized(ipsToHosts) {
			// The map is keyed by IP only, with the port ignored, so hosts on different ports of
			// one machine share a set.
			HashSet<Host> hosts = ipsToHosts.get(hAddr.getAddress());
			if (hosts==null) {
				hosts = new HashSet<Host>();
				ipsToHosts.put(hAddr.getAddress(), hosts);
			}
			hosts.add(h);
		}
	}
	
	/**
	 * removes a host mapping on a raw socket address to a host object
	 * 
	 * @param hAddr  host address
	 * @param h      host object
	 */
	protected void removeAddressToHostMapping(InetSocketAddress hAddr, Host h) {
		synchronized(ipsToHosts) {
			HashSet<Host> hosts = ipsToHosts.get(hAddr.getAddress());
			if (hosts!=null) {
				hosts.remove(h);
				// Empty sets are dropped, so every key has at least one host.
				if (hosts.isEmpty())
					ipsToHosts.remove(hAddr.getAddress());
			}
		}
	}
	
	/**
	 * Implementation for adding applications.
	 * 
	 * @param app  new settings object (as if addApplication was called)
	 * 
	 * @return the application settings to hand back to the caller of addApplication
	 * @throws ResourceAcquisitionException  if resources for the application could not be acquired
	 * @throws IOException if an I/O error occurred while adding the application
	 */
	protected abstract ApplicationSettings addApplicationImpl(ApplicationSettings app) throws IOException, ResourceAcquisitionException;
	
	/**
	 * Implements adding hosts. 
	 * 
	 * @param h host to add
	 */
	protected abstract void addHostImpl(Host h);
	
	/**
	 * Checks all application run slots to see if any need to be released
	 */
	protected abstract void checkApplicationIdleState();
	
	/**
	 * handles host policy change
	 * 
	 * @param hostIP      ip of host for which policy has changed
	 * @param newPolicy   new policy applied to host
	 */
	protected abstract void hostPolicyChangedImpl(InetAddress hostIP, ResourcePolicy newPolicy);
	
	/**
	 * handles node failure
	 * 
	 * @param n  failed node
	 */
	protected abstract void nodeFailedImpl(NodeMetadata n);
	
	/**
	 * handles node restart
	 * 
	 * @param f  failed node
	 * @param r  restarted node
	 */
	protected abstract void nodeRestartedImpl(NodeMetadata f, NodeMetadata r);
	
	/**
	 * handles application removal
	 * 
	 * @param a  application to remove
	 */
	protected abstract void removeApplicationImpl(ApplicationSettings a);

	/**
	 * handles host removal
	 * 
	 * @param h  host to remove
	 */
	protected abstract void removeHostImpl(Host h);
	
	/**
	 * returns a set of all hosts currently allocated to this server
	 * 
	 * @return all hosts allocated to this server (set may be empty)
	 */
	public abstract Set<Host> getAllHosts();
	
	/** Returns true if the ResourceAllocator contains the passed in Application.
	 * 
	 * @param app  application to check
	 * 
	 * @return true if the ResourceAllocator contains the passed in Application
	 */
	public abstract boolean containsApplication(ApplicationSettings app);
	
	/** application count getter 
	 * 
	 * @return number of allocated applications
	 */
	public abstract int getApplicationCount();
	
	/**
	 * gets the number of application threads (node/application pairs) running on the 
	 * specified host
	 * 
	 * @param h host to get thread count for
	 * 
	 * @return number of application threads running on the specified host
	 */
	public abstract int getHostThreadCount(Host h);
	
	/**
	 * collects the most recent state of every known host
	 * 
	 * @return map of {@link HostID} keys and {@link HostState} objects containing typical per-host metrics 
	 */
	public HashMap<HostID, HostState> accumulateHostState() {
		HashMap<HostID, HostState> map = new HashMap<HostID, HostState>();
		// The result is a snapshot copied under the lock. Hosts with no state yet are left out.
		synchronized(hosts) {
			for (HostID id : hosts.keySet()) {
				HostStateContainer h = hosts.get(id);
				if (h!=null && h.state!=null)
					map.put(id, h.state);
			}
		}
		
		return map;
	}
	
	/**
	 * adds an application to the resource allocator. 
	 * 
	 * @param app  application to add
	 * @return the application settings returned by the allocator
	 * @throws ResourceAcquisitionException if there was a general or hardware-specific exception
	 */
	public ApplicationSettings addApplication(ApplicationSettings app) throws ResourceAcquisitionException {	
		logger.info("addApplication({}) called, queue size is {}", app.getApplicationName(), calls.size());
		QueueAddApplication callback = new QueueAddApplication(app);
		// The call is queued, and then this thread blocks until the allocator thread has run it.
		calls.add(callback);
		ApplicationSettings settings = null;
		
		// blocks until the queued call has executed
		try {
			settings = callback.waitForApplicationToStart();
		} catch(ResourceAcquisitionException e) {
			// ResourceAcquisitionException passes through unchanged. IOException and
			// InterruptedException are wrapped in a new ResourceAcquisitionException.
			throw e;
		} catch(Exception e) {
			logger.error("unexpected exception occurred in addApplication", e);
			throw new ResourceAcquisitionException("unexpected exception occurred in addApplication", e);
		}
		
		logger.info("addApplication({}) complete", app.getApplicationName());
		return settings;
	}
	
	/**
	 * add host to active resource pool
	 * 
	 * @param h host to pool to add
	 * @return true if the host was added successfully, otherwise false. Also returns false if a
	 *         host update was performed 
	 */
	public boolean addHost(Host h) {
		logger.debug("addHost({}) called", h);
		
		try {
			HostID id = h.getHostID();
			
			if (!server.getServerLibrary().dependsOnEclipseProjects() && !getLocalServer().getExecutionContext().isTestMode() && !getLocalServer().getExecutionContext().isEmbeddedMode()) {
				// if the host libraries were out of date, update the host and request restart
				if (server.getServerLibrary().updateHostLibrary(h, null)) {
					server.getServerLibrary().updateExecutables(h);
					h.runSystemUpdate();
					logger.info("host @ {} requires restart", id);
					return false;
				} else
					logger.info("host @ {} is up to date", id);
			}
			
			HostState state = h.getHostState();
			synchronized(hosts) {
				// The state entry is added before QueueAddHost is queued, so containsHost and
				// getHost report the host before addHostImpl runs.
				hosts.put(h.getHostID(), new HostStateContainer(h, state));
				// This must follow the put, because updateHostState ignores hosts that have no
				// container.
				updateHostState(id, state);
			}
			calls.add(new QueueAddHost(h));
		} catch (IOException e) {
			logger.error("unexpected exception occured during addHost", e);
			return false;
		}
		
		return true;
	}
	
	/** queues an application idle state check if idle timeout is enabled */
	public void checkApplicationIdleStateLater() {
		// When idle timeout is disabled, nothing is queued at all.
		if (idleTimeoutEnabled)
			calls.add(new QueueCheckApplicationIdleState());
	}
	
	/** Closes this Resource Allocator and stops its executor thread */
	public void close() {
		// running is cleared before the interrupt, so the loop does not go back to take(). Calls
		// still in the queue are not executed.
		running = false;
		thread.interrupt();
	}
	
	/** 
	 * returns true if the host is contained by the resource allocator
	 * 
	 * @param h host to look up
	 * @return  true if the host is contained by the resource allocator 
	 */
	public boolean containsHost(Host h) {
		try {
			synchronized(hosts) {
				return hosts.containsKey(h.getHostID());
			}
		} catch (IOException e) {
			logger.error("unexpected exception occured in containsHost", e);
			return false;
		}
	}
	
	/** 
	 * gets host with a matching ID
	 * 
	 * @param id host ID to lookup
	 * @return found host or null if one isn't found
	 */
	public Host getHost(HostID id) {
		HostStateContainer hsc;
		synchronized(hosts) {
			hsc = hosts.get(id);
		}
		
		if (hsc==null)
			return null;
		return hsc.host;
	}
	
	/**
	 * Gets the host or hosts with the specified address
	 * 
	 * @param address  node host address
	 * @return set of hosts that match the specified address (or an empty set if none are found)
	 */
	public Set<Host> getHosts(InetAddress address) {
		HashSet<Host> set = new HashSet<Host>();
		synchronized(ipsToHosts) {
			HashSet<Host> s = ipsToHosts.get(address);
			if (s!=null)
				set.addAll(s);
		}
		return set;
	}
	
	/**
	 * notifies the allocator that a host policy has changed and waits until the change is handled
	 * 
	 * @param ip      ip of host for which policy was changed
	 * @param p       new applied policy
	 */
	public void hostPolicyChanged(InetAddress ip, ResourcePolicy p) {
		QueueHostPolicyChanged callback = new QueueHostPolicyChanged(ip, p);
		calls.add(callback);
		try {
			// This blocks until the allocator thread has handled the change. An interrupt is
			// logged and the method returns without waiting further.
			callback.waitForExecution();
		} catch (InterruptedException e) {
			logger.error("interrupted while waiting for host policy change", e);
		}
	}
	
	/**
	 * Determines if the specified host is a valid candidate host for the specified
	 * application, based on the application's operating system requirements.
	 *  
	 * @param h host to check
	 * @param s application the host might be chosen for
	 * @return true if the host is a valid host
	 */
	public boolean isHostOSValid(Host h, ApplicationSettings s) {
		try {
			String[] osNames = s.getRequiredOperatingSystems();
			// A null or empty list accepts any OS. Matching is a case-insensitive prefix test,
			// e.g. "win" matches "Windows 10".
			if (osNames!=null && osNames.length>0) {
				boolean validOS = false;
				String os = h.getOperatingSystem().toLowerCase();
				for (String n : osNames) {
					if (os.startsWith(n.toLowerCase())) {
						validOS = true;
						break;
					}
				}
				if (!validOS)
					return false;
			}
		} catch (IOException e) {
			logger.error("unexpected IOException occurred during host validity check", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Determines if the specified host is the same host that is running fabric server
	 * 
	 * @param h host to check
	 * @return true if the host is running on the current server machine.
	 * @throws IOException if errors happened reading host or server IDs
	 */
	public boolean isHostRunningOnServerMachine(Host h) throws IOException {	
		InetAddress serv = server.getServerID().getAddress().getAddress();
		InetAddress host = h.getHostID().getAddress().getAddress();
		
		// decided on addresses alone
		return serv!=null && host!=null && !host.isAnyLocalAddress() && serv.equals(host);
	}
	
	/**
	 * handles node crash
	 * 
	 * @param n node that failed
	 */
	public void nodeFailed(NodeMetadata n) {
		calls.add(new QueueNodeFailed(n));
	}
	
	/**
	 * handles node restart
	 * 
	 * @param f failed node
	 * @param r restarted node
	 */
	public void nodeRestarted(NodeMetadata f, NodeMetadata r) {
		calls.add(new QueueNodeRestarted(f, r));
	}
	
	/**
	 * stops and removes an application
	 * 
	 * @param app  application to remove
	 */
	public void removeApplication(ApplicationSettings app) {
		calls.add(new QueueRemoveApplication(app));
	}
	
	/**
	 * Removes the host from the host state pool and asynchronously submits
	 * a job to remove it from the resource allocator.
	 * 
	 * @param h host to remove
	 */
	public void removeHost(Host h) {
		logger.debug("removeHost({}) called", h);
				
		try {
			synchronized(hosts) {
				// The host leaves the state map at once, before removeHostImpl runs on the
				// allocator thread. The removal call is queued even if the ID could not be read.
				hosts.remove(h.getHostID());
			}
		} catch (IOException e) {
			logger.error("unexpected IOException occurred during host removal", e);
		}
		
		calls.add(new QueueRemoveHost(h));
	}
	
	/**
	 * updates host state, applying the host's current policy thread maximum
	 * 
	 * @param hostID  ID for host
	 * @param state   state to update with
	 */
	public void updateHostState(HostID hostID, HostState state) {
		if (server==null || state==null)
			return;	

		synchronized(hosts) {
			HostStateContainer hsc = hosts.get(hostID);
			if (hsc==null) 
				return;
			// The thread maximum for the policy's current period is stamped onto the state before
			// it is stored.
			ResourcePolicy rp = server.getResourcePolicy(hostID);
			state.setCurrentPolicyThreadMaximum(rp.getThreads(rp.getCurrentPolicyPeriod()));
			hsc.updateState(state);
		}
	}
	
	/**
	 * updates thread allocation status for the specified host
	 * 
	 * @param h  host to update
	 * @param s  new thread allocation status
	 * @param c  new thread allocation cause
	 */
	protected void updateThreadAllocationStatus(Host h, ThreadAllocationCode.Status s, ThreadAllocationCode.Cause c) {
		if (h==null || s==null || c==null)
			return;
		
		HostStateContainer hsc;
		synchronized(hosts) {
			try {
				hsc = hosts.get(h.getHostID());
			} catch (IOException e) {
				logger.error("could not obtain id for host \"{}\"", h, e);
				return;
			}
		}
		if (hsc==null)
			return;
		// updateTAC runs outside the hosts lock. The container's own synchronized methods guard
		// status, cause and state.
		hsc.updateTAC(s, c);
	}
	
	/**
	 * Wraps a host with its most recent state and thread allocation code, acting as a 
	 * central point for the Resource Allocator to access and obtain state.
	 */
	private class HostStateContainer {
		/** actual host reference */
		private Host host;
		
		/** host state metadata block */
		private volatile HostState state;
		
		/** stores the thread allocation code status */
		private volatile ThreadAllocationCode.Status status;
		
		/** stores the thread allocation code cause */
		private volatile ThreadAllocationCode.Cause cause;
		
		/**
		 * create a new state container
		 * 
		 * @param host  host instance
		 * @param s   state object 
		 */
		private HostStateContainer(Host host, HostState s) {
			this.host = host;
			state = s;
			// A new host starts as Unallocated with No_Running_Applications until the allocator
			// changes it.
			status = ThreadAllocationCode.Status.Unallocated;
			cause = ThreadAllocationCode.Cause.No_Running_Applications;
		}
	
		/**
		 * update tracked state
		 * 
		 * @param s  state object 
		 */
		private synchronized void updateState(HostState s) {
			// Each incoming state is stamped with the stored code, so a newer state never drops
			// the latest status and cause.
			s.setThreadAllocationCode(status, cause);
			state = s;
		}
		
		/**
		 * directly update thread allocation code
		 * 
		 * @param status  status 
		 * @param cause   reason
		 */
		private synchronized void updateTAC(ThreadAllocationCode.Status status, ThreadAllocationCode.Cause cause) {
			this.status = status;
			this.cause = cause;
			// The new code is applied to the current state object, so accumulateHostState sees it
			// without a fresh state update.
			updateState(state);
		}
	}
	
	/**
	 * asynchronously executes resource allocation calls. Calls are prioritized
	 * (by priority, from highest to lowest):
	 * 
	 * 1. RemoveApplication
	 * 2. RemoveHost
	 * 3. NodeFailed
	 * 4. NodeRestarted
	 * 5. HostPolicyChanged
	 * 6. ApplicationIdleStateChanged
	 * 7. AddApplication
	 * 8. AddHost
	 * 
	 * This thread runs until the ResourceAllocator is closed.
	 */
	private class AsynchronousMethodExecutor extends Thread {
	
		private AsynchronousMethodExecutor() {
			super("Resource Allocator Thread");
		}
		
		@Override
		public void run() {
			while(running) {				
				try {
					// take() blocks while the queue is empty. Calls run one at a time, so the Impl
					// methods never run concurrently with each other.
					ResourceAllocatorQueueable action = calls.take();
					action.execute(ResourceAllocator.this);
					if (!(action instanceof QueueHostPolicyChanged))
						server.notifyFabricStateChanged();
				} catch (InterruptedException e) {
					// An interrupt ends the thread. It is logged as an error only if the server is
					// not already closed.
					if (!server.isClosed())
						logger.error("executor thread interrupted, closing", e);
					return;
				} 
			}
			
			logger.debug("AsynchronousMethodExecutor returning");
		}
	}
}
