/*
 * Checks that a job built from three composite functions, each decomposing into four
 * SquareFunction tasks, runs on a two-thread embedded client. A task execution listener added to
 * the job counts down a latch once per executed task. The test then awaits each composite's own
 * completion, and it closes the client in finally.
 */
package gov.zenvirio.fabric.application.task;

import static org.junit.Assert.assertTrue;

import gov.zenvirio.fabric.management.client.EmbeddedClient;
import gov.zenvirio.fabric.management.client.EmbeddedClientTest;
import gov.zenvirio.fabric.management.client.EmbeddedClientTest.SquareFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CompositeFunctionTest {

	/** Four squares. */
	static class FourSquares extends CompositeFunction<Function> {
		@Override
		public List<Function> decompose() {
			List<Function> l = new ArrayList<Function>();
			// Square inputs 0 to 3 give each composite four tasks.
			for (int i = 0; i < 4; i++) {
				l.add(new SquareFunction(i));
			}
			return l;
		}
	}

	@Test
	public void everyListenerSeesEveryTaskOfAJobOfComposites() throws Exception {
		EmbeddedClient client = EmbeddedClientTest.start("CompositeFunctionTest", 2);
		try {
			Job job = new Job();
			List<FourSquares> composites = new ArrayList<FourSquares>();
			for (int i = 0; i < 3; i++) {
				FourSquares c = new FourSquares();
				composites.add(c);
				job.add(c);
			}
			// Three composites times four squares is the 12 tasks the latch waits for.
			final CountDownLatch seen = new CountDownLatch(12);
			job.addTaskExecutionListener(t -> seen.countDown());
			client.submit(job, false);
			// On timeout, the message reports how many of the 12 the listener saw.
			assertTrue("user listener saw " + (12 - seen.getCount()) + " of 12 tasks", seen.await(30, TimeUnit.SECONDS));
			for (FourSquares c : composites) {
				assertTrue(c.waitForCompletion(30, TimeUnit.SECONDS));
			}
		} finally {
			client.close();
		}
	}
}
