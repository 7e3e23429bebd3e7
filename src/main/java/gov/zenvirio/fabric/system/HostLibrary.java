package gov.zenvirio.fabric.system;

/**
 * The bootstrap lib folder object.
 */
public class HostLibrary extends Library {

	/**
	 * Default constructor.
	 * @param c The execution context to retrieve resources for.
	 */
	public HostLibrary(ExecutionContext c) {
		// This class reads no configured library path, unlike ClientLibrary.
		super( c, false );
	}
	
}
