/*
 * Acts as a client-side proxy for a fabric server reached over Java RMI. The constructor looks up
 * the stub bound under the Server interface's canonical name in the registry at the given address.
 * It records the local end of the socket opened during that lookup as the client's address, and
 * caches the server's ID. Nearly every ClientServer method then passes its arguments unchanged to
 * the stub and returns its result, so remote failures surface as IOException. Only the client
 * given at construction may be added or removed, and fabric state from the server is completed
 * locally before it is returned.
 */
package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.client.ServerClient;
import gov.zenvirio.fabric.application.client.SubscribedClient;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.installer.InstallRecipient;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.management.server.resource.ResourcePolicy;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.State;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.update.FileStore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.List;
import java.util.Properties;

public class RemoteClientServer implements ClientServer
{
   /**
    * Static, so it is shared by every instance in the JVM; each constructor that captures a socket
    * overwrites it with its own connection.
    */
   private static Socket toServer = null;

   private static final Logger logger = Loggers.getLogger(RemoteClientServer.class);

   /**
    * RMI stub obtained from the registry lookup in the constructor; every forwarded call goes
    * through it.
    */
   private ClientServer server;
   /**
    * Fetched once from the server in the constructor, then served locally by getServerID and used
    * by getCurrentFabricState without another remote call.
    */
   private ServerID serverID;
   /**
    * The one client this proxy registers; addClient and removeClient reject any other instance by
    * identity.
    */
   private SubscribedClient localClient;
   private InetSocketAddress serverAddr;

   /**
    * Connects eagerly: the registry lookup and the getServerID call both run here, so a
    * constructed object already holds a stub and the server's ID.
    */
   public RemoteClientServer(SubscribedClient client, InetSocketAddress addr)
   throws IOException
   {
      localClient = client;
      serverAddr = addr;
      server = null;

      String serverHostname = addr.getHostName();
      // The listener is attached to the factory only while the lookup below runs, so it can
      // capture a socket the factory creates for that exchange.
      FabricRMIClientSocketFactory.SocketCreationListener scl = new FabricRMIClientSocketFactory.SocketCreationListener();
      FabricRMIClientSocketFactory f = FabricRMIClientSocketFactory.forClientsOrHosts();
      f.addSocketCreationListener(scl);

      try
      {
         Registry r = LocateRegistry.getRegistry(serverHostname, addr.getPort(), f);
         // The server is bound under the canonical name of the Server interface, and the stub is
         // used through its ClientServer view.
         server = (ClientServer)r.lookup(Server.class.getCanonicalName());
      }
      catch (NotBoundException e)
      {
         // A missing binding is reported as IOException, so callers handle it like any other
         // connection failure.
         throw new IOException(e);
      }

      // Removed after the lookup so that sockets created later are not reported to this listener.
      f.removeSocketCreationListener(scl);
      Socket s = scl.getSocket();
      // If no socket was captured, the client's address is left unchanged.
      if (s != null)
      {
         // Remember the socket to the server and report its local end as the client's address
         toServer = s;
         localClient.setClientAddress(new InetSocketAddress(toServer.getLocalAddress(), toServer.getLocalPort()));
      }

      // A remote call on the new stub; its result is cached so getServerID needs no network round
      // trip.
      serverID = server.getServerID();
      logger.info("connected to {} @ {}", getClass().getSimpleName(), serverAddr);
   }

   @Override
   public boolean addClient(ServerClient c) throws IOException
   {
      // Identity check, not equals: only the exact SubscribedClient given to the constructor may
      // be registered, and any other object, even an equal one, gets
      // UnsupportedOperationException.
      if (c != localClient)
         throw new UnsupportedOperationException();

      return server.addClient(localClient);
   }

   @Override
   public void clientLifeline(ClientID id) throws IOException
   {
      server.clientLifeline(id);
   }

   @Override
   public boolean deleteFile(String relativePath) throws IOException
   {
      return server.deleteFile(relativePath);
   }

   @Override
   public boolean dependsOnEclipseProjects() throws IOException
   {
      return server.dependsOnEclipseProjects();
   }

   @Override
   public void dumpStatistics(FileStore to, long start, long end) throws IOException
   {
      server.dumpStatistics(to, start, end);
   }

