/*
 * Checks that an embedded client whose driver is taken away ends its running job instead of
 * leaving it waiting.
 */
package gov.zenvirio.fabric.application.client;

import static org.junit.Assert.assertTrue;

import gov.zenvirio.fabric.application.driver.DriverConnectionException;
import gov.zenvirio.fabric.application.task.Function;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Result;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.management.client.EmbeddedClient;
import gov.zenvirio.fabric.management.client.EmbeddedClientTest;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LocalClientTest {

	/** Sleeps for a second. */
	public static class Sleep extends Function {
		private static final long serialVersionUID = 1L;

		@Override
		public Result execute() throws Exception {
			Thread.sleep(1000);
			return null;
		}
	}

	@Test
	public void losingTheDriverEndsTheJobsInProgress() throws Exception {
		EmbeddedClient client = EmbeddedClientTest.start("LocalClientTest", 1);
		try {
			Job job = new Job();
			for (int i = 0; i < 4; i++) {
				job.add(new Task(new Sleep()));
			}
			client.submit(job, false);
			// Dropping the driver while the four one-second tasks are still in progress is the
			// case under test.
			client.setDriver(null);
			// The job must finish within two seconds.
			assertTrue("the job waits for a lost driver", job.waitForCompletion(2, TimeUnit.SECONDS));
			// The last task, index 3, must end with DriverConnectionException as its uncaught
			// throwable.
			assertTrue(job.get(3).getUncaughtThrowable() instanceof DriverConnectionException);
		} finally {
			client.close();
		}
	}
}
