package gov.zenvirio.fabric.system;

/**
 * This exception is thrown when a Fabric Client is associated with a Fabric Server
 * of a different major JVM version number (example: 1.6 != 1.7). Application
 * executables must be run using the same major version as the backend server in order to
 * guarantee function. 
 */
public class JVMVersionException extends Exception 
{
	/**
	 * Do not use. 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new JVMVersionException.
	 * @param local     the local client's major Java version
	 * @param backend   the server's major Java version
	 */
	public JVMVersionException(double local, double backend)
	{
		// The message is built by a static helper because no instance code can run before the
		// super call.
		super(generateMessage(local, backend));
		this.clientVersion = local;
		this.serverVersion = backend;
	}
	
	/**
	 * Get the local client's major Java version.
	 * @return      the local client's major Java version
	 */
	public double getClientVersion() 
	{
		return clientVersion;
	}

	/**
	 * Get the server's major Java version.
	 * @return      the server's major Java version
	 */
	public double getServerVersion()
	{
		return serverVersion;
	}
	
	private double clientVersion;
	private double serverVersion;
	
	/**
	 * Generates and returns an appropriate error message.
	 */
	private static String generateMessage(double local, double remote)
	{
		// Example: local 1.6 and remote 1.7 give "Local Fabric JVM (1.6) incompatible with Fabric
		// Server JVM (1.7)." followed by two lines of advice.
		StringBuilder sb = new StringBuilder();
		sb.append("Local Fabric JVM (");
		sb.append(local);
		sb.append(") incompatible with Fabric Server JVM (");
		sb.append(remote);
		sb.append(").\nPlease ensure both your local JVM and Fabric Server are running\nthe same major version of Java.");
		return sb.toString();
	}

}
