package gov.zenvirio.fabric.adapters;

import gov.zenvirio.fabric.application.JobCompletionListener;
import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.client.Client;
import gov.zenvirio.fabric.application.task.Function;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The {@link ExecutorAdapter} for the Java concurrent
 * {@link ExecutorService} interface.
 * 
 * 
 */
public class ExecutorServiceAdapter extends ExecutorAdapter implements
		ExecutorService {

	/**
	 * The {@link Job}s currently running.
	 */
	private final Set<Job> awaitingCompletion = new HashSet<Job>();
	/**
	 * The shutdown lock.
	 */
	private final ShutdownLock shutdownLock = new ShutdownLock();

	/**
	 * Instantiates a new {@link ExecutorServiceAdapter}.
	 * 
	 * @param client the {@link Client} for the cluster which this instances will
	 * submit jobs to
	 */
	public ExecutorServiceAdapter(Client client) {
		// The client is kept by the superclass and fetched through getClient() for every submit,
		// cancel and close.
		super(client);
	}

	/**
	 * Helper method to submit a collection of callables at a given priority.
	 * 
	 * @param <T> the return type for the callables
	 * @param c the callables
	 * @param j the job to submit
	 * @param priority the priority for the job
	 * @return a list of {@link Future} for the given callables
	 */
	private <T> List<Future<T>> submitAllCallablesHelper(Collection<? extends Callable<T>> c, Job j, double priority) {

		// Futures are created before the job is submitted. If submission fails, a
		// RejectedExecutionException is thrown and this list is never returned.
		List<Future<T>> l = new ArrayList<Future<T>>();
		
		for(Callable<T> t : c){

			ExecutorFunction<T> f = new ExecutorFunction<T>(t, priority);
			j.add(f);
			l.add(f.createFuture(getClient()));
		}

		// Submission happens only after every function has been added, so all the callables go to
		// the cluster as one job.
		submitJobHelper(j);
		
		return l;
	}

	/**
	 * Submit a function to the Fabric cluster for execution.
	 * 
	 * @param <T> the return type for the function
	 * @param e the function to submit
	 * @return a {@link Future} for the function
	 */
	private <T> Future<T> submitFunctionHelper(ExecutorFunction<T> e){

		Job j = new Job();
		j.add(e);
		submitJobHelper(j);

		// The future is created after submission here, unlike the batch helper, which creates
		// futures before it submits.
		return e.createFuture(getClient());
	}

	/**
	 * Add the given job to be monitored for termination
	 * 
	 * @param j a new job to monitor
	 */
	protected void monitorJob(Job j){
		
		// The monitor is attached and the job recorded before the client sees it, so even a job
		// that finishes at once is removed from the set again.
		j.addJobCompletionListener(new JobMonitor());

		synchronized(awaitingCompletion){
			
			awaitingCompletion.add(j);
		}
	}
	
	/**
	 * Submit a job to the cluster for execution.
	 * 
	 * @param j the job to submit
	 */
	protected void submitJobHelper(Job j){
		
		monitorJob(j);

		try {

			super.getClient().submit(j, false);

		} catch (Exception x) {

			// A failed submit must not leave the job in the set, or isTerminated() and
			// awaitTermination() would wait on it forever.
			synchronized (awaitingCompletion) {

				awaitingCompletion.remove(j);
			}

			// One failed submit shuts the whole adapter down, so every later submission is
			// rejected too.
			shutdown();
			throw new RejectedExecutionException(x);
		}
	}
	
	/**
	 * Test whether the {@link ExecutorServiceAdapter} can submit tasks (ie it is not shutdown).
	 * 
	 * @param methodSignature optional signature information to build
	 * appropriate exception messages
	 * @throws RejectedExecutionException if this {@link ExecutorServiceAdapter}
	 * can not enqueue new tasks.
	 */
	protected void testExecutability(String... methodSignature)
			throws RejectedExecutionException {

		// Arrays.toString wraps the signature in brackets, e.g. "[execute(Runnable)] cannot be
		// called after shutdown*()".
		if (isShutdown())
			throw new RejectedExecutionException(Arrays.toString(methodSignature)
					+ " cannot be called after shutdown*()");
	}

	/**
	 * Returns an approximate number of tasks that are awaiting completion.
	 * 
	 * @return an approximate number of tasks that are awaiting completion.
	 */
	public int getUnfinishedTaskCount() {

		int tasks = 0;

		// Only the set is locked. Each job's own count can still change while the sum is taken,
		// which is why the result is approximate.
		synchronized (awaitingCompletion) {

			for (Job j : awaitingCompletion)
				tasks += j.getUnfinishedTaskCount();
		}

		return tasks;
	}

	/**
	 * Submit the given callables to the Fabric cluster with the given priority.
	 * 
	 * @param <T> the return type of the callables
	 * @param c the callables to submit
	 * @param priority the priority with which to submit the callables
	 * @return a list of {@link Future} for the given callables
	 */
	public <T> List<Future<T>> submitAllCallables(
			Collection<? extends Callable<T>> c, double priority) {
		
		// Holding shutdownLock across the check and the submit stops shutdown() from running
		// between them, since shutdown() takes the same lock.
		synchronized (shutdownLock) {

			testExecutability("submitAllCallables(Collection<? extends Callable<T>>)");

			Job j = new Job();
			return submitAllCallablesHelper(c, j, priority);
		}
	}

	/**
	 * Submit the given callables to the Fabric cluster.
	 * 
	 * @param <T> the return type of the callables
	 * @param c the callables to submit
	 * @return a list of {@link Future} for the given callables
	 */
	public <T> List<Future<T>> submitAllCallables(
			Collection<? extends Callable<T>> c) {
		
		// Double.NaN is the priority passed whenever the caller gives none.
		return submitAllCallables(c, Double.NaN);
	}

	/**
	 * Submit the given {@link Runnable} instances to the Fabric cluster with
	 * the given priority.
	 * 
	 * @param c the {@link Runnable} instances to run
	 * @param priority the priority with which to submit the callables
	 * @return a list of {@link Future} corresponding to the given {@link Runnable} instances
	 */
	public List<Future<?>> submitAllRunnables(
			Collection<? extends Runnable> c, double priority) {

		List<Future<?>> l = new ArrayList<Future<?>>();

		synchronized (shutdownLock) {

			testExecutability("submitAllRunnables(Collection<? extends Runnable>)");

			Job j = new Job();

			for (Runnable r : c) {

				ExecutorFunction<?> f = new ExecutorFunction<Object>(r, priority);
				j.add(f);
				l.add(f.createFuture(getClient()));
			}

			submitJobHelper(j);
		}

		return l;
	}

	/**
	 * Submit the given {@link Runnable} instances to the Fabric cluster.
	 * 
	 * @param c the {@link Runnable} instances to run
	 * @return a list of {@link Future} corresponding to the given {@link Runnable} instances
	 */
	public List<Future<?>> submitAllRunnables(
			Collection<? extends Runnable> c) {
		
		return submitAllRunnables(c, Double.NaN);
	}

	/**
	 * Submit the given {@link Runnable} instances to the Fabric cluster with
	 * the given priority.
	 * 
	 * @param <T> the return type for the {@link Runnable} instances
	 * @param c the {@link Runnable} instances to execute and their corresponding return values
	 * @param priority the priority with which to submit the callables
	 * @return a list of {@link Future} corresponding to the given {@link Callable} instances
	 */
	public <T> List<Future<T>> submitAllRunnables(
			Map<? extends Runnable, ? extends T> c, double priority) {

		List<Future<T>> l = new ArrayList<Future<T>>();

		synchronized (shutdownLock) {

			testExecutability("submitAllRunnables(Map<? extends Runnable, ? extends T>)");

			Job j = new Job();

			for (Runnable r : c.keySet()) {

				// The value is looked up per key. A key mapped to null yields a future whose
				// result is that null.
				ExecutorFunction<T> f = new ExecutorFunction<T>(r, c.get(r), priority);

				j.add(f);
				l.add(f.createFuture(getClient()));
			}

			submitJobHelper(j);
		}

		return l;
	}

	/**
	 * Submit the given {@link Runnable} instances to the Fabric cluster.
	 * 
	 * @param <T> the return type for the {@link Runnable} instances
	 * @param c the {@link Runnable} instances to execute and their corresponding return values
	 * @return a list of {@link Future} corresponding to the given {@link Callable} instances
	 */
	public <T> List<Future<T>> submitAllRunnables(
			Map<? extends Runnable, ? extends T> c) {
		
		return submitAllRunnables(c, Double.NaN);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean awaitTermination(long timeout, TimeUnit units)
			throws InterruptedException {

		if (isTerminated())
			return true;

		// The start time is taken before waiting for the shutdown request, so that wait uses up
		// the same budget. For example, with a 1000 ms timeout and shutdown arriving after 400 ms,
		// the jobs share the remaining 600 ms.
		long start = System.currentTimeMillis();

		long millisToWait = TimeUnit.MILLISECONDS.convert(timeout, units);

		synchronized (shutdownLock) {

			// The wait inside releases the shutdownLock monitor completely, including this outer
			// hold, so shutdown() can still acquire it.
			if (!shutdownLock.waitForShutdownRequest(millisToWait, TimeUnit.MILLISECONDS))
				return false;
		}

		// A copy is taken so that blocking on jobs does not hold awaitingCompletion, which
		// completion listeners need in order to remove finished jobs.
		List<Job> l = new LinkedList<Job>();

		synchronized (awaitingCompletion) {

			l.addAll(awaitingCompletion);
		}

		for (Job j : l) {

			// The remaining budget is recomputed for each job. Once it reaches zero, only jobs
			// that are already complete still pass.
			long wait = (start + millisToWait) - System.currentTimeMillis();

			if (wait > 0 && j.waitForCompletion(wait, TimeUnit.MILLISECONDS))
				continue;
			else if (j.isComplete())
				continue;
			else
				return false;
		}

		synchronized (awaitingCompletion) {

			// This is reached only when every copied job is complete.
			awaitingCompletion.clear();
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Runnable r, double priority) {

		// The null check comes before any lock, so a null Runnable never reaches the shutdown
		// test.
		if(r == null)
			throw new NullPointerException("cannot execute null Runnable instance");
		
		synchronized (shutdownLock) {

			testExecutability("execute(Runnable)");

			ExecutorFunction<Object> ef = new ExecutorFunction<Object>(r, priority);
			Job j = new Job();
			j.add(ef);
			submitJobHelper(j);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
			throws InterruptedException {
		
		return invokeAll(tasks, Double.NaN);
	}

	/**
	 * Submit a call to {@link ExecutorService#invokeAll(Collection)} with the given priority
	 * 
	 * @param <T> the return type for the {@link Callable} instances
	 * @param tasks the {@link Callable} instances to invoke
	 * @param priority the priority for the {@link Callable} instances
	 * @return a list of {@link Future} for the given {@link Callable} instances
	 * @throws InterruptedException
	 */
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, double priority)
			throws InterruptedException {

		Job j;
		List<Future<T>> l;

		synchronized (shutdownLock) {

			testExecutability("invokeAll(Collection<? extends Callable<T>>)");
			j = new Job();
			l = submitAllCallablesHelper(tasks, j, priority);
		}

		// The unbounded wait runs outside shutdownLock, so other submissions and shutdown are not
		// blocked meanwhile.
		j.waitForCompletion();
		return l;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> List<Future<T>> invokeAll(
			Collection<? extends Callable<T>> tasks, long timeout, TimeUnit units)
			throws InterruptedException {
		
		return invokeAll(tasks, timeout, units, Double.NaN);
	}
	
	/**
	 * Submit an InvokeAll task given the set of Callable objects (tasks),
	 * the timeout value, and the units describing the timeout intent
	 * 
	 * @param <T> the return type for the {@link Callable} objects
	 * @param tasks the Callable objects (tasks) to run
	 * @param timeout the timeout value to set for the job
	 * @param units the units of the timeout value 'timeout'
	 * @param priority the priority to submit the {@link Callable} tasks
	 * @return a list of Futures corresponding to the Callable tasks
	 * @throws InterruptedException
	 */
	public <T> List<Future<T>> invokeAll(
			Collection<? extends Callable<T>> tasks, long timeout, TimeUnit units, double priority)
			throws InterruptedException {
		
		Job j;
		List<Future<T>> l;

		synchronized (shutdownLock) {

			testExecutability("invokeAll(Collection<? extends Callable<T>>,long,TimeUnit)");
			j = new Job();
			l = submitAllCallablesHelper(tasks, j, priority);
		}

		if (!j.waitForCompletion(timeout, units)) {
			try {
				// On timeout the whole job is cancelled. If the cancel cannot be sent, the adapter
				// shuts down.
				getClient().cancel(j.getJobID());
			} catch (IOException e) {
				shutdown();
			}
		}
		return l;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
			throws InterruptedException, ExecutionException {
		
		try {

			// A timeout of -1 with null units takes the untimed branch, so no TimeoutException is
			// expected. It is wrapped only to satisfy the signature.
			return invokeAny(tasks, -1, null);

		} catch (TimeoutException e) {

			throw new ExecutionException(e);
		}
	}
	
	/**
	 * Submit an InvokeAny task set with a given priority.
	 * 
	 * @param <T> the return type of the Callable tasks
	 * @param tasks the tasks to submit
	 * @param priority the priority to run the tasks
	 * @return the return result of any one of the Callable tasks
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks, double priority)
			throws InterruptedException, ExecutionException {

		try {

			return invokeAny(tasks, -1, null, priority);

		} catch (TimeoutException e) {

			throw new ExecutionException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks,
			long timeout, TimeUnit units) throws InterruptedException,
			ExecutionException, TimeoutException {
		
		return invokeAny(tasks, timeout, units,  Double.NaN);
	}

	/**
	 * Submit an invokeAny job to the cluster.
	 * 
	 * @param <T> the return type for the given callables
	 * @param tasks the tasks to run
	 * @param timeout the timeout value to set for the overall job
	 * @param units the units of timeout value 'timeout'
	 * @param priority the priority to run the tasks
	 * @return the returned result of one of the {@link Callable} instances in tasks
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks,
			long timeout, TimeUnit units, double priority) throws InterruptedException,
			ExecutionException, TimeoutException {

		InvokeAnyListener i;
		Job j;

		synchronized (shutdownLock) {

			testExecutability("invokeAny(Collection<? extends Callable<T>>))");
			i = new InvokeAnyListener();
			j = new Job();
			// Both listeners are registered before submission so that no task or job event can be
			// missed.
			j.addTaskExecutionListener(i);
			j.addJobCompletionListener(i);
			submitAllCallablesHelper(tasks, j, priority);
		}

		// A timeout of zero or less, or null units, waits without limit.
		if(timeout > 0 && units != null){
			
			if (!i.waitForResult(timeout, units)) {
				try {
					getClient().cancel(j.getJobID());
				} catch (IOException e) {
					shutdown();
				}

				throw new TimeoutException();
			}
		}else
			i.waitForResult();

		// The flag is set only when the job finished before any task succeeded.
		if (i.exception) {
			
			Throwable e = null;
			
			// The first throwable in the job's task order is reported. If no task recorded one, a
			// RejectedExecutionException stands in as the cause.
			for(Task t : j){
				
				e = t.getUncaughtThrowable();
				
				if(e != null)
					break;
			}
			
			if(e == null)
				e = new RejectedExecutionException();
			
			throw new ExecutionException(e);
		}

		try {
			// Once one result is in, the rest of the job is cancelled. A failed cancel shuts the
			// adapter down.
			getClient().cancel(j.getJobID());
		} catch (IOException e) {
			shutdown();
		}

		// The result comes from whichever function succeeded first.
		return (T) i.f.getReturnValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isShutdown() {

		return shutdownLock.isShutdownInitiated();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTerminated() {

		if (isShutdown()) {

			synchronized (awaitingCompletion) {

				return awaitingCompletion.isEmpty();
			}
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shutdown() {

		synchronized (shutdownLock) {

			// The lock order is shutdownLock then awaitingCompletion, the same as in JobMonitor,
			// shutdownNow and initiateShutdown. Keeping one order prevents deadlock.
			synchronized (awaitingCompletion) {

				// The client is closed here only if no jobs remain. Otherwise JobMonitor closes it
				// when the last job completes.
				if (shutdownLock.initiateShutdown() && awaitingCompletion.isEmpty()) {

					try {

						getClient().close();

					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Runnable> shutdownNow() {

		List<Job> l = new LinkedList<Job>();
		List<Runnable> r = new LinkedList<Runnable>();

		synchronized (shutdownLock) {

			shutdownLock.initiateShutdown();

			synchronized (awaitingCompletion) {

				// Jobs are copied under the locks but cancelled outside them, because listeners
				// fired by cancellation need awaitingCompletion.
				l.addAll(awaitingCompletion);
			}
		}

		for (Job j : l) {

			try {
				
				getClient().cancel(j.getJobID());
				j.waitForCompletion();
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			} finally {

				// This runs in finally, so tasks are collected even when the cancel or the wait
				// threw.
				for (Task t : j) {

					// A task is returned if it did not finish or if it ended with a throwable,
					// which includes tasks that were cancelled.
					if (!t.isComplete() || t.getUncaughtThrowable() != null) {

						Function f = t.getFunction();

						ExecutorFunction<?> ef = null;
						RunnableWrapper<?> rw = null;

						if (f instanceof ExecutorFunction) {

							ef = (ExecutorFunction<?>) f;

							// The caller gets back its own Runnable rather than the wrapper.
							// Anything else is returned as the Task itself.
							if (ef.toCall instanceof RunnableWrapper) {

								rw = (RunnableWrapper<?>) ef.toCall;

								r.add(rw.toRun);
								continue;
							}
						}

						r.add(t);
					}
				}
			}
		}

		try {

			// Here the client is closed whether or not any jobs remain.
			getClient().close();

		} catch (IOException e) {

			e.printStackTrace();
		}

		return r;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> Future<T> submit(Callable<T> task) {
		
		return submit(task, Double.NaN);
	}

	/**
	 * {@inheritDoc}
	 */
	public <T> Future<T> submit(Callable<T> task, double priority) {

		synchronized (shutdownLock) {

			testExecutability("submit(Callable<T>)");
			return submitFunctionHelper(new ExecutorFunction<T>(task, priority));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Future<?> submit(Runnable task) {
		
		return submit(task, Double.NaN);
	}

	/**
	 * {@inheritDoc}
	 */
	public Future<?> submit(Runnable task, double priority) {

		synchronized (shutdownLock) {

			testExecutability("submit(Runnable)");
			return submitFunctionHelper(new ExecutorFunction<Object>(task, priority));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <T> Future<T> submit(Runnable task, T rVal) {
		
		return submit(task, rVal, Double.NaN);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public <T> Future<T> submit(Runnable task, T rVal, double priority) {

		synchronized (shutdownLock) {

			testExecutability("submit(Runnable,T)");
			return submitFunctionHelper(new ExecutorFunction<T>(task, rVal, priority));
		}
	}

	/**
	 * A simple lock that can be called upon if multiple concurrent components
	 * need to be made aware of when a shutdown has been requested.
	 * 
	 *
	 */
	private class ShutdownLock {

		/**
		 * Whether shutdown has been called
		 */
		private volatile boolean shutdownCalled = false;

		/**
		 * Initiate a shutdown request.
		 * 
		 * @return whether the shutdown was successfully requested
		 */
		private synchronized boolean initiateShutdown() {

			// This takes awaitingCompletion while holding this lock, and callers already hold
			// shutdownLock, which keeps the single lock order.
			synchronized (awaitingCompletion) {
				
				if (shutdownCalled)
					return false;

				shutdownCalled = true;
				// Wakes threads blocked in waitForShutdownRequest.
				notifyAll();

				return true;
			}
		}

		/**
		 * Checks if shutdown has been initiated.
		 * 
		 * @return whether a shutdown request has been made
		 */
		private synchronized boolean isShutdownInitiated() {

			return shutdownCalled;
		}

		/**
		 * Wait for a shutdown request to be made within a given period of time.
		 * 
		 * @param time the maximum amount of time to wait until returning
		 * @param units the units for the time to wait
		 * @return whether a shutdown request has been made
		 * @throws InterruptedException
		 */
		private synchronized boolean waitForShutdownRequest(long time,
				TimeUnit units) throws InterruptedException {

			if (isShutdownInitiated())
				return true;

			long millis = TimeUnit.MILLISECONDS.convert(time, units);

			// A time under one millisecond is not waited on, and the current state is returned.
			if (millis > 0)
				wait(millis);

			// Only one wait is made. A wake-up without shutdown returns false early.
			return isShutdownInitiated();
		}
	}

	/**
	 * A listener object for virtualize an invokeAny task and wait on its
	 * completion.
	 * 
	 *
	 */
	private class InvokeAnyListener implements TaskExecutionListener,
			JobCompletionListener {

		/**
		 * Whether an exception occurred
		 */
		private volatile boolean exception = false;
		/**
		 * The returned function on which invokeAny can obtain the requested
		 * return value
		 */
		private ExecutorFunction<?> f = null;

		/**
		 * Wait for a task to excute without rejection.
		 * 
		 * @throws InterruptedException
		 */
		private void waitForResult() throws InterruptedException {

			// This check is made before locking. It is repeated under the lock so that a notify
			// sent in between is not missed.
			if (f != null || exception)
				return;

			synchronized (this) {

				if (f != null || exception)
					return;

				wait();
			}
		}

		/**
		 * Wait for a task to execute within a given period of time.
		 * 
		 * @param time the maximum amount of time to wait for tasks
		 * @param units the units for the time to wait
		 * @return whether a task executed
		 * @throws InterruptedException
		 */
		private boolean waitForResult(long time, TimeUnit units)
				throws InterruptedException {

			if (f != null || exception)
				return true;

			synchronized (this) {

				if (f != null || exception)
					return true;

				// A time under one millisecond converts to 0, and wait(0) waits with no limit.
				wait(TimeUnit.MILLISECONDS.convert(time, units));
			}

			return (f != null) || exception;
		}

		@Override
		public void jobCompleted(Job j) {

			synchronized (this) {

				// The job ended with no successful function, which waiting callers treat as
				// failure.
				if (f == null) {

					exception = true;
					notifyAll();
				}
			}

			synchronized (awaitingCompletion) {

				// The job may also have been removed by JobMonitor or by taskExecuted; removing it
				// again has no effect.
				awaitingCompletion.remove(j);
			}
		}

		@Override
		public void taskExecuted(Task t) {

			// Failed tasks are ignored, so only the first successful ExecutorFunction wins.
			if (f != null || t.getUncaughtThrowable() != null)
				return;

			Function function = t.getFunction();

			if (!(function instanceof ExecutorFunction))
				return;

			boolean notified = false;

			synchronized (this) {

				if (f == null) {

					f = (ExecutorFunction<?>) function;
					notifyAll();
					notified = true;
				}
			}

			if (notified) {
				synchronized (awaitingCompletion) {

					// The job leaves the set once a result is in, so termination checks do not
					// wait on its cancelled remainder.
					awaitingCompletion.remove(t.getParentJob());
				}
			}
		}
	}

	/**
	 * Monitors a {@link Job} for completion in order to keep track of the
	 * collection that corresponds to all active jobs.
	 * 
	 * @see ExecutorServiceAdapter#awaitingCompletion
	 * 
	 *
	 */
	private class JobMonitor implements JobCompletionListener {

		@Override
		public void jobCompleted(Job j) {

			// Both locks are taken in the standard order. The client is closed when the last job
			// finishes after shutdown, and a failed close is ignored.
			synchronized (shutdownLock) {

				synchronized (awaitingCompletion) {
					
					awaitingCompletion.remove(j);

					if(isShutdown() && awaitingCompletion.isEmpty()){
						
						try {
							
							getClient().close();
							
						} catch (IOException e) {}
					}
				}
			}
		}
	}
}
