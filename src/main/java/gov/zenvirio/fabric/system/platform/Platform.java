/*
 * Picks one OS-specific subclass for the whole process and caches its pid and total memory.
 * getInstance chooses the subclass from os.name, then runs all three queries at once so that a
 * LinkageError from a missing native library surfaces there. If any query fails, it substitutes
 * Default, seeded with whichever values succeeded. Pid and total memory are computed at most once
 * per instance under its lock, while free memory is looked up on every call.
 */
package gov.zenvirio.fabric.system.platform;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.Memory;

public abstract class Platform {

	public static final int DEFAULT_PID = -1;
	private static Platform instance = null;

	private static final Logger logger = Loggers.getLogger(Platform.class);

	// lazily initialized values
	private Integer myPID;
	private Long physicalMemoryTotal;

	Platform() {
		this(null, null);
	}
	
	/**
	 * A null argument means the value is computed by the Impl method on first access.
	 */
	Platform(Integer pid, Long memTotal) {
		myPID = pid;
		physicalMemoryTotal = memTotal;
	}

	abstract int getPIDImpl();

	abstract long getPhysicalMemoryTotalImpl();

	abstract long getPhysicalMemoryFreeImpl();

	/**
	 * If getPIDImpl throws, myPID stays null and the next call tries again.
	 */
	public int getPID() {
		if (myPID != null) {
			return myPID;
		} else {
			synchronized (this) {
				if (myPID == null) {
					myPID = getPIDImpl();
				}
			}
		}
		return myPID;
	}

	public long getPhysicalMemoryTotal() {
		if (physicalMemoryTotal != null) {
			return physicalMemoryTotal;
		} else {
			synchronized (this) {
				if (physicalMemoryTotal == null) {
					physicalMemoryTotal = getPhysicalMemoryTotalImpl();
				}
			}
		}
		return physicalMemoryTotal;
	}

	/**
	 * Not cached: each call runs the subclass lookup again.
	 */
	public long getPhysicalMemoryFree() {
		return getPhysicalMemoryFreeImpl();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
		sb.append("(");
		sb.append(System.getProperty("os.name"));
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Get a thread-safe instance of a particular Platform.
	 * 
	 * @return the instance
	 */
	public static Platform getInstance() {
		if (instance != null) {
			return instance;
		} else {
			synchronized (Platform.class) {
				if (instance == null) {
					String os = System.getProperty("os.name", "OS").toLowerCase();
					
					// Holds only the first LinkageError, so all three probes run before it is
					// rethrown.
					LinkageError x = null;
					Integer pid = null;
					Long mem = null;
					try {
						// Substring checks run in this order, so "Mac OS X" maps to Mac and any
						// unmatched name is treated as generic Unix.
						if (os.contains("windows")) {
							instance = new Windows();
						} else if (os.contains("mac")) {
							instance = new Mac();
						} else if (os.contains("linux")) {
							instance = new Linux();
						} else {
							instance = new Unix();
						}
						try {
							// If, for example, the pid call works but the memory call throws
							// UnsatisfiedLinkError, Default still receives the real pid and
							// computes memory itself.
							pid = instance.getPID();
						} catch (LinkageError e) {
							if (x == null)
								x = e;
						}
						try {
							mem = instance.getPhysicalMemoryTotal();
						} catch (LinkageError e) {
							if (x == null)
								x = e;
						}
						try {
							instance.getPhysicalMemoryFree();
						} catch (LinkageError e) {
							if (x == null)
								x = e;
						}
						if (x != null)
							throw x;
					} catch (LinkageError e) {
						e.printStackTrace();
						logger.error("Could not load platform-specific libraries, " +
							"falling back to Default platform. Some Fabric features " +
							"may not work properly.", e);
						// Also reached when a subclass constructor fails to load its library, in
						// which case pid and mem are still null.
						instance = new Default(pid, mem);
					}
				}
			}
		}
		return instance;
	}

	public static void main(String[] args) {
		Platform platform = Platform.getInstance();
		System.out.println(platform);
		System.out.println("PID:  " + platform.getPID());
		System.out.println("Total: " +
			Memory.showMem(platform.getPhysicalMemoryTotal()));
		System.out.println("Free:  " +
			Memory.showMem(platform.getPhysicalMemoryFreeImpl()));

	}
}
