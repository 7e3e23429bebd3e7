/*
 * Moves ThreadMessages between this node and other nodes, one short-lived TCP connection per
 * message. A receive thread accepts connections on a server socket bound to a system-chosen port
 * and puts each message into the local mailbox under its recipient; a send thread drains a queue
 * filled by non-blocking send calls. Outbound connections go to an address per recipient that is
 * found by probing candidates for reachability and then cached. Both threads loop until the
 * LocalTaskExecutionService reports it is halted, which close triggers.
 */
package gov.zenvirio.fabric.network;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.address.ThreadAddressException;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.services.LocalTaskExecutionService;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.util.Debug;

import java.io.IOException;
import java.io.NotSerializableException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class RemoteNodeCommunicationsManager
 {
   private static final Logger logger=Loggers.getLogger(RemoteNodeCommunicationsManager.class);

   private static RemoteNodeCommunicationsManager instance=null;

   private ServerSocket incoming;
   private LocalTaskExecutionService localThreads;
   private LinkedBlockingQueue<ThreadMessage> toSend;

   private Thread send, receive;



   /**
    * The preferred network address for the named thread.
    * Entries are added to the map once the address has been
    * found to be reachable.
    */

   private ConcurrentHashMap<ThreadAddress,InetSocketAddress> preferredN2NAddresses;



   private RemoteNodeCommunicationsManager(LocalTaskExecutionService ltes)
    {
      localThreads=ltes;

      toSend=new LinkedBlockingQueue<ThreadMessage>();

      preferredN2NAddresses=new ConcurrentHashMap<ThreadAddress, InetSocketAddress>();

      try
       {
        logger.debug("acquiring random port ...");
        // Port 0 lets the system pick any free port; getPort reports the chosen number.
        incoming=new ServerSocket(0);
        logger.debug("port {} acquired successfully",Integer.valueOf(incoming.getLocalPort()));
       }

      catch (IOException ioe)
       { logger.error("no ports available, reception of node-to-node communication disabled", ioe); }

      receive=
      new Thread(this.getClass().getCanonicalName()+" Receive Thread")
       {
         public void run()
          {
            while (!localThreads.isHalted())
             {
               ThreadMessage m;

               try
                {
                  // Each pass blocks in receiveBlocking until one connection delivers one message,
                  // then files it under its recipient; any failure is logged and the loop
                  // continues.
                  localThreads.getMessageMailbox().put(
                      (m=RemoteNodeCommunicationsManager.this.receiveBlocking()).getRecipient(),
                      m
                  );

                  logger.debug("received message: {}",m);
                }
               catch (Exception e)
                {
                  logger.error("receive failed", e);
                }
             }
          }
       };



      receive.setName("ThreadMessage Receiver Thread");
      receive.start();


      send=
      new Thread(this.getClass().getCanonicalName()+" Send Thread")
       {
         public void run()
          {
            while (!localThreads.isHalted())
             {
               ThreadMessage m=null;

               try
                {
                  // take blocks until a message is queued; m is assigned before sendBlocking so
                  // the NotSerializableException handler can name its recipient and locate the
                  // offending field.
                  RemoteNodeCommunicationsManager.this.sendBlocking(m=toSend.take());
                }
               catch (NotSerializableException nse)
                {
                  logger.error("attempted to send non-Serializable message contents to {}",m.getRecipient());
                  logger.error("Path to offending Variable:\n{}",Debug.showPathToFirstNonSerializableMember(m));
                }
               catch (Exception e)
                { logger.error("send failed", e); }
             }
          }
       };

      send.setName("ThreadMessage Sender Thread");
      send.start();
    }


   private ThreadMessage receiveBlocking() throws InterruptedException,IOException
    {
		// Accepts exactly one connection, reads one message and closes it; the buffer size comes
		// from the default property source, with -1 when the setting is absent.
		MessageSocket<ThreadMessage,ThreadMessage> m=new MessageSocket<ThreadMessage,ThreadMessage>(incoming.accept(),
            PropertySource.getDefault().getInt("fabric.application.socket.buffer.size",
                                                           -1),
                                                           false);

      ThreadMessage n=null;

      try { n=m.receive(); }
      catch (ClassNotFoundException classnfe)
       {
         logger.error("", classnfe);
         // Class-loading and message-type errors are wrapped so they fit the method's declared
         // IOException.
         throw new IOException(classnfe);
       }
      catch (UnexpectedMessageTypeException umte)
       {
         logger.error("", umte);
         throw new IOException(umte);
       }

      m.close();

      return n;
    }


   private void sendBlocking(ThreadMessage m) throws ThreadAddressException, IOException
    {
      Socket socket;

      // A cached address skips the reachability probe, which can wait up to
      // DEFAULT_REACHABILITY_TIMEOUT, 4000 ms.
      InetSocketAddress ip=preferredN2NAddresses.get(m.getRecipient());

      if (ip==null)
       {
         InetSocketAddress[] a=localThreads.getThreadResourceStateManager().getIPsForThreadAddress(m.getRecipient());

         StringBuilder log = new StringBuilder("finding first reachable address for thread "+m.getRecipient()+", candidates include: ");

         for (int i = 0; i<a.length; i++)
          { if (i>0) log.append(", "); log.append(a[i]); }

         logger.debug(log.toString());

         // With one candidate this probes it directly; with several, all are probed in parallel
         // and the first to answer wins.
         ip=Network.getFirstReachableInetSocketAddress(Network.DEFAULT_REACHABILITY_TIMEOUT, a);
       }

      // No reachable address raises ThreadAddressException; otherwise the address is stored, so
      // later messages to the same recipient reuse it.
      if (ip==null)
       {
         logger.error("could not reach remote ServerSocket for thread {}",m.getRecipient());
         throw new ThreadAddressException("Thread not found", m.getRecipient());
       }
      else
       preferredN2NAddresses.put(m.getRecipient(),ip);

      socket = new Socket();
      // These relative preferences favour bandwidth most, then latency, and connection time least.
      socket.setPerformancePreferences(0, 1, 2);
      socket.connect(ip);
		
		MessageSocket<ThreadMessage,ThreadMessage> s=new MessageSocket<ThreadMessage,ThreadMessage>(socket,
		   PropertySource.getDefault().getInt("fabric.application.socket.buffer.size",
                                          -1),
                                          false);

      logger.debug("opened socket to {}, sending {} ...",s.getRemoteAddress(),m);

      s.send(m);
      s.close();

      logger.debug("sent {} successfully",m);
    }


   public void close()
    {
      // Halting first makes both loops exit on their next check; interrupting the send thread
      // wakes it from take, whose InterruptedException is logged before the loop sees the halt.
      if (!localThreads.isHalted())
       {
         try
          {
            localThreads.halt();

            send.interrupt();
            receive.interrupt();

          }
         catch (InterruptedException e)
          {
            logger.error("close interrupted", e);
          }
       }
    }


   public int getPort()
    { return incoming.getLocalPort(); }


   /**
    * A blocking send runs on the caller's thread and passes its errors back; a non-blocking one
    * only queues the message, and later failures are just logged by the send thread.
    */
   public void send(ThreadMessage m, boolean blocking) throws IOException
    {
      logger.debug("send({},{}) called ...",m.getRecipient(),blocking);

      if (blocking)
       sendBlocking(m);

      else
       toSend.add(m);

      logger.debug("send({},{}) complete",m.getRecipient(),blocking);
    }


   /**
    * Returns the already-initialized RemoteNodeCommunicationsManager,
    * or null if {@link #initialize(LocalTaskExecutionService)} has
    * not yet been called.
    *
    * @return the <code>RemoteNodeCommunicationsManager</code> if it has
    * been instantiated
    */

   public static RemoteNodeCommunicationsManager getInstance()
    { return instance; }



   /**
    * Initializes this singleton manager with the provided parent
    * LocalTaskExecutionService.
    *
    * @param ltes the LocalTaskExecutionService managing this node's
    * thread contexts.
    * @return the singleton RemoteNodeCommunicationsManager with which
    * to send messages from and receive messages to local thread contexts
    * from external network nodes.
    */

   public static RemoteNodeCommunicationsManager initialize(LocalTaskExecutionService ltes)
    {
      // Only the first call constructs the manager and starts its threads; later calls ignore
      // their argument and return the existing one.
      synchronized (RemoteNodeCommunicationsManager.class)
       {
         if (instance==null)
          instance=new RemoteNodeCommunicationsManager(ltes);
       }

      return instance;
    }

 }
