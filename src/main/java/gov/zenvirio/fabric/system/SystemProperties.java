package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.system.config.PropertySource;

public class SystemProperties {
	/**
	 * A delay property, in milliseconds, for starting up an entire JVM. Waiting for
	 * a period of time can be useful to give other services on the system time to initialize.
	 */
	public static final String PROP_DELAY = "startupDelay";
	
	private static Class<?> mainClass = null;
				
	private SystemProperties() {
		//ensure property read...
		System.setProperty("property", "value");
	}
	
	/**
	 * Returns the main class recorded by {@link #setMainClass(Class)}, or null if none was set.
	 */
	public static Class<?> getMainClass() {
		return mainClass;
	}
	
	/**
	 * The first referenced type should be the type associated with the
	 * static main method at the beginning of the JVM's lifecycle, therefore,
	 * this is a place to put class-specific singleton initialization code...
	 */
	public static void setMainClass(Class<?> clazz) {
		mainClass = clazz;
		
		// The delay is in milliseconds. The default of 0 means no wait.
		long startupDelay = PropertySource.getDefault().getLong(PROP_DELAY, 0L);
		
		if(startupDelay > 0) {
			try {
				// The caller blocks for the whole delay. An interrupt ends the wait early and is
				// not rethrown.
				Thread.sleep(startupDelay);
			} catch (InterruptedException e) {
				//ignore
			}
		}
	}
	
}
