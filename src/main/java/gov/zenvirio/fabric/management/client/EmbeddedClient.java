package gov.zenvirio.fabric.management.client;

import gov.zenvirio.fabric.application.client.LocalClient;
import gov.zenvirio.fabric.application.driver.LocalDriver;
import gov.zenvirio.fabric.application.node.LocalNode;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.task.Function;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Result;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.application.ui.FabricUIUtil;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.LocalHost;
import gov.zenvirio.fabric.management.server.LocalServer;
import gov.zenvirio.fabric.network.Network;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.Version;

import java.io.IOException;

/**
 * An embedded client contains a local driver, server, a single host, and 
 * single node.  The node for this client runs the number of threads
 * given to the constructor (by default, the number of available processors).
 */
public class EmbeddedClient extends LocalClient {
	
	static {
		
		// A failed version check only prints the version details to standard error; the class
		// still loads and clients can still be built.
		if (!Version.getInstance().verify()) {
			System.err.println(Version.getInstance().show());
		}
		
		// Don't support class loader migration for this context
		Network.setNetworkClassLoaderEnabled(false);
	}
	
	private static final Logger logger = Loggers.getLogger(EmbeddedClient.class);
	private static final long serialVersionUID = 1L;
	private ApplicationSettings settings;
	private LocalServer server;
	private LocalHost host;
	private LocalDriver driver;
	private LocalNode node;
	
	/**
	 * Constructor
	 * @param applicationSettings Application settings for the client/driver/node
	 * @throws IOException 
	 */
	public EmbeddedClient(ApplicationSettings applicationSettings) throws IOException {
		// Create threads for embedded node equal to the number
		// of system processors
		this(applicationSettings, Runtime.getRuntime().availableProcessors());
	}

