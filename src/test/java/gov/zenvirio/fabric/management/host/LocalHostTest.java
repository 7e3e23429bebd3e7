/*
 * Checks how LocalHost handles a managed node whose stub answers nothing but its ID and Java
 * version. A dynamic proxy implements ManagedNodeStub that way. A ManagedNodeProcess built on it
 * is registered with the host, and the host's state is then read. The node must not end up marked
 * as killed by the fabric.
 */
package gov.zenvirio.fabric.management.host;

import static org.junit.Assert.assertFalse;

import gov.zenvirio.fabric.application.node.ManagedNodeProcess;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.management.ManagedNodeStub;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class LocalHostTest {

	@Test
	public void aNodeThatFailsTheStatePollIsDestroyedAsAFailure() throws Exception {
		LocalHost host = new LocalHost(ExecutionContext.EMBEDDED);
		try {
			NodeID id = new NodeID(host.getHostID().getAddress());
			// a frozen node: it still names itself, but answers no state poll
			ManagedNodeStub frozen = (ManagedNodeStub) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ManagedNodeStub.class }, (proxy, method, args) -> {
						// Only these two calls answer; every other stub call, the state poll
						// included, throws IOException.
						switch (method.getName()) {
						case "getFabricComponentID":
							return id;
						case "getJavaVersion":
							return 17.0;
						default:
							throw new IOException("node does not answer");
						}
					});
			NodeSettings settings = new NodeSettings("LocalHostTest", null, null, null, null, 0, 1, 0, 64, 0, false, false, false, null);
			ManagedNodeProcess node = new ManagedNodeProcess(ExecutionContext.EMBEDDED, id, settings, 0, 0, frozen, null, host.getHostID());
			host.putNode(id, node);
			// Reading the host state is what polls the node and meets the IOException.
			host.getHostState();
			// killedByFabric must stay false after the failed poll.
			assertFalse("the node is restarted or reported failed, not dropped", node.killedByFabric());
		} finally {
			// Closing in finally releases the host even when the assertion fails.
			host.close();
		}
	}
}
