package gov.zenvirio.fabric.adapters;

import gov.zenvirio.fabric.application.client.Client;
import gov.zenvirio.fabric.application.task.Function;
import gov.zenvirio.fabric.application.task.Result;
import gov.zenvirio.fabric.application.task.Task;

import java.util.concurrent.Callable;

/**
 * The {@link Function} that runs a {@link Callable}, or a {@link Runnable}
 * through a {@link RunnableWrapper}, submitted through the {@link ExecutorServiceAdapter}.
 * 
 *
 * @param <T> the return type of the Callable
 */
class ExecutorFunction<T> extends Function {

	private static final long serialVersionUID = 1L;

	/**
	 * The Callable to run.
	 */
	final Callable<T> toCall;
	/**
	 * The value the Callable returned, once it has run.
	 */
	T result;

	/**
	 * Wraps the given Callable.
	 * 
	 * @param c the Callable to run
	 * @param priority the priority to run it at, or NaN for none
	 */
	ExecutorFunction(Callable<T> c, double priority) {

		toCall = c;
		if (!Double.isNaN(priority))
			setPriority(priority);
	}

	/**
	 * Wraps the given Runnable, which returns null.
	 * 
	 * @param r the Runnable to run
	 * @param priority the priority to run it at, or NaN for none
	 */
	ExecutorFunction(Runnable r, double priority) {

		this(r, null, priority);
	}

	/**
	 * Wraps the given Runnable, which returns the given value.
	 * 
	 * @param r the Runnable to run
	 * @param value the value to return once it has run
	 * @param priority the priority to run it at, or NaN for none
	 */
	ExecutorFunction(Runnable r, T value, double priority) {

		this(new RunnableWrapper<T>(r, value), priority);
	}

	/**
	 * Creates the Future of this function.
	 * 
	 * @param c the client the function is submitted to
	 * @return a Future for this function
	 */
	FabricFuture<T> createFuture(Client c) {

		return new FabricFuture<T>(this, c);
	}

	/**
	 * @return the value the Callable returned, or null if it has not run
	 */
	T getReturnValue() {

		return result;
	}

	/**
	 * @return the Task this function was added in
	 */
	Task getFabricTask() {

		return getParentTask();
	}

	/**
	 * Runs the Callable and keeps its value; its exception is left to the Task.
	 */
	@Override
	public Result execute() throws Exception {

		result = toCall.call();
		return null;
	}
}
