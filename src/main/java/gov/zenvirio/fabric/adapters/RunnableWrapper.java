package gov.zenvirio.fabric.adapters;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Helper class to enable Runnable tasks to be submitted through
 * the Java {@link ExecutorService} interface.
 * 
 * RunnableWrapper allows the ExecutorServiceAdapter to wrap a 
 * given {@link Runnable} around a {@link Callable}.
 * 
 *
 * @param <T> the return type of the Runnable object
 */
class RunnableWrapper<T> implements Callable<T>, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized wrappers compatible while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * shutdownNow reads this field to hand the caller's original Runnable back.
	 */
	Runnable toRun;
	T toReturn;

	/**
	 * Wraps the given Runnable by building a Callable interface
	 * 
	 * @param r Runnable task
	 * @param v value to return once the Runnable task has run
	 */
	RunnableWrapper(Runnable r, T v) {

		toRun = r;
		toReturn = v;
	}

	/**
	 * Calls the RunnableWrapper's Runnable. Returns the wrapped value once
	 * execution is compete.
	 * 
	 * @return the value given for the Runnable task 'toRun'
	 */
	@Override
	public T call() {

		toRun.run();
		// The value given at construction is returned unchanged after the run. A wrapper built
		// with null returns null.
		return toReturn;
	}
}
