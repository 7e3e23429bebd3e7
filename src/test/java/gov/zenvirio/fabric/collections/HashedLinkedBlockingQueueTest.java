/*
 * Tests HashedLinkedBlockingQueue as a BlockingQueue that keeps insertion order, answers false to
 * adding an element it already holds, blocks take on empty and refuses null.
 */
package gov.zenvirio.fabric.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class HashedLinkedBlockingQueueTest {

	@Test
	public void keepsFifoOrderAndRefusesDuplicates() throws Exception {
		BlockingQueue<String> q = new HashedLinkedBlockingQueue<String>();
		assertTrue(q.add("a"));
		assertTrue(q.add("b"));
		assertTrue(q.add("c"));
		// The duplicate a is refused, so the size stays at three.
		assertFalse(q.add("a"));
		assertEquals(3, q.size());
		assertTrue(q.remove("b"));
		assertFalse(q.contains("b"));
		// Once removed, b can be added again and goes to the back, behind a and c.
		assertTrue(q.add("b"));
		// Removing c leaves a then b, the order take must return.
		assertTrue(q.removeAll(Arrays.asList("c")));
		assertEquals("a", q.take());
		assertEquals("b", q.take());
		assertEquals(0, q.size());
	}

	@Test
	public void takeBlocksUntilAnElementComes() throws Exception {
		final BlockingQueue<String> q = new HashedLinkedBlockingQueue<String>();
		ExecutorService e = Executors.newSingleThreadExecutor();
		try {
			Future<String> taken = e.submit(q::take);
			try {
				// A 200 ms timeout here shows take is still blocked on the empty queue.
				taken.get(200, TimeUnit.MILLISECONDS);
				throw new AssertionError("take() returned on an empty queue");
			} catch (TimeoutException expected) {
			}
			q.add("x");
			assertEquals("x", taken.get(10, TimeUnit.SECONDS));
		} finally {
			// shutdownNow interrupts the worker if take is still blocked.
			e.shutdownNow();
		}
	}

	@Test(expected = NullPointerException.class)
	public void refusesNull() {
		new HashedLinkedBlockingQueue<String>().add(null);
	}
}
