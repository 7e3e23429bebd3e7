package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.server.LocalServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This resource policy manager does *not* store policies to disk
 *
 * A resource policy manager that also manages the thread that will scan running
 * resources and request the scheduler to adjust resources based on the established
 * resource policy.
 */
public class VolatileResourcePolicyManager extends ResourcePolicyManager {

	private static final Logger logger = Loggers.getLogger(VolatileResourcePolicyManager.class);

	/**
	 * The scan interval is always kept within [MIN_SLEEP_TIME, MAX_SLEEP_TIME], that is 5 to 60
	 * seconds.
	 */
	private static final long MAX_SLEEP_TIME = 60 * 1000;

	/**
	 * Determines the minimum frequency with which we will scan running applications and reallocate resources
	 * should the policy have changed since the last update
	 */
	private static final long MIN_SLEEP_TIME = 5 * 1000;

	private HashMap<InetAddress, ResourcePolicy> policies;

	private PolicyUpdateThread thread;

	private volatile long timeUntilNextEvent;

	private volatile boolean running = true;

	/**
	 * Creates a new resource policy manager with the given
	 * parameters and starts the scanner thread when not in embedded mode
	 */
	public VolatileResourcePolicyManager(LocalServer ls) {
		super(ls);
		this.policies = new HashMap<InetAddress, ResourcePolicy>();
		// Long.MAX_VALUE makes the thread sleep until an interrupt, such as the one from the first
		// stored policy.
		this.timeUntilNextEvent = Long.MAX_VALUE;

		// Start thread if not running in embedded mode
		if(!ls.getExecutionContext().isEmbeddedMode()) {
			thread = new PolicyUpdateThread();
			thread.start();
		}

	}
	
	/**
	 * The public overload calls this while holding the policies lock, which this plain HashMap
	 * relies on.
	 */
	protected void storeResourcePolicy(InetAddress a, ResourcePolicy p) {
		policies.put(a, p);
		refreshResourcePolicies();
	}

	/**
	 * Signals to this resource policy manager that a new resource period
	 * may have been entered early, or the current one ended early.
	 */
	public void refreshResourcePolicies() {
		if(thread != null) {
			// Interrupting ends the current sleep so a rescan happens at once.
			thread.interrupt();
		}
	}

	@Override
	public void close() {
		// The flag is cleared before the interrupt so the loop exits after its current pass
		// instead of sleeping again.
		running = false;
		if(thread != null) {
			thread.interrupt();
		}
	}

	@Override
	public void storeResourcePolicy(Host h, ResourcePolicy p) {
		synchronized (policies) {
			try {
				storeResourcePolicy(h.getHostID().getAddress().getAddress(), p);
				logger.debug("stored resource policy for host {}:\n{}", h, p);
			} catch (IOException e) {
				logger.error("unexpected exception occurred", e);
			}
		}
	}

	@Override
	public ResourcePolicy retrieveResourcePolicy(Host h) {
		synchronized (policies) {
			try {
				ResourcePolicy p = policies.get(h.getHostID().getAddress().getAddress());
				if(p == null) {
					// A host without a policy gets a default sized to its processors. It is stored
					// so later calls return the same instance.
					p = new ResourcePolicy(h.getAvailableProcessors());
					storeResourcePolicy(h, p);
				}
				return p;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * A thread that periodically scans the stored resource policies and invokes
	 * policy change handlers
	 */
	private class PolicyUpdateThread extends Thread {

		private PolicyUpdateThread() {
			super("Policy Update Thread");
		}

		@Override
		public void run() {

			while(running) {

				// Snooze
				try {
					// Interruption is the wake-up signal, so it is swallowed and a scan follows.
					Thread.sleep(timeUntilNextEvent);
				} catch (InterruptedException e) {
				}

				// Scan resource policies and update as appropriate
				long now = System.currentTimeMillis();
				long next = Long.MAX_VALUE;
				ResourceAllocator a = getResourceAllocator();
				List<InetAddress> ips = new LinkedList<InetAddress>();
				synchronized (policies) {
					// Keys are copied under the lock so the allocator is never called while the
					// lock is held.
					ips.addAll(policies.keySet());
				}
				for(InetAddress ip : ips) {

					// Get resource policy
					ResourcePolicy r = null;
					synchronized (policies) {
						r = policies.get(ip);
					}
					if(r == null) {
						continue;
					}
					long nextUpdate = r.getNextUpdateTime();

					// For each host that corresponds to the policy, if any application is running and the
					// host's thread count differs from the current policy, notify the allocator of the policy change
					Set<Host> hosts = a.getHosts(ip);
					for(Host h : hosts) {
						int threads = a.getHostThreadCount(h);
						// While applications run, a thread-count mismatch forces an update now,
						// regardless of the time-based schedule.
						if(a.getApplicationCount() > 0 && threads != r.getThreads(r.getCurrentPolicyPeriod())) {
							nextUpdate = now;
						}
						if(nextUpdate <= now) {
							a.hostPolicyChanged(ip, r);
							// After a notification, the next scan is at most MIN_SLEEP_TIME away.
							next = Math.min(now + MIN_SLEEP_TIME, nextUpdate);
						}
						else {
							next = Math.min(next, nextUpdate);
						}
					}

				}

				// Determine how long to sleep for
				timeUntilNextEvent = Math.max(Math.min(next - now, MAX_SLEEP_TIME), MIN_SLEEP_TIME);

			}

			logger.debug("PolicyUpdateThread returning");
		}
	}

}
