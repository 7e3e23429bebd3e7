/*
 * A worker node that runs locally in the NODE execution context and serves a remote driver. The
 * constructor can start the internode communications manager and keeps its port, or -1 when that
 * is disabled. connect later hands that port, the driver address, the thread count and the
 * connection listener to a new RemoteNodeDriver and installs it as the driver. The listener
 * methods and disconnect act through that driver, so they depend on connect having run.
 */
package gov.zenvirio.fabric.application.node;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.driver.Driver;
import gov.zenvirio.fabric.application.driver.NodeDriver;
import gov.zenvirio.fabric.application.driver.RemoteNodeDriver;
import gov.zenvirio.fabric.application.services.LocalTaskExecutionService;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.ConnectionListener;
import gov.zenvirio.fabric.network.RemoteNodeCommunicationsManager;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubscribedNode extends LocalNode {

    /**
     * One cached pool shared by every SubscribedNode and open to other code; it creates threads on
     * demand and reuses idle ones.
     */
    public static final ExecutorService asyncMessageExecutor = Executors.newCachedThreadPool();
    public static final String PROP_DEDICATED = "fabric.node.dedicated";
    private static final Logger logger = Loggers.getLogger(SubscribedNode.class);

    private InetAddress driverAddress;
    private int driverPort;
    private int nodeToNodePort;
    private ConnectionListener<NodeDriver> connectionListener;

    public SubscribedNode(InetAddress driverAddr,
                          int driverPrt,
                          int threads,
                          boolean n2nCommEnabled,
                          boolean dedicated,
                          ConnectionListener<NodeDriver> listener) throws IOException {

        super(ExecutionContext.NODE, threads, dedicated);

        // Stays -1 when internode communication is off, and that value is what connect passes on.
        int n2nPort = -1;
        if (n2nCommEnabled){
            logger.info("initializing InternodeCommunicationsManager ...");
            // The manager is given this node's local task execution service, and the port it bound
            // is kept.
            n2nPort = RemoteNodeCommunicationsManager.initialize(super.getLocalTaskExecutionService()).getPort();
            logger.info("ICM initialized on port " + n2nPort);
        }

        this.driverAddress = driverAddr;
        this.driverPort = driverPrt;
        this.nodeToNodePort = n2nPort;
        this.connectionListener = listener;
    }

    public SubscribedNode(InetAddress driverAddr,
                          int driverPort,
                          int threads,
                          boolean n2nCommEnabled,
                          boolean dedicated) throws IOException {
        this(driverAddr, driverPort, threads, n2nCommEnabled, dedicated, null);
    }

    public SubscribedNode(boolean n2nCommEnabled, ConnectionListener<NodeDriver> cl) throws IOException {
        this(
                InetAddress.getByName(
                        PropertySource.getDefault().getString(
                                "fabric.driver.host",
                                "127.0.0.1")
                ),
                PropertySource.getDefault().getInt(
                        "fabric.driver.port.application",
                        15360),
                PropertySource.getDefault().getInt(
                        "fabric.node.threads",
                        Runtime.getRuntime().availableProcessors()),
                n2nCommEnabled,
                PropertySource.getDefault().getBoolean(PROP_DEDICATED,
                        false),
                cl
        );
    }

    public void connect() throws IOException {
        logger.debug("connecting to driver ... ");
        // If building the RemoteNodeDriver throws, setDriver is never reached and no driver is
        // installed.
        RemoteNodeDriver nrd =  new RemoteNodeDriver(
                this,
                driverAddress,
                driverPort,
                super.getThreadCount(),
                nodeToNodePort,
                connectionListener
        );

        setDriver(nrd);
        logger.debug("connection to driver established");
    }

    public void disconnect() {

        logger.debug("disconnecting ...");

        NodeDriver nd = getDriver();
        // Only a RemoteNodeDriver is closed; with any other driver, or none, this just logs.
        if (nd instanceof RemoteNodeDriver){
            ((RemoteNodeDriver) nd).close();
        }

        logger.debug("disconnected.");
    }



    /**
     * Casts the current driver without a check, so it needs the RemoteNodeDriver that connect
     * installs.
     */
    public void addConnectionListener(ConnectionListener<NodeDriver> cl) {
        ((RemoteNodeDriver) getDriver()).addConnectionListener(cl);
    }

    /**
     * Same unchecked cast as addConnectionListener.
     */
    public void removeConnectionListener(ConnectionListener<Driver> cl) {
        ((RemoteNodeDriver) getDriver()).removeConnectionListener(cl);
    }

    @Override
    public LocalTaskExecutionService getLocalTaskExecutionService() {
        return super.getLocalTaskExecutionService();
    }

    @Override
    public void initializeThreads(List<ThreadAddress> list) {
        // The threads are set up first, and then the driver is registered as a task execution
        // listener.
        super.initializeThreads(list);
        addTaskExecutionListener(getDriver());
    }

    @Override
    public void setNodeDriverAddress(InetSocketAddress a){
        super.setNodeDriverAddress(a);
    }

    /**
     * Listener that ends the whole JVM with status 0 as soon as the driver connection is lost; an
     * established connection does nothing.
     */
    public static class ExitConnectionListener implements ConnectionListener<NodeDriver>{

        @Override
        public void connectionLost(NodeDriver c, Exception e) {
            System.exit(0);
        }

        @Override
        public void connectionEstablished(NodeDriver c){
        }
    };
}
