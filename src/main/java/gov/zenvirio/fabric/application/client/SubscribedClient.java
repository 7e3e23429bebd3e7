package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.application.driver.ClientDriver;
import gov.zenvirio.fabric.application.driver.RemoteClientDriver;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.server.ClientServer;
import gov.zenvirio.fabric.management.server.RemoteClientServer;
import gov.zenvirio.fabric.management.server.Server;
import gov.zenvirio.fabric.management.server.ServerID;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.network.ConnectionListener;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.JVMVersionException;
import gov.zenvirio.fabric.system.UserLibrary;
import gov.zenvirio.fabric.system.Version;
import gov.zenvirio.fabric.system.VirtualMachine;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.List;

/**
 * A client with the ability to locate and communicate with a remote
 * Fabric server instance. The subscribed client can connect, disconnect,
 * and start Fabric Driver instances all within one JVM.
 */
public class SubscribedClient extends LocalClient
{
    static {
        // Runs once per class load, before any instance exists.
        Version.getInstance().log();
    }

    private static final Logger logger = Loggers.getLogger(SubscribedClient.class);
    private static final long serialVersionUID = 1L;

    private transient ApplicationSettings driverSettings;
    private transient InetSocketAddress serverAddress;
    private transient LifelineThread lifeline;
    private transient LinkedList<ConnectionListener<ClientServer>> connectionListeners = new LinkedList<>();

    private transient boolean startLifeline;

    public SubscribedClient() throws IOException, JVMVersionException
    {
        this(null);
    }

    public SubscribedClient(ConnectionListener<ClientServer> cl) throws IOException, JVMVersionException
    {
        // Host and port come from the fabric.server.host and fabric.server.port properties, with
        // the local host and Server.DEFAULT_PORT as fallbacks.
        this(getDefaultServerAddress(), getDefaultServerPort(), cl);
    }

    public SubscribedClient(InetAddress serverHost, int port) throws IOException, JVMVersionException
    {
        this(serverHost, port, null);
    }

    public SubscribedClient(String host, int port) throws IOException, JVMVersionException
    {
        this(InetAddress.getByName(host), port);
    }

    /**
     * Creates a new SubscribedClient instance with the specified remote Fabric
     * server at the target 'serverHost' address. The listening 'port' of the
     * remote server instance must also be specified. A JVM version check
     * will be performed once connected to ensure the fabric application components
     * are compatible.
     *
     * @param serverHost the InetAddress of the Fabric server to which we connect
     * @param port the port on 'serverHost' at which the server instance is listening
     * @param cl {@link ConnectionListener} to be notified of connection events
     * @throws IOException if the specified server address cannot be resolved
     * @throws JVMVersionException if versions are incompatible
     */
    public SubscribedClient(InetAddress serverHost, int port, ConnectionListener<ClientServer> cl)
        throws IOException, JVMVersionException
    {
        // Public constructors always start the lifeline thread. Only subclasses can turn it off.
        this(serverHost, port, true, cl);
    }

    protected SubscribedClient(InetAddress server, int port, boolean lifeline)
        throws IOException, JVMVersionException
    {
        this(server, port, lifeline, null);
    }

    /**
     * Creates a new SubscribedClient instance with the specified remote Fabric
     * server at the target 'server' address. The listening 'port' of the
     * remote server instance must also be specified. A JVM version check
     * will be performed once connected to ensure the fabric application components
     * are compatible.
     *
     * @param server the InetAddress of the Fabric server to which we connect
     * @param port the port on 'server' at which the server instance is listening
     * @param lifeline indicates if this client creates a lifeline thread to validate server connection
     * @param cl {@link ConnectionListener} to be notified of connection events
     * @throws IOException if the specified server address cannot be resolved
     * @throws JVMVersionException if versions are incompatible
     */
    protected SubscribedClient(InetAddress server, int port, boolean lifeline, ConnectionListener<ClientServer> cl)
        throws IOException, JVMVersionException
    {
        super(ExecutionContext.CLIENT);

        // The listener is added before connect(), so it also hears the first
        // connectionEstablished.
        if (cl != null) {
            connectionListeners.add(cl);
        }

        driverSettings = null;
        serverAddress = new InetSocketAddress(server, port);
        startLifeline = lifeline;

        // A failed connection does not throw. The instance stays unconnected and connect() can be
        // called again. JVMVersionException still propagates.
        if (!connect()) {
            String msg = "could not connect to server @ " + server + ":" + port;
            logger.error(msg);
            System.err.println(msg);
        }
    }

