/*
 * Makes a Server reachable over Java RMI by exporting a wrapper object that forwards each Server
 * call, unchanged, to one local Server given at construction. The superclass constructor exports
 * the object as soon as it is built, so no separate export step is needed before remote stubs can
 * reach it. Every method passes its arguments straight to the wrapped instance and returns its
 * result or lets its exception propagate, so validation, side effects and thread safety all come
 * from that delegate. When a method is called through RMI, arguments and results that are not
 * remote objects travel as serialized copies.
 */
package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.client.ServerClient;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.installer.InstallRecipient;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.management.server.resource.ResourcePolicy;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.State;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.update.FileStore;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Properties;

/**
 * A passthrough to a Server for RMI communications: it is exported as a
 * UnicastRemoteObject and delegates every call to the wrapped Server.
 */
class RMIPassthrough extends UnicastRemoteObject implements Server
{
    /**
     * Fixed version identifier for the Serializable contract inherited from UnicastRemoteObject; a
     * stream written with a different value will not deserialize into this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Marked transient so the delegate is never written out when this object is serialized; only
     * the instance built by the constructor holds it, and a copy restored from a stream would find
     * null here.
     */
    private transient Server passthrough;

    /**
     * Package-private, so only code in this package can create and export a wrapper; s is stored
     * as given, without a null check.
     */
    RMIPassthrough(Server s) throws RemoteException
    {
        // Port 0 lets the RMI runtime choose any free port for this export. The client socket
        // factory is carried inside the stubs handed to remote callers, so they connect with it,
        // while the server socket factory creates the listening socket on this side.
        super(0, FabricRMIClientSocketFactory.forClientsOrHosts(), FabricRMIServerSocketFactory.forRemoteComponents());
        passthrough = s;
    }

    @Override
    public boolean addClient (gov.zenvirio.fabric.application.client.ServerClient c) throws IOException
    {
        // The boolean comes entirely from the delegate; this wrapper keeps no record of added
        // clients.
        return passthrough.addClient (c);
    }

    @Override
    public boolean addHost (gov.zenvirio.fabric.management.host.Host h) throws IOException
    {
        return passthrough.addHost (h);
    }

    @Override
    public void clientLifeline (ClientID id) throws IOException
    {
        passthrough.clientLifeline (id);
    }

    @Override
    public boolean deleteFile (String relativePath) throws IOException
    {
        return passthrough.deleteFile (relativePath);
    }

    @Override
    public boolean dependsOnEclipseProjects () throws IOException
    {
        return passthrough.dependsOnEclipseProjects ();
    }

    @Override
    public void dumpStatistics (FileStore to, long start, long end) throws IOException
    {
        passthrough.dumpStatistics (to, start, end);
    }

    @Override
    public byte[] findClassDefinition (String name, ClientID id) throws ClassNotFoundException, IOException
    {
        // A ClassNotFoundException raised by the delegate is marshalled back to the remote caller
        // as the declared exception, alongside any IOException.
        return passthrough.findClassDefinition (name, id);
    }

    @Override
    public byte[] findResource (String name, ClientID id) throws IOException
    {
        return passthrough.findResource (name, id);
    }

    @Override
    public FabricState getCurrentFabricState () throws IOException
    {
        return passthrough.getCurrentFabricState ();
    }

    @Override
    public ExecutionContext getExecutionContext () throws IOException
    {
        return passthrough.getExecutionContext ();
    }

    @Override
    public byte[] getFileMD5Sum (String relativePath) throws IOException
    {
        return passthrough.getFileMD5Sum (relativePath);
    }

    @Override
    public long getFileModificationTime (String relativePath) throws IOException
    {
        return passthrough.getFileModificationTime (relativePath);
    }

    @Override
    public double getJavaVersion () throws IOException
    {
        return passthrough.getJavaVersion ();
    }

    @Override
    public String getLibFolderPath () throws IOException
    {
        return passthrough.getLibFolderPath ();
    }

    @Override
    public List<String> getRelativeFilePaths (String... subFolders) throws IOException
    {
        // The varargs array is forwarded as is, so a call with no folder names reaches the
        // delegate as an empty array rather than null.
        return passthrough.getRelativeFilePaths (subFolders);
    }

    @Override
    public ResourcePolicy getResourcePolicy (HostID id) throws IOException
    {
        return passthrough.getResourcePolicy (id);
    }