	/**
	 * Constructor
	 * @param applicationSettings Application settings for the client/driver/node
	 * @param threads The number of threads for this client/driver/node
	 * @throws IOException 
	 */
	public EmbeddedClient(ApplicationSettings applicationSettings, int threads) throws IOException {
		
		super(ExecutionContext.EMBEDDED);
		
		// Java requires super(...) to run first, so the base client already exists when this check
		// rejects the thread count.
		if (threads < 1) {
			throw new IllegalArgumentException("EmbeddedClient must have at least one thread but " 
			+ threads + " were specified");
		}
		
		// The settings carry this client's ID into the driver registration below.
		applicationSettings.setClientID(getClientID());
		// These are JVM-wide properties, so a later client overwrites them. Spaces are encoded,
		// e.g. "Embedded Application" becomes "Embedded%20Application"; the node property copies
		// the same encoded value.
		System.setProperty("fabric.driver.application.name", applicationSettings.getApplicationName().replace(" ", "%20"));
		System.setProperty("fabric.node.application", System.getProperty("fabric.driver.application.name"));
		
		// Create the local driver with the application's rules
		driver = new LocalDriver(ExecutionContext.EMBEDDED, applicationSettings.getRules());
		
		// Create a node with the requested number of threads
		node = new LocalNode(ExecutionContext.EMBEDDED, threads, true);
		
		// Assign driver to node
		node.setDriver(driver);
		
		// This node will have only one host, however, the host still
		// must have a server explicitly attached.
		server = new LocalServer(ExecutionContext.EMBEDDED);
		// The server and host are linked in both directions.
		host = new LocalHost(ExecutionContext.EMBEDDED);
		server.addHost(host);
		host.setServer(server);
		
		// Register this client with the server
		server.addClient(this);
		// This lookup only works after addClient(this) above has registered the client under its
		// ID.
		this.server.getServedClient(getClientID()).setApplicatioName(applicationSettings.getApplicationName());
		
		// Add driver to the server's local driver manager, which returns
		// the updated application settings
		applicationSettings = server.getDriverManagementServices().addLocalDriver(applicationSettings, driver);
		
		// Add node to host's node manager with the application settings,
		// the host to which this node belongs, and the node itself
		host.getNodeManagementServices().addLocalNode(applicationSettings, host.getHostID(), node);
		
		// Assign the local node to the local driver
		driver.addNode(node);

		// Add local client to the local driver
		driver.addClient(this);
	
		// Set the server for this client and the driver for this client
		this.setServer(server);
		this.setDriver(driver);
		
		// Store application settings; also used as the lock for thread changes
		this.settings = applicationSettings;
		
		// The constructor never fails on slow start-up: a timeout only logs a warning, and other
		// exceptions are printed and swallowed.
		try {

			// Wait for thread resources to start
			int seconds = 5;
			// The wait is 5 s, i.e. 5000 ms, for all requested threads.
			if (!this.getThreadResourceStateManager().waitForResources(threads, seconds * 1000)) {
				logger.warn("embedded thread resources did not start after " + seconds + " seconds");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the number of threads for this client
	 * @return The number of threads for this client
	 */
	public int getThreads() {
		// Reads take the same lock as setThreads, so they never see the node while it is being
		// replaced.
		synchronized (settings) { return node.getThreadCount(); }
	}
	
	/**
	 * Sets the number of threads embedded node for this client
	 * @param threads The number of thread for the embedded
	 * node of this client
	 */
	public void setThreads(int threads) {
		// The whole halt, remove and re-add sequence runs under the settings lock. A count equal
		// to the current one changes nothing.
		synchronized (settings) {
			
			// Is change unnecessary?
			if (threads == node.getThreadCount()) return;
			
			// Halt and remove the old node before registering a new local node
			try {
				
				// Halt the node
				node.halt();
				
				// Remove local node from driver
				driver.removeNode(node);
				// The old node is unregistered before the new one is built, so the manager and
				// driver never hold both.
				node.setDriver(null);
				
				// Remove node from node manager, then
				// create a new node with the new thread count
				host.getNodeManagementServices().removeLocalNode(node.getFabricComponentID());
				node = new LocalNode(ExecutionContext.EMBEDDED, threads, true);
				
				// Attach the driver to the new node
				node.setDriver(driver);
				
				// Add new node
				host.getNodeManagementServices().addLocalNode(settings, host.getHostID(), node);
				
				// Add to driver
				driver.addNode(node);
				
			} catch (InterruptedException e) {
				// An interrupt stops the sequence at the call that threw and is only printed. The
				// steps after that call are not done, so the old node may stay in place.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes this client and all the associated driver server, etc.
	 */
	@Override
	public void close() {

		// Tell the client to start shutting down
		super.close();
		
		// Unregister this client from the server
		server.removeClient(this);
		
		// Remove Local driver
		server.getDriverManagementServices().removeLocalDriver(settings);
		
		// Remove node from host
		host.getNodeManagementServices().removeLocalNode(node.getFabricComponentID());
		
		// Close both server and host
		server.close();
		// The server and host close before the driver is detached and closed. The node is halted
		// only after it no longer has a driver.
		host.close();
		
		// Detach node and client, then close the driver
		driver.removeNode(node);
		driver.removeClient(this);
		driver.close();
		
		// Detach the driver from the node
		node.setDriver(null);
		
		try {
			node.halt();
		} catch (InterruptedException e) {
			// Closing continues after an interrupt: fabric state is still cleared, then the
			// loggers close, so nothing after that point should log.
			logger.error("interrupted during node halt", e);
		}
		
		// Send message to clear fabric state data
		super.fabricStateChanged(FabricState.empty());

		// Close the loggers
		Loggers.close();
	}
	
	/**
	 * Demo: ten tasks, each busy for one second, run on one thread per processor. Thread counts
	 * are printed before and after close.
	 */
	public static void main(String[] args) throws Exception {
		
		FabricUIUtil.initializeLookAndFeel();
		
		ApplicationSettings settings = new ApplicationSettings();
		settings.setApplicationName("Embedded Application");
		
		System.out.println("Active Thread Count: " + Thread.activeCount());
		EmbeddedClient ec = new EmbeddedClient(settings, Runtime.getRuntime().availableProcessors());
		Job j = new Job();
		
		for (int i = 0; i < 10; ++i) {
			
			// The anonymous classes below can only capture an effectively final copy of the loop
			// index.
			final int k = i;
			
			Task t = new Task(new Function() {
				private static final long serialVersionUID = 1L;
				@Override
				public Result execute() {
					// This spins instead of sleeping, so each task keeps a thread busy for 1000
					// ms.
					long then = System.currentTimeMillis();
					while (System.currentTimeMillis() - then < 1000);
					return new Result() {
						private static final long serialVersionUID = 1L;
						@Override
						public String toString() {
							return "result " + k;
						}
					};
				}
				
				@Override
				public void cleanAfterExecution(ExecutionContext ec) { }

				@Override
				public void cleanAfterSubmission(ExecutionContext ec) { } });
			j.add(t);
		}
		
		ec.submit(j, false);
		System.out.println("Test job complete?: " + j.isComplete());
		
		System.out.println("Waiting for completion ... ");
		j.waitForCompletion();
		for (Task t : j) {
			System.out.println("Task timing info for task " + t.getTaskID() 
			+ "\nExecution time: " + t.getExecutionTime() + " ms" 
			+ "\nTransport time: " + t.getTransportTime() + " ms"
			+ "\nDriver Q. time: " + t.getDriverQueueTime() + " ms"
			+ "\nNode Q.   time: " + t.getNodeQueueTime() + " ms"
			+ "\n");
		}
		System.out.println("done waiting, complete == " + j.isComplete());
		
		System.out.println("Results:");
		for (Task t : j) { System.out.println(t.getResult()); }
		
		System.out.println("Job complete, active thread count: " + Thread.activeCount());
		ec.close();
		System.out.println("Client closed, active thread count: " + Thread.activeCount());
		System.out.println("Exiting ...");
	}
}
