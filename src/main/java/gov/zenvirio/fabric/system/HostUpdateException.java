package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.management.host.Host;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents an exception that occurred during a system update attempt.
 */
public class HostUpdateException extends IOException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance.
	 * @param failed The list of hosts that could not be updated sucessfully.
	 */
	public HostUpdateException(List<Host> failed)
	{
		// The caller's list is copied, so later changes to that list do not alter the hosts
		// reported here.
		failedHosts = new LinkedList<>(failed);
	}

	/**
	 * Returns the set of hosts that could not be updated sucessfully.
	 * @return The set of hosts that could not be updated sucessfully.
	 */
	public List<Host> getFailedHosts()
	{
		// Returns the stored list itself rather than a copy.
		return failedHosts;
	}

	private LinkedList<Host> failedHosts;


}
