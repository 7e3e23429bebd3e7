package gov.zenvirio.fabric.adapters;

import gov.zenvirio.fabric.application.client.Client;

import java.util.concurrent.Executor;

/**
 * Base class of the adapters that put a Java concurrency interface
 * over a Fabric {@link Client}.
 * 
 * 
 */
public abstract class ExecutorAdapter implements Executor {

	/**
	 * The client for the cluster that work is submitted to.
	 */
	private final Client client;

	/**
	 * Instantiates a new {@link ExecutorAdapter}.
	 * 
	 * @param client the {@link Client} for the cluster which this instance will
	 * submit jobs to
	 */
	protected ExecutorAdapter(Client client) {
		this.client = client;
	}

	/**
	 * Returns the client that work is submitted to.
	 * 
	 * @return the adapted {@link Client}
	 */
	public Client getClient() {
		return client;
	}

	/**
	 * Runs the given {@link Runnable} on the cluster with no priority given.
	 */
	@Override
	public void execute(Runnable r) {
		execute(r, Double.NaN);
	}

	/**
	 * Runs the given {@link Runnable} on the cluster at the given priority.
	 * 
	 * @param r the {@link Runnable} to run
	 * @param priority the priority to run it at, or NaN for none
	 */
	public abstract void execute(Runnable r, double priority);
}
