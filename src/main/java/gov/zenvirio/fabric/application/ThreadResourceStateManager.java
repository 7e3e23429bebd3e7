/*
 * Tracks which thread addresses are available across the network and which node each runs on, by
 * diffing each address table passed to threadAddressTableUpdated against the stored state. The
 * allResources, physicalToLogical, hostNameToPhysical and waiting maps are read and written only
 * while holding the allResources monitor. Each update adjusts these maps, reports removed and
 * added threads to registered listeners grouped by node, then wakes any waitForResources callers
 * whose request is now met. Both listeners and waiters therefore depend on update calls to make
 * progress.
 */
package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.application.address.ThreadAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A class to manage the availability state of thread resources.  
 */
public class ThreadResourceStateManager implements AddressTableChangeListener {	
	/**
	 * Next key for the waiting map; it wraps from Integer.MAX_VALUE back to 0.
	 */
	private int nextWaitingRequestID = 0;
	
	private LinkedList<ThreadResourceChangeListener> listeners = new LinkedList<ThreadResourceChangeListener>();
	/**
	 * Threads given at construction. Only the keys are used, the values stay null, and nothing
	 * later changes the map.
	 */
	private HashMap<ThreadAddress, PhysicalAddressArray> localResources = new HashMap<ThreadAddress, PhysicalAddressArray>();
	private HashMap<ThreadAddress, PhysicalAddressArray> allResources = new HashMap<ThreadAddress, PhysicalAddressArray>();
	/**
	 * Node-to-threads index. Its sets are replaced, never changed in place, so a set handed to a
	 * listener keeps its contents.
	 */
	private HashMap<PhysicalAddressArray, TreeSet<ThreadAddress>> physicalToLogical = new HashMap<PhysicalAddressArray, TreeSet<ThreadAddress>>();
	/**
	 * Maps both the socket host name and the resolved address's host name of every address on a
	 * node to that node.
	 */
	private TreeMap<String, PhysicalAddressArray> hostNameToPhysical = new TreeMap<String, PhysicalAddressArray>();
	/**
	 * Pending waitForResources requests, keyed by the id they were registered under, so an update
	 * can find and wake them.
	 */
	private HashMap<Integer, ResourceRequest> waiting = new HashMap<Integer, ResourceRequest>();		
	
	public ThreadResourceStateManager() {
		this(null);
	}
	
	/**
	 * local may be null, in which case every known thread counts as remote.
	 */
	public ThreadResourceStateManager(Collection<ThreadAddress> local) {
		if (local != null) {
			for (ThreadAddress t : local) {
				localResources.put(t, null);
			}
		}
	}

	private void fireThreadsStarted(TreeSet<ThreadAddress> t, InetSocketAddress[] s) {
		for (ThreadResourceChangeListener l : listeners) {
			l.threadsStarted(t, s);
		}
	}
	
	private void fireThreadsStopped(TreeSet<ThreadAddress> t, InetSocketAddress[] s) {
		for (ThreadResourceChangeListener l : listeners) {
			l.threadsStopped(t, s);
		}
	}
	
