package gov.zenvirio.fabric.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.zenvirio.fabric.application.client.SubscribedClient;
import gov.zenvirio.fabric.application.client.factories.SubscribedClientFactory;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.installer.FolderInstallProvider;
import gov.zenvirio.fabric.installer.FolderInstallRecipient;
import gov.zenvirio.fabric.installer.Installer;
import gov.zenvirio.fabric.management.client.EmbeddedClientTest;
import gov.zenvirio.fabric.system.FabricProcessType;

import java.io.File;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the Server and the Host from the installed Fabric folder and runs a job
 * whose Function class the node loads from this JVM through the server.
 */
public class ServerHostIT {

	/**
	 * The install folder comes from the fabric.install system property, or target/fabric if it is
	 * unset.
	 */
	private static final File INSTALL = new File(System.getProperty("fabric.install", "target/fabric"));
	private static final String APP = "ServerHostIT";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each script runs from run/unix with the install root as working directory. Its stdout and
	 * stderr go together to a .out file named after the script.
	 */
	private static Process start(String script) throws Exception {
		return new ProcessBuilder(new File(INSTALL, "run/unix/" + script).getAbsolutePath())
				.directory(INSTALL).redirectErrorStream(true)
				.redirectOutput(new File(INSTALL, script + ".out")).start();
	}

	@Test
	public void clientRunsAJobOnANodeSpawnedByTheHost() throws Exception {
		Process server = start("fabric-server.sh");
		Process host = null;
		try {
			// Port 3276 is tried every 200 ms for up to 60 s. The wait fails at once if the server
			// process has died.
			long deadline = System.currentTimeMillis() + 60000;
			while (true) {
				try (Socket s = new Socket("127.0.0.1", 3276)) {
					break;
				} catch (java.io.IOException notYet) {
					assertTrue("server did not start", System.currentTimeMillis() < deadline && server.isAlive());
					Thread.sleep(200);
				}
			}
			// The host is started only once the server accepts connections.
			host = start("fabric-host.sh");

			// For any n, 1 + 0 * sin(n) evaluates to 1, so the host's limit is one thread.
			ApplicationSettings settings = new ApplicationSettings();
			settings.setApplicationName(APP);
			// the host's limit names its core count n beside a function name
			settings.setHostThreadLimits(Collections.singletonMap("127.0.0.1", "1 + 0 * sin(n)"));
			// a timeout below 1 waits without limit
			SubscribedClient client = new SubscribedClientFactory().create(settings, 1, 0);
			// The stub is taken before the client closes, because it is still needed afterwards to
			// shut the server down.
			ClientServer stub = client.getServer();
			try {
				// The limit of 1 must give exactly one thread.
				assertEquals("threads within the host's limit", 1, client.getThreadResourceStateManager().getAllThreads().size());
				EmbeddedClientTest.runSquares(client, 6, 120);
				// no process type means every type; another application's search finds no driver log of this one
				assertFalse(stub.searchLogs("waiting for connections", APP).isEmpty());
				assertNull(stub.searchLogs("waiting for connections", "OtherApplication", FabricProcessType.Driver));
			} finally {
				client.close();
			}

			// Shutting down the server must also stop the host. Each process gets up to 60 s.
			stub.shutdown(false);
			assertTrue("server did not stop", server.waitFor(60, TimeUnit.SECONDS));
			assertTrue("host did not stop", host.waitFor(60, TimeUnit.SECONDS));
			// Log names carry the port 3276, the application name and node index 0.
			for (String log : new String[] { "server.log", "host-3276.log", "driver-" + APP + ".log", "node-" + APP + "-0.log" }) {
				assertTrue(log, new File(INSTALL, "log/" + log).isFile());
			}

			// the install that has run can be installed from, with its libraries in lib/support
			File copy = new File(folder.getRoot(), "fabric");
			Installer installer = new Installer();
			installer.setProvider(new FolderInstallProvider(INSTALL));
			installer.setRecipient(new FolderInstallRecipient(copy));
			installer.run();
			assertTrue(new File(copy, "lib/support/jna-5.14.0.jar").isFile());
			assertTrue(new File(copy, "lib/system/fabric-server.jar").isFile());
		} finally {
			// destroyForcibly runs in finally so a failed run does not leave processes behind. On
			// a process that has already exited it does nothing.
			server.destroyForcibly();
			if (host != null) {
				host.destroyForcibly();
			}
		}
	}
}