    /**
     * Starts an application on the currently connected remote Fabric server
     * with the specified ApplicationSettings and sets the client-side Driver
     * instance. Note the 'localLibraryPath' specified in the ApplicationSettings
     * object is relative to THIS machine, and is used to update the user
     * libraries on the server side.
     *
     * @param s the settings for the remote application
     * @return the ApplicationSettings returned by the server
     * @throws IOException if a network error occurs
     * @throws ResourceAcquisitionException if the settings or server are null,
     * or the server returns no settings
     */
    public ApplicationSettings acquireResources(final ApplicationSettings s) throws IOException, ResourceAcquisitionException
    {
        if (s == null || getServer() == null) {
            String message = "settings("+s+") or server("+getServer()+") were null, acquireResources("+s+") failed";
            logger.error(message);
            throw new ResourceAcquisitionException(message);
        }

        logger.info("acquiring resources for application \"{}\" ...", s.getApplicationName());

        ClientDriver driver = getDriver();
        // When a driver is already set, the stored settings are returned and no second application
        // is started.
        if (driver != null) {
            logger.error("acquireResources({}) complete (driver already set)", s);
            return driverSettings;
        }

        // The settings are stamped with this client's ID and the server's host address before they
        // are sent.
        s.setClientID(getClientID());
        s.setDriverHostAddresses(getServer().getServerID().getAddress().getAddress());
        if (s.getLocalLibraryPath() != null && s.getRelativeClasspath() != null) {
            logger.debug("updating server-side user libraries ...");
            File f = new File(s.getLocalLibraryPath());
            // A bad library path is only logged; the application is still started without the
            // library update.
            if (!f.isDirectory()) {
                logger.error("specified local library path ({}) does not exist or is not a directory", f);
            } else {
                UserLibrary user = new UserLibrary(getExecutionContext(), s.getLocalLibraryPath());
                List<String> l = user.updateServerLibrary(getServer(), s);
                StringBuilder b = new StringBuilder();
                b.append("updated the following server-side libraries:\n");
                for (String relPath : l) {
                    b.append(relPath + "\n");
                }
                logger.info(b.toString());
            }
            logger.debug("server-side user library update complete.");
        }

        logger.debug("starting application on server side ...");
        // The field is assigned before the null check, so a null reply leaves driverSettings null.
        driverSettings = getServer().startApplication(s);

        if (driverSettings == null) {
            throw new ResourceAcquisitionException("server returned null app settings");
        }

        // The server may rename the application. Callers must use the returned settings, not their
        // own.
        if (!driverSettings.getApplicationName().equals(s.getApplicationName())) {
            logger.warn("app name already in use, renaming to \"{}\"", driverSettings.getApplicationName());
        }

        logger.debug("setting client-side Driver instance ...");
        // The driver is built from the server's settings, not from the caller's.
        super.setDriver(RemoteClientDriver.create(this, null, driverSettings));

        logger.info("resources acquired successfully.");
        return driverSettings;
    }

    public void addConnectionListener(ConnectionListener<ClientServer> cl)
    {
        // The list is its own lock. Notification loops hold it too, so add and remove cannot run
        // during a notification.
        synchronized (connectionListeners) {
            connectionListeners.addLast(cl);
        }
    }

