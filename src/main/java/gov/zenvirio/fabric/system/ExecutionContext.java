package gov.zenvirio.fabric.system;

/**
 * The mode in which fabric is operating. 
 * This is used to differentiate between resource requests made
 * from client/server/node/etc. 
 */
public enum ExecutionContext {
	
	/**
	 * The fabric client.
	 */
	CLIENT,
	/**
	 * The default mode.
	 */
	DEFAULT,
	/**
	 * The fabric driver.
	 */
	DRIVER,
	/**
	 * The client lib when
	 * running in IDE or
	 * test mode.
	 */
	EMBEDDED,
	/**
	 * The fabric host.
	 */
	HOST,
	/**
	 * The fabric node.
	 */
	NODE,
	/**
	 * The fabric server.
	 */
	SERVER;
	
	/**
	 * Controls test mode of the system.
	 */
	private static boolean testMode;
	
	static {
		// Read once at class load and shared by every constant, so isTestMode gives the same
		// answer for all contexts. Any value other than "true" (ignoring case) leaves it false.
		testMode = Boolean.parseBoolean( System.getProperty( "fabric.secret.property.for.testing", "false" ) );
	}
	
	/**
	 * A method to enable soft exit in test mode.
	 * @param exitCode the number of the exit call.
	 */
	public void exit(int exitCode) {
		
		// In test mode this returns without stopping the JVM, so callers continue past the call.
		if ( this.isTestMode() ) {
			return;
		}
		System.exit(exitCode);
		
	}
	
	/**
	 * Whether or not the context is embedded.
	 * @return whether or not the context is embedded.
	 */
	public boolean isEmbeddedMode() {
		return this == ExecutionContext.EMBEDDED;
	}
	
	/**
	 * Whether the system is running in test mode.
	 * @return whether the system is running in test mode.
	 */
	public boolean isTestMode() {
		return testMode;
	}
	
}
