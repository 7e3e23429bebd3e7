package gov.zenvirio.fabric.management.server.resource;

/**
 * an exception for handling general or hardware-specific exceptions for resource acquisition
 */
public class ResourceAcquisitionException extends Exception {
	
	/** required for serialization */
	private static final long serialVersionUID = 1L;

	/**
	 * creates a new ResourceAcquisitionException with the specified message
	 * 
	 * @param message custom error message
	 */
	public ResourceAcquisitionException(String message) {
		super(message);
	}
	
	/**
	 * creates a new ResourceAcquisitionException with the specified message and cause
	 * 
	 * @param message custom error message
	 * @param cause another exception that was the cause of this exception
	 */
	public ResourceAcquisitionException(String message, Throwable cause) {
		// The cause is kept so that exceptions wrapped by addApplication keep their original stack
		// trace for logging.
		super(message, cause);
	}
}