   @Override
   public FabricState getCurrentFabricState() throws IOException
   {
      FabricState fs;

      // The state arrives from the remote server; the cached server ID is attached to it first,
      // and populateTransientFields then fills the remaining transient fields before the state is
      // returned.
      fs = server.getCurrentFabricState();
      fs.setTransientFields(serverID);
      fs.populateTransientFields();

      return fs;
   }

   /**
    * Answered locally without contacting the server: this proxy always reports a client context.
    */
   @Override
   public ExecutionContext getExecutionContext()
   {
      return ExecutionContext.CLIENT;
   }

   @Override
   public byte[] getFileMD5Sum(String relativePath) throws IOException
   {
      return server.getFileMD5Sum(relativePath);
   }

   @Override
   public long getFileModificationTime(String relativePath) throws IOException
   {
      return server.getFileModificationTime(relativePath);
   }

   @Override
   public double getJavaVersion() throws IOException
   {
      return server.getJavaVersion();
   }

   @Override
   public String getLibFolderPath() throws IOException
   {
      return server.getLibFolderPath();
   }

   @Override
   public List<String> getRelativeFilePaths(String... subFolders) throws IOException
   {
      return server.getRelativeFilePaths(subFolders);
   }

   @Override
   public ResourcePolicy getResourcePolicy(HostID id) throws IOException
   {
      return server.getResourcePolicy(id);
   }

   @Override
   public ServerID getServerID()
   {
      return serverID;
   }

   @Override
   public Properties getSystemProperties(FabricComponentID id)
   throws IOException
   {
      return server.getSystemProperties(id);
   }

   @Override
   public String getTransferTypeDescription() throws IOException
   {
      return server.getTransferTypeDescription();
   }

   @Override
   public void installTo(InstallRecipient receiver) throws IOException
   {
      server.installTo(receiver);
   }

   @Override
   public char[] readLog(FabricComponentID id, String file, int charsToRead)
   throws IOException
   {
      return server.readLog(id, file, charsToRead);
   }

   @Override
   public String removeAlias(InetAddress ip) throws IOException
   {
      return server.removeAlias(ip);
   }

   @Override
   public boolean removeClient(ServerClient c) throws IOException
   {
      // Same identity rule as addClient: only the constructor's client may be removed.
      if (c != localClient)
         throw new UnsupportedOperationException();

      return server.removeClient(localClient);
   }

   @Override
   public void removeEmptyFolders() throws IOException
   {
      server.removeEmptyFolders();
   }

   @Override
   public String retrieveAlias(InetAddress ip) throws IOException
   {
      return server.retrieveAlias(ip);
   }

   @Override
   public void runSystemUpdate() throws IOException
   {
      server.runSystemUpdate();
   }

   @Override
   public List<SearchResult> searchLogs(
      String searchPhrase,
      String appName,
      FabricProcessType... types
   )
   throws IOException
   {
      return server.searchLogs(searchPhrase, appName, types);
   }

   @Override
   public void setApplicationColor(String app, int rgb) throws IOException
   {
      server.setApplicationColor(app, rgb);
   }

   @Override
   public void setResourcePolicy(HostID id, ResourcePolicy rp) throws IOException
   {
      server.setResourcePolicy(id, rp);
   }

   @Override
   public void shutdown(boolean restart) throws IOException
   {
      server.shutdown(restart);
   }

   @Override
   public void shutdownHosts(List<HostID> l, boolean restart) throws IOException
   {
      server.shutdownHosts(l, restart);
   }

   @Override
   public ApplicationSettings startApplication(ApplicationSettings settings)
   throws IOException, ResourceAcquisitionException
   {
      return server.startApplication(settings);
   }

   @Override
   public boolean stopApplication(String appName) throws IOException
   {
      return server.stopApplication(appName);
   }

   @Override
   public String storeAlias(InetAddress ip, String alias) throws IOException
   {
      return server.storeAlias(ip, alias);
   }

   @Override
   public void updateState(FabricComponentID mgmtAddress, State state)
   throws IOException
   {
      server.updateState(mgmtAddress, state);
   }

   @Override
   public boolean writeFileData(String relativePath, byte[] data, boolean close)
   throws IOException
   {
      return server.writeFileData(relativePath, data, close);
   }
}
