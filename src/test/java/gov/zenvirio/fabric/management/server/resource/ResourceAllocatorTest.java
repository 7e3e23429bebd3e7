/*
 * Starts an embedded client running the application Twice. It then asks two allocators to add that
 * application again: the server's own allocator and a new RuleBasedResourceAllocator built on the
 * same server. Each allocator gets two calls. Every call must throw ResourceAcquisitionException,
 * and the 20 second timeout fails a call that hangs.
 */
package gov.zenvirio.fabric.management.server.resource;

import static org.junit.Assert.fail;

import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.management.client.EmbeddedClient;
import gov.zenvirio.fabric.management.client.EmbeddedClientTest;
import gov.zenvirio.fabric.management.server.LocalServer;

import org.junit.Test;

public class ResourceAllocatorTest {

	@Test(timeout = 20000)
	public void startingARunningApplicationAgainIsRefusedAndAllocationGoesOn() throws Exception {
		EmbeddedClient client = EmbeddedClientTest.start("Twice", 1);
		RuleBasedResourceAllocator ruleBased = null;
		try {
			// The test expects the embedded client's server to be a LocalServer, the type the
			// rule-based allocator is built from.
			LocalServer server = (LocalServer) client.getServer();
			ruleBased = new RuleBasedResourceAllocator(server);
			ApplicationSettings again = new ApplicationSettings();
			again.setApplicationName("Twice");
			again.setRelativeClasspath("twice.jar");
			for (ResourceAllocator allocator : new ResourceAllocator[] { server.getResourceAllocator(), ruleBased }) {
				// the second call is served only if the allocator thread outlived the first
				for (int call = 0; call < 2; call++) {
					try {
						allocator.addApplication(again);
						fail("a second driver of a running application was started");
					} catch (ResourceAcquisitionException expected) {
					}
				}
			}
		} finally {
			// ruleBased stays null if getting the server or building it threw, so only an
			// allocator that exists is closed.
			if (ruleBased != null) {
				ruleBased.close();
			}
			client.close();
		}
	}
}
