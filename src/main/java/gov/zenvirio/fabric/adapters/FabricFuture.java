package gov.zenvirio.fabric.adapters;

import gov.zenvirio.fabric.application.client.Client;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.application.task.TaskCancelledException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 
 * 	FabricFuture takes an execturable function and a client and returns a future that represents
 * the abstract notion of where the system should be in its computational life cycle.
 *	
 *	A future represents the result of an asynchronous computation. Methods are provided to 
 * check if the computation is complete, to wait for its completion, and to retrieve the result of 
 * the computation. The result can only be retrieved using method get when the computation has completed, 
 * blocking if necessary until it is ready. Cancellation is performed by the cancel method. Additional methods 
 * are provided to determine if the task completed normally or was cancelled. 
 * Once a computation has completed, the computation cannot be cancelled.
 * 
 * A FabricFuture represents a Function, and with that Function, also returns a type T once the computation is complete.
 *
 * 
 */
class FabricFuture<T> implements Future<T> {

	/**
	 * Function that this Future represents
	 */
	private transient ExecutorFunction<T> function;
	/**
	 * Cluster client that this future's submitted computation is executing on.
	 */
	private transient Client submittedTo;
	

	/**
	 * MANAGEMENT METHODS
	 */
	
	/**
	 * Creates a new FabricFuture based on the given ExecutorFunction and Client
	 * 
	 * @param f function that we want to return a future and execute
	 * @param c client that the function is being submitted to
	 */
	FabricFuture(ExecutorFunction<T> f, Client c){

		// Both arguments must be non-null, so later calls can use these fields without checking.
		if(f == null)
			throw new NullPointerException("null function");
		if(c == null)
			throw new NullPointerException("null client");
		
		function = f;
		submittedTo = c;
		
	}
		
	/**
	 * Returns the function that this FabricFuture represents
	 * 
	 * @return the Function that this Future represents
	 */
	ExecutorFunction<T> getFunction(){
		
		return function;
	}
	
	/**
	 * Sets the function of this FabricFuture
	 * 
	 * @param f the function to be ran on the Fabric Cluster
	 */
	void setFunction(ExecutorFunction<T> f){
		
		function = f;
	}
	
	/**
	 * Returns the client that this FabricFuture interacts with
	 * 
	 * @return the Client that will carry out the given work
	 */
	Client getClient(){
		
		return submittedTo;
	}
	
	
	
	/**
	 * EXECUTORFUTURE INTERFACE METHODS
	 */
	
	/**
	 * Cancels the FabricFuture. If the FabricFuture hasn't been submitted, returns false;
	 * if it has already completed, returns whether it was cancelled.
	 * 
	 * @param mayInterruptIfRunning not used.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning){
		
		Task t = function.getFabricTask();
		
		// A null task means the function has not been submitted yet.
		if(t == null)
			return false;
		// For a task that has already finished, this only reports whether an earlier cancel took
		// effect.
		if(t.isComplete())
			return isCancelled();
		
		try {
			
			submittedTo.cancel(t.getJobID(), t.getTaskID());
			// The call waits for the task to settle so that isCancelled reads its final state. Any
			// failure is reported as false.
			t.waitForCompletion(-1, null);
			
			return isCancelled();
			
		} catch (Exception e) {
			
			return false;
		}
	}

	/**
	 * Gets the value returned by this FabricFuture. 
	 */
	@Override
	public T get() throws InterruptedException, ExecutionException {
		
		try {
			
			// Long.MAX_VALUE milliseconds serves as an unbounded wait. A timeout there is wrapped,
			// since get() cannot throw TimeoutException.
			return get(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			
		} catch (TimeoutException e) {
			
			throw new ExecutionException(e);
		}
	}

	/**
	 * Waits the for a given amount of time before getting the return type specified, should
	 * it become available.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException, CancellationException {
	
		Task t = function.getFabricTask();

		// A task that has recorded a throwable is not treated as timed out, even if it has not
		// finished waiting.
		if(!t.waitForCompletion(timeout, unit) && t.getUncaughtThrowable() == null)
			throw new TimeoutException();

		if(t.getUncaughtThrowable() != null){

			// A TaskCancelledException is reported as cancellation rather than as a failed
			// execution.
			if(isCancelled())
				throw new CancellationException();

			throw new ExecutionException(t.getUncaughtThrowable());
		}

		@SuppressWarnings("rawtypes")
		ExecutorFunction f = (ExecutorFunction) t.getFunction();

		return (T) f.result;
	}

	/**
	 * Returns true if the FabricFuture was cancelled by cancle
	 */
	@Override
	public boolean isCancelled() {
		
		return function.getFabricTask().getUncaughtThrowable() instanceof TaskCancelledException;
		
	}

	/**
	 * FabricFuture is done if the job it represented finished.
	 */
	@Override
	public boolean isDone() {
		
		return function.getFabricTask().isComplete() || 
				function.getFabricTask().getUncaughtThrowable() != null ||
				isCancelled();
		
	}
}
