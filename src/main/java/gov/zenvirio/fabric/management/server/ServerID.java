/*
 * Identifies a server by its socket address; the counter is static, so every ServerID passes the
 * same counter to FabricComponentID.
 */
package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.FabricComponentID;

import java.net.InetSocketAddress;

public final class ServerID extends FabricComponentID
{
   private static final IDCounter counter = new IDCounter();
   private static final long serialVersionUID = 1L;

   public ServerID(InetSocketAddress addr)
   {
      super(addr, counter);
   }
}
