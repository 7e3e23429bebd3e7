/*
 * Feeds an ApplicationChangeMonitor, with a StatisticsCollector attached, four fabric states in
 * turn. First come client and driver twice, then the client alone, then an empty fabric. It then
 * reads the single .properties summary written to the temporary folder. The summary must hold the
 * application name, the driver's start time and the user name that the server's properties supply.
 */
package gov.zenvirio.fabric.statistics;

import static org.junit.Assert.assertEquals;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.driver.DriverID;
import gov.zenvirio.fabric.management.server.ClientServer;
import gov.zenvirio.fabric.management.server.ServerID;
import gov.zenvirio.fabric.state.ApplicationChangeMonitor;
import gov.zenvirio.fabric.state.ClientState;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.ServerState;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsCollectorTest {

	private static final String APP = "StatsApp";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One address serves for the client, driver and server IDs.
	 */
	private final InetSocketAddress local = new InetSocketAddress("127.0.0.1", 3276);
	private final ClientID clientID = new ClientID(local);
	private final ClientState client = new ClientState(1000L);
	private final DriverState driver = new DriverState(new DriverID(local), 2000L);

	/**
	 * Builds a fresh FabricState on each call that reuses the same client state and, when asked,
	 * the same driver state under APP. Successive states therefore differ only in whether the
	 * driver is there.
	 */
	private FabricState state(boolean withDriver) {
		ServerState server = new ServerState(0L);
		if (withDriver) {
			server.addDriverState(APP, driver);
		}
		HashMap<ClientID, ClientState> clients = new HashMap<>();
		clients.put(clientID, client);
		FabricState fs = new FabricState(server, clients, new HashMap<>());
		fs.setTransientFields(new ServerID(local));
		return fs;
	}

	@Test
	public void theSummaryKeepsTheLastStatisticsWhenTheDriverLeavesBeforeTheClient() throws Exception {
		client.setApplicationName(APP);
		// Every method of this proxy returns properties holding user.name tester, which the
		// summary must copy.
		ClientServer server = (ClientServer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ClientServer.class }, (proxy, method, args) -> {
					Properties p = new Properties();
					p.setProperty("user.name", "tester");
					return p;
				});
		File stats = folder.getRoot();
		ApplicationChangeMonitor monitor = new ApplicationChangeMonitor()
				.addAppChangeListener(new StatisticsCollector(server, stats));
		monitor.fabricStateChanged(state(true));
		monitor.fabricStateChanged(state(true));
		// The driver leaves here while the client stays, one step before the empty state removes
		// the client as well.
		monitor.fabricStateChanged(state(false));
		monitor.fabricStateChanged(FabricState.empty());

		File[] summaries = stats.listFiles((dir, name) -> name.endsWith(".properties"));
		// Despite four state changes, exactly one summary file is expected.
		assertEquals(1, summaries.length);
		Properties summary = new Properties();
		try (InputStream in = new FileInputStream(summaries[0])) {
			summary.load(in);
		}
		assertEquals(APP, summary.getProperty("application.name"));
		// 2000 is the driver's start time from its constructor, not the client's 1000.
		assertEquals("2000", summary.getProperty("time.start"));
		assertEquals("tester", summary.getProperty("user.name"));
	}
}
