/*
 * Tests that an EmbeddedClient runs a job of tasks and that each task ends up holding its own
 * result. SquareFunction squares a fixed input and returns it wrapped in Square. The helpers build
 * a client from settings that name the application, then submit a job of these tasks. They wait
 * for the job with a timeout and check each result by its index in the job. Each test closes its
 * client in a finally block.
 */
package gov.zenvirio.fabric.management.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.zenvirio.fabric.application.client.Client;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.task.Function;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Result;
import gov.zenvirio.fabric.application.task.Task;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EmbeddedClientTest {

	/** The square of a number, as a Result. */
	public static class Square extends Result {
		private static final long serialVersionUID = 1L;
		public final long value;

		Square(long value) {
			this.value = value;
		}
	}

	/** Squares its own input. */
	public static class SquareFunction extends Function {
		private static final long serialVersionUID = 1L;
		private final long input;

		public SquareFunction(long input) {
			this.input = input;
		}

		@Override
		public Result execute() {
			return new Square(input * input);
		}
	}

	/** Starts an embedded client for a test. */
	public static EmbeddedClient start(String application, int threads) throws Exception {
		ApplicationSettings settings = new ApplicationSettings();
		settings.setApplicationName(application);
		// The second argument is the thread count; both tests pass 2.
		return new EmbeddedClient(settings, threads);
	}

	/** Runs a job of n squares on the client and checks every result. */
	public static void runSquares(Client client, int n, long seconds) throws Exception {
		Job job = new Job();
		for (int i = 0; i < n; i++) {
			job.add(new Task(new SquareFunction(i)));
		}
		client.submit(job, false);
		// Fails the test if the job has not completed within the given number of seconds.
		assertTrue(job.waitForCompletion(seconds, TimeUnit.SECONDS));
		for (int i = 0; i < n; i++) {
			Task t = job.get(i);
			// A null throwable shows that execute returned normally, so getResult holds a Square.
			assertEquals(null, t.getUncaughtThrowable());
			// The int i * i is widened to long for the comparison; for example, task 3 must hold
			// 9.
			assertEquals(i * i, ((Square) t.getResult()).value);
		}
	}

	@Test
	public void jobOfTasksRunsOnTheEmbeddedNode() throws Exception {
		EmbeddedClient client = start("EmbeddedClientTest", 2);
		try {
			runSquares(client, 8, 60);
		} finally {
			client.close();
		}
	}

	@Test
	public void resultsReachTheirTasksAfterTasksAreRemovedOrInserted() throws Exception {
		EmbeddedClient client = start("EmbeddedClientTest", 2);
		try {
			Job job = new Job();
			for (int i = 0; i < 4; i++) {
				job.add(new Task(new SquareFunction(i)));
			}
			// The inputs start as 0,1,2,3; removing by index gives 1,2,3, removing the task object
			// gives 2,3, and inserting at 0 gives 5,2,3.
			job.remove(0);
			job.remove(job.get(0));
			job.add(0, new Task(new SquareFunction(5)));
			client.submit(job, false);
			assertTrue(job.waitForCompletion(10, TimeUnit.SECONDS));
			// These are the squares of 5, 2 and 3, in the job's final order.
			long[] squares = {25, 4, 9};
			for (int i = 0; i < squares.length; i++) {
				assertEquals(squares[i], ((Square) job.get(i).getResult()).value);
			}
		} finally {
			client.close();
		}
	}
}
