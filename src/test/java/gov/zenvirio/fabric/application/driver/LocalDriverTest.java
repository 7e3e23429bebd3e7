/*
 * Tests LocalDriver in two ways. Cancelling one task of a running three-task job must leave the
 * driver counting three tasks executed and none failed. Each address table the driver publishes
 * must list the threads of every node added, even nodes that give no node-to-node addresses, and
 * must drop a node once it is removed.
 */
package gov.zenvirio.fabric.application.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.client.LocalClientTest.Sleep;
import gov.zenvirio.fabric.application.node.LocalNode;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.management.client.EmbeddedClient;
import gov.zenvirio.fabric.management.client.EmbeddedClientTest;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LocalDriverTest {

	@Test
	public void aCancelledTaskIsCountedOnceAndNotAsFailed() throws Exception {
		EmbeddedClient client = EmbeddedClientTest.start("LocalDriverTest", 1);
		try {
			Job job = new Job();
			for (int i = 0; i < 3; i++) {
				job.add(new Task(new Sleep()));
			}
			client.submit(job, false);
			// The task at index 2 is cancelled while the job runs.
			client.cancel(job.getJobID(), job.get(2).getTaskID());
			assertTrue(job.waitForCompletion(30, TimeUnit.SECONDS));
			LocalDriver driver = (LocalDriver) client.getDriver();
			// The cancelled task is counted once among the three executed, and not among the
			// failed.
			assertEquals(3, driver.getDriverState().getTasksExecuted());
			assertEquals(0, driver.getDriverState().getTasksFailed());
		} finally {
			client.close();
		}
	}

	/** A node with node-to-node messaging off. */
	static class IsolatedNode extends LocalNode {
		IsolatedNode() {
			super(ExecutionContext.EMBEDDED, 1, true);
		}

		@Override
		public InetSocketAddress[] getNodeToNodeAddresses() {
			// Null node-to-node addresses are the case under test.
			return null;
		}
	}

	@Test
	public void everyAddressTableNamesEachNodeWithoutNodeToNodeAddresses() throws Exception {
		LocalDriver driver = new LocalDriver(ExecutionContext.EMBEDDED);
		LocalNode a = new IsolatedNode();
		LocalNode b = new IsolatedNode();
		LinkedBlockingQueue<HashMap<ThreadAddress, InetSocketAddress[]>> tables = new LinkedBlockingQueue<>();
		// Each table the driver sends to listeners is queued here, for the test to take in order.
		driver.addAddressTableChangeListener(tables::add);
		try {
			for (LocalNode n : new LocalNode[] { a, b }) {
				n.setDriver(driver);
				driver.addNode(n);
				// Takes the table expected after each addNode, or gives up after ten seconds, so
				// the poll after the explicit update below gets a later table.
				tables.poll(10, TimeUnit.SECONDS);
			}
			driver.invokeAddressTableUpdateLater();
			ThreadResourceStateManager threads = new ThreadResourceStateManager();
			threads.threadAddressTableUpdated(tables.poll(10, TimeUnit.SECONDS));
			// That table must name both nodes.
			assertEquals(2, threads.getAllThreadsByNode().size());

			// Removing b must publish a table with a single thread on a single node.
			driver.removeNode(b);
			threads.threadAddressTableUpdated(tables.poll(10, TimeUnit.SECONDS));
			assertEquals(1, threads.getAllThreads().size());
			assertEquals(1, threads.getAllThreadsByNode().size());
		} finally {
			// Closes the driver and halts both nodes even when an assertion fails.
			driver.close();
			a.halt();
			b.halt();
		}
	}
}
