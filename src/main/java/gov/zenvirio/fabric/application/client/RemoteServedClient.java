package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.server.LocalServer;
import gov.zenvirio.fabric.state.ClientState;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class is used by the {@link LocalServer} to maintain references to
 * clients that are remote to the server.
 * <p>
 * When a client registers itself with a server, it submits itself as a
 * stub, which the server must then wrap in an instance of
 * {@link RemoteServedClient}.
 * <p>
 * This is used only by the server to maintain references to
 * its clients; it <b>should not be used</b> on the client's side.
 */
public class RemoteServedClient implements ServerClient
{
    private static final Logger logger = Loggers.getLogger(RemoteServedClient.class);
    private LocalServer localServer;
    private ServerClient stub;
    private ClientID clientAddress;

    private LinkedBlockingQueue<FabricState> pendingNotifications;
    private boolean isInstallerClient;
    private Thread stateChangeThread;

    /**
     * Creates a new {@link RemoteServedClient} instance. The specified
     * {@link ServerClient} must be non-null or else a
     * {@link NullPointerException} will be thrown.
     * @param server {@link LocalServer} to which stub belongs; non-null
     * @param stub {@link ServerClient} wrapped by this class; non-null
     * @throws IOException if a network error occurs
     */
    public RemoteServedClient(LocalServer server, ServerClient stub) throws IOException
    {
        // Host flag and ClientID are read from the stub once, so the getters below never go over
        // the network. A null stub throws NullPointerException here, before any thread starts.
        this.stub = stub;
        isInstallerClient = this.stub.isInstallerClient();
        this.clientAddress = this.stub.getClientID();
        this.localServer = server;
        pendingNotifications = new LinkedBlockingQueue<>();
        // The state thread must be assigned before the lifeline thread starts, because the
        // lifeline thread interrupts it on exit.
        stateChangeThread = new FabricStateChangeThread();
        stateChangeThread.start();
        new ClientLifelineThread().start();
    }

    @Override
    public boolean deleteFile(String relativePath) throws IOException
    {
        return stub.deleteFile(relativePath);
    }

    @Override
    public boolean dependsOnEclipseProjects() throws IOException
    {
        return stub.dependsOnEclipseProjects();
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof RemoteServedClient)) {
            return false;
        }
        // Equality uses only the ClientID, which matches hashCode(), so two wrappers of the same
        // client are interchangeable as map keys.
        return clientAddress.equals(((RemoteServedClient)o).clientAddress);
    }

    @Override
    public void fabricStateChanged(FabricState state)
    {
        if (state == null) {
            return;
        }
        // A non-empty queue means the forwarding thread has not yet taken the previous state.
        if (!pendingNotifications.isEmpty()) {
            logger.error("Client @ {} did not process previous state", clientAddress);
        }
        pendingNotifications.clear(); // need only store the most recent update
        // The queue is unbounded, so offer always succeeds; at most one state is normally pending,
        // and older ones are dropped.
        pendingNotifications.offer(state);
    }

    @Override
    public byte[] findClassDefinition(String name, ClientID requester) throws ClassNotFoundException, IOException
    {
        return stub.findClassDefinition(name, requester);
    }

    @Override
    public byte[] findResource(String name, ClientID requester) throws IOException
    {
        return stub.findResource(name, requester);
    }

    @Override
    public ClientID getClientID()
    {
        return clientAddress;
    }

    @Override
    public ClientState getClientState() throws IOException
    {
        return stub.getClientState();
    }

    @Override
    public ExecutionContext getExecutionContext()
    {
        // This wrapper lives on the server, so it reports SERVER without asking the stub.
        return ExecutionContext.SERVER;
    }

    @Override
    public byte[] getFileMD5Sum(String relativePath) throws IOException
    {
        return stub.getFileMD5Sum(relativePath);
    }

    @Override
    public long getFileModificationTime(String relativePath) throws IOException
    {
        return stub.getFileModificationTime(relativePath);
    }

    @Override
    public double getJavaVersion() throws IOException
    {
        return stub.getJavaVersion();
    }

    @Override
    public String getLibFolderPath() throws IOException
    {
        return stub.getLibFolderPath();
    }

    @Override
    public List<String> getRelativeFilePaths(String... subFolders) throws IOException
    {
        return stub.getRelativeFilePaths(subFolders);
    }

    @Override
    public Properties getSystemProperties(FabricComponentID id) throws IOException
    {
        return stub.getSystemProperties(id);
    }

    @Override
    public int hashCode()
    {
        // the hashCode() of this instance is based completely on its ClientID address
        return clientAddress.hashCode();
    }

    @Override
    public boolean isInstallerClient()
    {
        return isInstallerClient;
    }

    @Override
    public void removeEmptyFolders() throws IOException
    {
        stub.removeEmptyFolders();
    }

    @Override
    public void runSystemUpdate() throws IOException
    {
        stub.runSystemUpdate();
    }

    @Override
    public void serverLifeline() throws IOException
    {
        stub.serverLifeline();
    }

    @Override
    public boolean writeFileData(String relativePath, byte[] data, boolean close) throws IOException
    {
        return stub.writeFileData(relativePath, data, close);
    }

    /**
     * Monitors a client by calling {@link ServerClient#serverLifeline()} on
     * it. If the client becomes unreachable (or the server-client connection
     * is broken), the client is removed from its parent {@link LocalServer}
     * before the thread shuts down.
     */
    private class ClientLifelineThread extends Thread
    {
        private ClientLifelineThread()
        {
            super("Server-to-Client Lifeline Thread");
        }

        @Override
        public void run()
        {
            try {
                // This call blocks while the client is alive. Whether it returns or throws, the
                // client is treated as gone.
                stub.serverLifeline();
            } catch (IOException e) {
                logger.trace("client disconnected", e);
            }

            // Removal comes first, so the server stops sending states before the forwarding thread
            // is stopped.
            localServer.removeClient(RemoteServedClient.this);
            // Wakes the forwarding thread from take(), which then returns.
            stateChangeThread.interrupt();
        }
    }

    /**
     * Forwards the most recent pending FabricState to the remote client.
     */
    private class FabricStateChangeThread extends Thread
    {
        private FabricStateChangeThread()
        {
            super("Remote Client Fabric State Change Thread");
        }

        @Override
        public void run()
        {
            // The loop ends when the server closes or the thread is interrupted. Other failures
            // are only logged, so one failed forward does not stop later states.
            while (!localServer.isClosed()) {
                try {
                    FabricState fs = pendingNotifications.take();
                    stub.fabricStateChanged(fs);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    ClientID id = null;
                    try {
                        // The stub is asked again only for the log text. If that also fails, the
                        // client is reported as unknown.
                        id = stub.getClientID();
                    } catch (IOException e1) { /* client id unavailable; reported as unknown */ }
                    String client = " on unknown Client";
                    if (id != null) {
                        client = " on client @ "+id.getAddress();
                    }
                    logger.error("unexpected Exception occurred{}", client, e);
                }
            }
            logger.error("{} returning ...", getName());
        }
    }
}