    @Override
    public ServerID getServerID () throws IOException
    {
        return passthrough.getServerID ();
    }

    @Override
    public Properties getSystemProperties (gov.zenvirio.fabric.application.FabricComponentID id) throws IOException
    {
        return passthrough.getSystemProperties (id);
    }

    @Override
    public String getTransferTypeDescription () throws IOException
    {
        return passthrough.getTransferTypeDescription ();
    }

    @Override
    public void hostLifeline (HostID id) throws IOException
    {
        passthrough.hostLifeline (id);
    }

    @Override
    public void installTo (InstallRecipient receiver) throws IOException
    {
        passthrough.installTo (receiver);
    }

    @Override
    public void nodeFailed (NodeMetadata n) throws IOException
    {
        passthrough.nodeFailed (n);
    }

    @Override
    public void nodeRestarted (NodeMetadata o, NodeMetadata r) throws IOException
    {
        passthrough.nodeRestarted (o, r);
    }

    @Override
    public char[] readLog (FabricComponentID id, String file, int charsToRead) throws IOException
    {
        // charsToRead is passed through with no range check; any limit on how much of the log is
        // returned is applied by the delegate.
        return passthrough.readLog (id, file, charsToRead);
    }

    @Override
    public String removeAlias (InetAddress ip) throws IOException
    {
        return passthrough.removeAlias (ip);
    }

    @Override
    public boolean removeClient (ServerClient c) throws IOException
    {
        return passthrough.removeClient (c);
    }

    @Override
    public void removeEmptyFolders () throws IOException
    {
        passthrough.removeEmptyFolders ();
    }

    @Override
    public String retrieveAlias (InetAddress ip) throws IOException
    {
        return passthrough.retrieveAlias (ip);
    }

    @Override
    public void runSystemUpdate () throws IOException
    {
        passthrough.runSystemUpdate ();
    }

    @Override
    public List<SearchResult> searchLogs (String searchPhrase, String appName, FabricProcessType... types) throws IOException
    {
        // types is forwarded like any varargs array: omitting it gives the delegate an empty
        // array, and appName and searchPhrase are passed without checks.
        return passthrough.searchLogs (searchPhrase, appName, types);
    }

    @Override
    public void setApplicationColor (String app, int rgb) throws IOException
    {
        passthrough.setApplicationColor (app, rgb);
    }

    @Override
    public void setResourcePolicy (HostID id, ResourcePolicy rp) throws IOException
    {
        passthrough.setResourcePolicy (id, rp);
    }

    @Override
    public void shutdown (boolean restart) throws IOException
    {
        passthrough.shutdown (restart);
    }

    @Override
    public void shutdownHosts (List<HostID> l, boolean restart) throws IOException
    {
        passthrough.shutdownHosts (l, restart);
    }

    @Override
    public ApplicationSettings startApplication (ApplicationSettings settings) throws IOException, ResourceAcquisitionException
    {
        // ResourceAcquisitionException thrown by the delegate reaches the remote caller unchanged,
        // and the returned settings are whatever object the delegate produces, not the argument.
        return passthrough.startApplication (settings);
    }

    @Override
    public ApplicationSettings startDriver (ApplicationSettings settings) throws IOException, ResourceAcquisitionException
    {
        // Same contract as startApplication: settings in, the delegate's settings object back,
        // with ResourceAcquisitionException passed through.
        return passthrough.startDriver (settings);
    }

    @Override
    public boolean stopApplication (String appName) throws IOException
    {
        return passthrough.stopApplication (appName);
    }

    @Override
    public boolean stopDriver (String applicationName) throws IOException
    {
        return passthrough.stopDriver (applicationName);
    }

    @Override
    public String storeAlias (InetAddress ip, String alias) throws IOException
    {
        return passthrough.storeAlias (ip, alias);
    }

    @Override
    public void updateState (FabricComponentID mgmtAddress, State state) throws IOException
    {
        // mgmtAddress and state are forwarded together in one call, so the delegate receives them
        // as a single update.
        passthrough.updateState (mgmtAddress, state);
    }

    @Override
    public boolean writeFileData (String relativePath, byte[] data, boolean close) throws IOException
    {
        // Through RMI the data array arrives as a deserialized copy, so anything the delegate does
        // to it is never seen by the caller; the close flag is only passed along, and its effect
        // depends on the delegate.
        return passthrough.writeFileData (relativePath, data, close);
    }
}