	/**
	 * A non-empty threads list makes the request wait for those exact addresses, and numThreads is
	 * ignored. Otherwise it waits until at least numThreads threads are known. For example, with 3
	 * threads known, numThreads 5 waits and numThreads 2 returns true at once.
	 */
	private boolean waitForResources(int numThreads, Collection<ThreadAddress> threads, long timeout) throws InterruptedException {
		LinkedList<ThreadAddress> t = new LinkedList<ThreadAddress>();
		if (threads != null) {
			t.addAll(threads);
		}
		ResourceRequest r = new ResourceRequest(numThreads, t);
		int id =  -1;
		// The check and the registration happen while holding r's monitor, and the updater needs
		// that monitor to notify r. This means a notify cannot slip in between registering and
		// starting to wait.
		synchronized (r) {
			synchronized (allResources) {
				if (!r.threads.isEmpty()) {
					if (allResources.keySet().containsAll(threads)) {
						return true;
					}
				} else if (allResources.size() >= r.numThreads) {
					return true;
				}

				id = nextWaitingRequestID;
				waiting.put(id, r);
				if (nextWaitingRequestID == Integer.MAX_VALUE) {
					nextWaitingRequestID = 0;
				} else {
					nextWaitingRequestID++;
				}
			}

			// Wait for completion.
			if (timeout > 0) {
				r.wait(timeout);
			} else {
				r.wait();
			}

		}
		
		// Re-checks after waking instead of trusting the wake-up, so a timeout or early return
		// gives false unless the request is really met. The entry is removed here in case no
		// update removed it.
		synchronized (allResources) {
			waiting.remove(id);
			if (r.threads.isEmpty()) {
				return allResources.size() >= r.numThreads;
			} else {
				return allResources.keySet().containsAll(r.threads);
			}
		}
	}
	
	/**
	 * Replays every current node as a threadsStarted call before registering, so a new listener
	 * starts with the full picture. These calls run on the caller's thread while the state lock is
	 * held.
	 */
	public void addThreadResourceChangeListener(ThreadResourceChangeListener l) {
		synchronized (allResources) {
			for (PhysicalAddressArray a : physicalToLogical.keySet()) {
				l.threadsStarted(physicalToLogical.get(a), a.physical);
			}
		}
		
		synchronized (listeners) {
			listeners.addLast(l);
		}
	}
	
	/**
	 * Mirrors adding: once unregistered, the listener is told that every current node stopped, so
	 * its view ends empty.
	 */
	public void removeThreadResourceChangeListener(ThreadResourceChangeListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
		
		synchronized (allResources) {
			for (PhysicalAddressArray a : physicalToLogical.keySet()) {
				l.threadsStopped(physicalToLogical.get(a), a.physical);
			}
		}
	}
	
	public TreeSet<ThreadAddress> getAllThreads() {
		TreeSet<ThreadAddress> l;
		synchronized (allResources) {
			l = new TreeSet<ThreadAddress>(allResources.keySet());
		}
		
		return l;
	}
	
	public Map<PhysicalAddressArray, Set<ThreadAddress>> getAllThreadsByNode() {
		Map<PhysicalAddressArray, Set<ThreadAddress>> map = new HashMap<ThreadResourceStateManager.PhysicalAddressArray, Set<ThreadAddress>>();
		synchronized (allResources) {
			for (Map.Entry<PhysicalAddressArray, TreeSet<ThreadAddress>> e : physicalToLogical.entrySet()) {
				map.put(e.getKey(), new TreeSet<ThreadAddress>(e.getValue()));
			}
		}
		return map;
	}
	
	public TreeSet<ThreadAddress> getLocalThreads() {
		return new TreeSet<ThreadAddress>(localResources.keySet());
	}
	
	public TreeSet<ThreadAddress> getRemoteThreads() {
		TreeSet<ThreadAddress> remote = new TreeSet<ThreadAddress>();
		
		synchronized (allResources) {
			remote.addAll(allResources.keySet());
		}
		
		remote.removeAll(localResources.keySet());
		return remote;
	}
	
	/**
	 * Returns the stored array itself, the same one supplied in the address table.
	 */
	public InetSocketAddress[] getIPsForThreadAddress(ThreadAddress t) {
		synchronized (allResources) {
			return allResources.get(t).physical;
		}
	}
	
