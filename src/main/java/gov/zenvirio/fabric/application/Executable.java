package gov.zenvirio.fabric.application;

import gov.zenvirio.fabric.system.ExecutionContext;

import java.io.IOException;

/**
 * AppLib client code must implement this interface in order to run.
 *
 */
public interface Executable extends java.rmi.Remote {
	/**
	 * The only interface that client code must implement.
	 * 
	 * @return The ExecutionContext to queue up task to run within.
	 * @throws IOException 
	 * 
	 * @see gov.zenvirio.fabric.system.ExecutionContext
	 */
	public ExecutionContext getExecutionContext() throws IOException;
}
