/*
 * Tests the ExecutorServiceAdapter on an embedded client. The Before method wraps a freshly
 * started client for each test, and the After method shuts it down, so no test sees work left by
 * another. The tests cover submit, invokeAll and invokeAny, how a callable's exception is
 * reported, timed get, timed invokeAll and rejection after shutdown.
 */
package gov.zenvirio.fabric.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.zenvirio.fabric.management.client.EmbeddedClient;
import gov.zenvirio.fabric.management.client.EmbeddedClientTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExecutorServiceAdapterTest {

	private ExecutorServiceAdapter adapter;

	@Before
	public void startClient() throws Exception {
		adapter = new ExecutorServiceAdapter(EmbeddedClientTest.start("ExecutorServiceAdapterTest", 2));
	}

	@After
	public void stopClient() {
		// shutdownRejectsNewWork has already shut its adapter down, so this check skips a second
		// shutdown there.
		if (!adapter.isShutdown()) {
			adapter.shutdownNow();
		}
	}

	@Test
	public void submitRunsTheCallableOnTheClient() throws Exception {
		final int n = 6;
		// With n at 6, the callable's value 6 * 7 = 42 must come back through get.
		Future<Integer> f = adapter.submit(() -> n * 7);
		assertEquals(Integer.valueOf(42), f.get());
	}

	@Test
	public void invokeAllAndInvokeAnyGiveTheComputedValues() throws Exception {
		List<Callable<Integer>> calls = Arrays.asList(() -> 1, () -> 2, () -> 3);
		// The futures are checked by index, so they must come back in the order of the list, with
		// index i holding i + 1.
		List<Future<Integer>> all = adapter.invokeAll(calls);
		assertEquals(3, all.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(Integer.valueOf(i + 1), all.get(i).get());
		}
		// Any one of the three callables may supply the value, so only the range 1 to 3 is
		// checked.
		int any = adapter.invokeAny(calls);
		assertTrue(any >= 1 && any <= 3);
	}

	@Test
	public void aThrowingCallableGivesItsCause() throws Exception {
		Future<Object> f = adapter.submit(() -> { throw new IllegalStateException("boom"); });
		try {
			f.get();
			fail("no ExecutionException");
		} catch (ExecutionException e) {
			// The exception the callable threw must be the cause, with its message kept.
			assertTrue(e.getCause() instanceof IllegalStateException);
			assertEquals("boom", e.getCause().getMessage());
		}
	}

	@Test(expected = TimeoutException.class)
	public void getTimesOutOnARunningTask() throws Exception {
		Future<String> f = adapter.submit(() -> { Thread.sleep(3000); return "late"; });
		// The callable sleeps 3000 ms, well past the 100 ms wait, so get must throw
		// TimeoutException.
		f.get(100, TimeUnit.MILLISECONDS);
	}

	@Test(expected = CancellationException.class)
	public void aTimedInvokeAllCancelsTheTasksNotStarted() throws Exception {
		Callable<String> slow = () -> { Thread.sleep(1000); return "late"; };
		// Six callables of 1000 ms each get a 200 ms limit, and the last future is expected to
		// have been cancelled.
		List<Future<String>> all = adapter.invokeAll(Collections.nCopies(6, slow), 200, TimeUnit.MILLISECONDS);
		all.get(5).get();
	}

	@Test
	public void shutdownRejectsNewWork() {
		adapter.shutdown();
		assertTrue(adapter.isShutdown());
		try {
			// The empty catch below is the passing path; any return from submit fails the test.
			adapter.submit(() -> 1);
			fail("submit accepted after shutdown");
		} catch (RejectedExecutionException expected) {
		}
	}
}
