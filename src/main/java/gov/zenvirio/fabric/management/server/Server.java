/*
 * Combines the client, driver, host, node-error and log-search roles into one server interface,
 * and defines the system property names and default port numbers used to locate the server.
 */
package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.logging.Searchable;
import gov.zenvirio.fabric.management.NodeErrorListener;

public interface Server extends ClientServer, DriverService, HostServer,
NodeErrorListener, Searchable
{
   public static final String PROP_SERVER_LIB = "fabric.server.folder.lib";
   public static final String PROP_SERVER_HOST = "fabric.server.host";
   public static final String PROP_SERVER_PORT = "fabric.server.port";

   public static final String PROP_SERVER_CHECK_PORT = "fabric.server.check.port";

   public static final int DEFAULT_PORT = 3276;

   public static final int DEFAULT_SERVER_CHECK_PORT = 33858;
}