    public boolean connect() throws JVMVersionException
    {
        if (isConnected()) {
            return true;
        }

        try {
            // override the fabric.server.host property so that if this is
            // the local client, it doesn't try to get the server host for
            // itself, but connects to the local address instead
            synchronized (ServerHostOverridePropertySource.class) {
                ServerHostOverridePropertySource.instance.configure(serverAddress.getAddress().getHostName(), true);
                try {
                    RemoteClientServer rs = new RemoteClientServer(this, serverAddress);

                    double v1 = VirtualMachine.getJavaVersion();
                    double v2 = rs.getJavaVersion();

                    // Versions must match exactly. A mismatch throws before setServer, and the
                    // finally block still resets the override.
                    if (v1 != v2) {
                        throw new JVMVersionException(v1, v2);
                    }

                    setServer(rs);
                    rs.addClient(this);
                } finally {
                    // The override is reset on every path, including a failed connection or a
                    // version mismatch.
                    ServerHostOverridePropertySource.instance.configure(null, false);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure no lifeline is started and listeners are not notified.
            return false;
        }

        if (startLifeline) {
            synchronized (this) {
                lifeline = new LifelineThread();
                lifeline.start();
            }
        }

        // Listeners are notified on a pool thread, so connect() returns without waiting for them.
        getCachedThreadPool().submit(new Runnable() {
            @Override
            public void run()
            {
                synchronized (connectionListeners) {
                    for (ConnectionListener<ClientServer> cl : connectionListeners) {
                        cl.connectionEstablished(getServer());
                    }
                }
            }
        });

        return true;
    }

    public void disconnect()
    {
        ClientServer s = getServer();

        if (s != null) {
            try {
                // Resources are released before the client is removed from the server.
                if (driverSettings != null) {
                    releaseResources(driverSettings);
                }
                s.removeClient(this);
            } catch (IOException e) {}
            setServer(null);
            super.fabricStateChanged(FabricState.empty());
        }

        driverSettings = null;

        synchronized (connectionListeners) {
            // Listeners are told even when no server was set; then s is null. The exception
            // argument is always null.
            for (ConnectionListener<ClientServer> cl : connectionListeners) {
                cl.connectionLost(s, null);
            }
        }
    }

    /**
     * Returns the {@link InetSocketAddress} associated with connecting
     * to the server.
     * @return {@code InetSocketAddress} from the connection
     */
    public InetSocketAddress getServerAddress()
    {
        return serverAddress;
    }

    public boolean releaseResources(ApplicationSettings s) throws IOException
    {
        if (s == null || getServer() == null) {
            return false;
        }

        boolean released = getServer().stopApplication(s.getApplicationName());
        // The driver and settings are cleared even when the server reports the application was not
        // stopped.
        super.setDriver(null);
        driverSettings = null;

        if (released) {
            // The server is read again, because it may have been cleared meanwhile.
            ClientServer server = getServer();
            if (server != null) {
                server.updateState(getClientID(), getClientState());
            }
        }

        return released;
    }

    public void removeConnectionListener(ConnectionListener<ClientServer> cl)
    {
        synchronized (connectionListeners) {
            connectionListeners.remove(cl);
        }
    }

    @Override
    public void close()
    {
        // Disconnecting first lets resources be released while the server is still reachable.
        disconnect();
        super.close();
    }

    @Override
    public void fabricStateChanged(FabricState state)
    {
        ServerID id = null;

        try {
            // If there is no server or the lookup fails, id stays null and the state is still
            // passed on. state itself must be non-null.
            if (getServer() != null) {
                id = getServer().getServerID();
            }
        } catch (IOException e) {
            logger.error("error occurred while retrieving server address", e);
        }

        state.setTransientFields(id);
        state.populateTransientFields();
        super.fabricStateChanged(state);
    }

    @Override
    public void setClientAddress(InetSocketAddress addr)
    {
        super.setClientAddress(addr);
    }

    /**
     * Sends a {@link ClientServer#clientLifeline(ClientID)} request
     * to the connected server. When it returns or fails, the client
     * disconnects, which fires the {@link ConnectionListener#connectionLost(Object, Exception)
     * connectionLost()} method on all registered listeners.
     */
    private class LifelineThread extends Thread
    {
        private LifelineThread()
        {
            super.setName("Client Lifeline Thread");
        }

        @Override
        public void run()
        {
            ClientServer s = getServer();

            // Without a server the thread ends without calling disconnect().
            if (s == null) {
                return;
            }

            try {
                // Blocks while the connection lasts. Both a return and a failure end in
                // disconnect().
                s.clientLifeline(getClientID());
            } catch (IOException e) {
               logger.error("connection to server lost", e);
            }
            disconnect();
        }
    }

    private static InetAddress getDefaultServerAddress() throws IOException
    {
        PropertySource p = PropertySource.getDefault();
        String psh = "fabric.server.host";
        // The local host is looked up even when the property is set, because its name is the
        // fallback value.
        InetAddress a = InetAddress.getLocalHost();

        if (!p.has(psh)) {
            logger.warn("Property \"{}\" unspecified, using \"{}\"", psh, a.getHostName());
            return a;
        }

        return InetAddress.getByName(p.getString(psh, a.getHostName()));
    }

    private static int getDefaultServerPort()
    {
        String psp = "fabric.server.port";
        PropertySource p = PropertySource.getDefault();
        int port = p.getInt(psp, Server.DEFAULT_PORT);

        // Only the warning depends on the property being absent. The default port was already
        // applied by getInt.
        if (!p.has(psp)) {
            logger.warn("Property \"{}\" unspecified, using \"{}\"", psp, port);
        }

        return port;
    }

    /**
     * Wraps the default PropertySource while the client is getting connected.
     * This is necessary so that if this is the local client, it doesn't try
     * to get the server address for itself. The access must be synchronized
     * because only one client can connect at a time.
     */
    private static class ServerHostOverridePropertySource extends PropertySource
    {
        private static volatile boolean insideConnect = false;
        private static final ServerHostOverridePropertySource instance = new ServerHostOverridePropertySource();
        private String hostOverride = null;

        static {
            instance.setDeferredPropertySource(PropertySource.getDefault());
            PropertySource.setDefault(instance);
        }

        private void configure(String override, boolean connecting)
        {
            hostOverride = override;
            insideConnect = connecting;
        }

        @Override
        protected String getStringImpl(String prop)
        {
            // The || groups before ?:, so the whole disjunction is the condition. hostOverride is
            // null whenever configure was last called with connecting false.
            return "fabric.server.host".equals(prop) || !insideConnect ? hostOverride : null;
        }
    }
}
