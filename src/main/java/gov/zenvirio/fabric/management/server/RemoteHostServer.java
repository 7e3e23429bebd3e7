/*
 * Wraps a HostServer stub and passes each HostServer call straight through to it with the same
 * arguments, returning its result and letting its exceptions propagate; nothing is cached or
 * altered on the way.
 */
package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.state.State;

import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

public class RemoteHostServer implements HostServer
{
   /**
    * The stub given to the constructor; it is the sole target of every call in this class.
    */
   private HostServer server;

   public RemoteHostServer(HostServer stub, Socket connection)
   {
      server = stub;
   }

   @Override
   public boolean addHost(Host h) throws IOException
   {
      return server.addHost(h);
   }

   @Override
   public byte[] findClassDefinition(String name, ClientID id)
   throws ClassNotFoundException, IOException
   {
      // Returns whatever bytes the server supplies for the named class as seen by the given
      // client; a ClassNotFoundException from the server passes through unchanged.
      return server.findClassDefinition(name, id);
   }

   @Override
   public byte[] findResource(String name, ClientID id) throws IOException
   {
      return server.findResource(name, id);
   }

   @Override
   public double getJavaVersion() throws IOException
   {
      return server.getJavaVersion();
   }

   @Override
   public Properties getSystemProperties(FabricComponentID id)
   throws IOException
   {
      return server.getSystemProperties(id);
   }

   @Override
   public void hostLifeline(HostID id) throws IOException
   {
      server.hostLifeline(id);
   }

   @Override
   public void nodeFailed(NodeMetadata n) throws IOException
   {
      server.nodeFailed(n);
   }

   @Override
   public void nodeRestarted(NodeMetadata o, NodeMetadata r) throws IOException
   {
      // Both node records reach the server in the order they were received here.
      server.nodeRestarted(o, r);
   }

   @Override
   public void updateState(FabricComponentID id, State state)
   throws IOException
   {
      server.updateState(id, state);
   }
}