	/**
	 * Resolves host first, so a name or an address string is looked up by its host name. An
	 * unresolvable host, an unknown node or a node with no threads all give null.
	 */
	public TreeSet<ThreadAddress> getThreadsForHostname(String host) {
		try {
			InetAddress addr = InetAddress.getByName(host);
			
			synchronized (allResources) {
				PhysicalAddressArray p = hostNameToPhysical.get(addr.getHostName());
				if (p == null) {
					p = hostNameToPhysical.get(addr.getHostName());
					if (p == null) {
						return null;
					}
				}
				
				TreeSet<ThreadAddress> addresses = physicalToLogical.get(p);
				if (addresses == null || addresses.isEmpty()) {
					return null;
				} else {
					return new TreeSet<ThreadAddress>(addresses);
				}
			}	
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * numThreads is threads.size(), but only the list matters when it is non-empty. An empty
	 * collection returns true at once, since any count is at least zero.
	 */
	public boolean waitForResources(Collection<ThreadAddress> threads, long timeout) throws InterruptedException {
		return waitForResources(threads.size(), threads, timeout);
	}

	/**
	 * Waits with no timeout, and the result is dropped.
	 */
	public void waitForResources(Collection<ThreadAddress> threads) throws InterruptedException {
		waitForResources(threads, -1);
	}
	public boolean waitForResources(int numThreads, long timeout) throws InterruptedException {
		return waitForResources(numThreads, null, timeout);
	}

	public void waitForResources(int numThreads) throws InterruptedException {
		waitForResources(numThreads, -1);
	}
	

	@Override
	public void threadAddressTableUpdated(HashMap<ThreadAddress, InetSocketAddress[]> addressTable) {
		// started and stopped hold the per-thread changes, while startP2L and stopP2L group the
		// same threads by node so that events fire once per node.
		HashMap<ThreadAddress, PhysicalAddressArray> started = new HashMap<ThreadAddress, PhysicalAddressArray>();
		HashMap<ThreadAddress, PhysicalAddressArray> stopped = new HashMap<ThreadAddress, PhysicalAddressArray>();
		HashMap<PhysicalAddressArray, TreeSet<ThreadAddress>> startP2L = new HashMap<PhysicalAddressArray, TreeSet<ThreadAddress>>();
		HashMap<PhysicalAddressArray, TreeSet<ThreadAddress>> stopP2L = new HashMap<PhysicalAddressArray, TreeSet<ThreadAddress>>();

		synchronized (allResources) {
			// A thread is stopped if it is known but absent from the new table, and started if it
			// is in the table but not yet known. Threads in both keep their original node, even if
			// the table gives them new addresses.
			for (ThreadAddress t : allResources.keySet()) {
				if(!addressTable.containsKey(t)) {
					PhysicalAddressArray addr = allResources.get(t);
					stopped.put(t, addr);
					
					TreeSet<ThreadAddress> set = stopP2L.get(addr);
					if (set == null) {
						set = new TreeSet<ThreadAddress>();
						stopP2L.put(addr, set);
					}
					set.add(t);
				}
			}
			
			for (ThreadAddress t : addressTable.keySet()) {
				if(!allResources.containsKey(t)) {
					InetSocketAddress[] addr = addressTable.get(t);
					PhysicalAddressArray p = new PhysicalAddressArray(addr);
					started.put(t, p);
					
					TreeSet<ThreadAddress> set = startP2L.get(p);
					if (set == null) {
						set = new TreeSet<ThreadAddress>();
						startP2L.put(p, set);
					}
					set.add(t);
				}
			}
			
			// Remove old threads.
			for (ThreadAddress t : stopped.keySet()) {
				allResources.remove(t);
			}
			
			// A node keeps a reduced set if some of its threads remain. Only when none remain are
			// the node and its host name keys dropped.
			for (PhysicalAddressArray addr : stopP2L.keySet()) {
				TreeSet<ThreadAddress> current = physicalToLogical.get(addr);
				if (current != null) {
					TreeSet<ThreadAddress> remaining = new TreeSet<ThreadAddress>(current);
					remaining.removeAll(stopP2L.get(addr));
					if (!remaining.isEmpty()) {
						physicalToLogical.put(addr, remaining);
						continue;
					}
				}
				physicalToLogical.remove(addr);
				
				// Remove all address mappings.
				if (addr == null || addr.physical == null) {
					continue;
				}
				
				for (InetSocketAddress isa : addr) {
					hostNameToPhysical.remove(isa.getHostName());
					hostNameToPhysical.remove(isa.getAddress().getHostName());
				}
			}
			
			// Add new ones.
			allResources.putAll(started);
			// Merges the new threads with any the node already had, building a new set instead of
			// adding to the existing one.
			for (Map.Entry<PhysicalAddressArray, TreeSet<ThreadAddress>> e : startP2L.entrySet()) {
				TreeSet<ThreadAddress> merged = new TreeSet<ThreadAddress>(e.getValue());
				TreeSet<ThreadAddress> existing = physicalToLogical.get(e.getKey());
				if (existing != null) {
					merged.addAll(existing);
				}
				physicalToLogical.put(e.getKey(), merged);
			}
			
			for (PhysicalAddressArray p : startP2L.keySet()) {
				if(p == null || p.physical == null) {
					continue;
				}
				
				for (InetSocketAddress isa : p) {
					hostNameToPhysical.put(isa.getHostName(), p);
					hostNameToPhysical.put(isa.getAddress().getHostName(), p);
				}
			}
			
			// Stop events fire before start events, all while both locks are held. A slow listener
			// call therefore holds up every other caller of this class until it returns.
			synchronized (listeners) {
				// Fire stop events.
				for (PhysicalAddressArray addr : stopP2L.keySet()) {
					fireThreadsStopped(stopP2L.get(addr), addr.physical);
				}
					
				// Fire start events.
				for (PhysicalAddressArray addr : startP2L.keySet()) {
					fireThreadsStarted(startP2L.get(addr), addr.physical);
				}
			}

			// Wake waiting requests that are now satisfied.
			for (Integer i : new LinkedList<Integer>(waiting.keySet())) {
				if (i == null) {
					continue;
				}

				ResourceRequest r = waiting.get(i);
				if (r == null) {
					waiting.remove(i);
					continue;
				}
				
				// Test if completion requirements have been met.
				if (!r.threads.isEmpty()) {
					if (allResources.keySet().containsAll(r.threads)) {
                        synchronized (r) {
                            r.notifyAll();
                        }
						waiting.remove(i);
					}
				} else if (r.numThreads <= allResources.size()) {
                    synchronized (r) {
                        r.notifyAll();
                    }
					waiting.remove(i);
				}
			}
		}
	}
	
	/**
	 * Immutable container object for a resource allocation request
	 */
	private final class ResourceRequest {
		private final int numThreads;
		private final List<ThreadAddress> threads;
		
		private ResourceRequest(int numThreads, List<ThreadAddress> threads) {
			this.numThreads = numThreads;
			this.threads = threads;
		}
	}
	
	/**
	 * An immutable class representing a list of IP addresses that can be used as a unique key.
	 */
	public static final class PhysicalAddressArray implements Iterable<InetSocketAddress> {
		private final int hashCode;
		private final InetSocketAddress[] physical;
		
		/**
		 * The hash comes from each address's string followed by "!", so [a, b] hashes "a!b!".
		 * equals needs the same addresses in the same order, and a null array hashes to 0.
		 */
		private PhysicalAddressArray(InetSocketAddress[] p) {
			if (p == null) {
				hashCode = 0;
			} else {
				StringBuffer sb = new StringBuffer();
				for (InetSocketAddress isa : p) {
					sb.append(isa + "!");
				}
				hashCode = sb.toString().hashCode();
			}
			
			physical = p;
		}
		
		@Override
		public int hashCode() {
			return hashCode;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PhysicalAddressArray)) {
				return false;
			}
			
			PhysicalAddressArray p = (PhysicalAddressArray)o;
			return Arrays.equals(p.physical, physical);
		}

		@Override
		public Iterator<InetSocketAddress> iterator() {
			return Collections.unmodifiableList(Arrays.asList(physical)).iterator();
		}
	}
}
