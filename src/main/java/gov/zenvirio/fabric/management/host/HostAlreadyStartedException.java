package gov.zenvirio.fabric.management.host;

/**
 * Thrown when another host is already running on the machine.
 */
public class HostAlreadyStartedException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    
    /**
     * Unchecked, so it can pass through methods that do not declare it.
     */
    public HostAlreadyStartedException(Exception cause){ super(cause); }

}
