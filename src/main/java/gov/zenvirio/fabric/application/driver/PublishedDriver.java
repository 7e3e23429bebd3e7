/*
 * Runs a driver that listens on a server socket and turns each accepted connection into a node or
 * a client. An accept thread hands every socket to the inherited cached thread pool, where the
 * first message on the connection decides its role: a node startup message creates a remote node
 * that is added to the driver and started, and a client startup message creates a remote client.
 * shutdown sets a flag and closes the server socket, which ends the accept loop.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.address.rules.ThreadAddressAssignmentRules;
import gov.zenvirio.fabric.application.client.DriverRemoteClient;
import gov.zenvirio.fabric.application.messages.ClientToDriver;
import gov.zenvirio.fabric.application.messages.NodeToDriver;
import gov.zenvirio.fabric.application.node.DriverRemoteNode;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.Message;
import gov.zenvirio.fabric.network.MessageSocket;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This implementation of a local driver publishes a server socket on a well-known port
 * and accepts node and client connections on it.
 *
 */
public class PublishedDriver extends LocalDriver
{
    private static final Logger  logger   = Loggers.getLogger(PublishedDriver.class);

    private IncomingConnectionThread ict;
    private boolean shutdown;

    public PublishedDriver(int port, ThreadAddressAssignmentRules r) throws IOException
    {
	    super(ExecutionContext.DRIVER, r);

        // The advertised address is the local host's address with the listening port.
        super.setAddress(new InetSocketAddress(InetAddress.getLocalHost(), port));
        shutdown = false;
	    // The socket is bound in the thread's constructor, so a port already in use makes this
	    // constructor throw an IOException before the thread starts.
	    ict      = new IncomingConnectionThread(port);
	    ict.start();
	    logger.info("{}: waiting for connections on port {}...", this.getClass().getSimpleName(), port);
    }
    
	public PublishedDriver(int port) throws IOException
	{
	    this(port, ThreadAddressAssignmentRules.oneBlockPerHost());
	}

	public void shutdown() 
	{
		// The flag is set before closing, so the accept thread, woken by the close, finds the
		// socket closed and returns.
		shutdown = true;
		try {
			ict.serverSocket.close();
		} catch (IOException e) {
			//eat it
		}
	}

    private class IncomingConnectionThread extends Thread
    {
        private ServerSocket  serverSocket;

        private IncomingConnectionThread(int port) throws IOException
        {
            super("Incoming Application-Level Connection Thread");
            // Backlog 65536; a null bind address accepts connections on all local addresses.
            serverSocket = new ServerSocket(port, 65536, null);
        }

        public void run()
        {
            while (!shutdown)
            {
                try
                {
                    // Accepting and initializing are split so that a slow handshake on one
                    // connection does not hold up accepting the next.
                    PublishedDriver.this.getCachedThreadPool().execute(new ConnectionInitializer(serverSocket.accept()));
                }
                catch (IOException e)
                {
                    logger.error("IOException occurred during socket accept", e);
                    // Errors while the socket is still open are logged and the loop keeps
                    // accepting; once it is closed, the thread ends.
                    if (serverSocket.isClosed())
                        return;
                }
                catch (Exception e)
                {
                    logger.error("unanticipated Exception occurred during execute() call", e);
                    if (serverSocket.isClosed())
                        return;
                }
            }
        }
    }

    private class ConnectionInitializer implements Runnable
    {
        private Socket  socket;

        private ConnectionInitializer(Socket s)
        {
            socket = s;
       }

       public void run()
       {
           try
           {
               // The buffer size comes from configuration, with -1 when unset.
               MessageSocket<Message,Message>  ms = new MessageSocket<Message,Message>(socket, PropertySource.getDefault().getInt("fabric.application.socket.buffer.size", -1), true);

               // Only the first message is read here; a node or client startup message sets up
               // that peer, and any other type gets no further handling.
               Message  message = ms.receive();
               
               if (message instanceof NodeToDriver.NodeStartupMessage)
               {
                   // Times only node construction, registration and start, logged at debug level.
                   long  time = System.currentTimeMillis();
                   NodeToDriver.NodeStartupMessage  nsm = (NodeToDriver.NodeStartupMessage)message;
 
                   DriverRemoteNode  n = new DriverRemoteNode(nsm.getFabricComponentID(), PublishedDriver.this, ms, nsm.getThreadCount(), nsm.getID(),
                                                              nsm.getApplicationName(), nsm.isDedicated(), nsm.getNodeToNodeAddresses());

                   // The node is added to the driver before start is called on it.
                   PublishedDriver.this.addNode(n);
                   n.start();
                   
                   time = System.currentTimeMillis() - time;
                   logger.debug("PublishedDriver took {} ms to initialize node ", time, n);
                   logger.info("node @ {} connected", n.getFabricComponentID());
               }
               else
               if (message instanceof ClientToDriver.ClientStartupMessage)
               {
                   // The client is built with the driver and its message socket but is not stored
                   // here.
                   DriverRemoteClient  rc = new DriverRemoteClient(((ClientToDriver.ClientStartupMessage)message).getClientID(), PublishedDriver.this, ms);
                   logger.info("client @ {} connected", rc.getClientID());
               }
           }
           catch (IOException e)
           {
               // Connection failures are logged and do not reach the accept thread.
               logger.error("IOException occurred during connection initialization", e);
           }
           catch (Exception e)
           {
               logger.error("unexpected Exception type occurred during connection initialization", e);
           }
       }
    }
}
