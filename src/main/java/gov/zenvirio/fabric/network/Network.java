package gov.zenvirio.fabric.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers for reachability probes and local address lookup. The private constructor keeps
 * the class from being instantiated.
 */
public class Network
 {
   /**
    * A value which indicates the default time to wait until a
    * remote thread can be considered network-unreachable.
    *
    */

   public final static long DEFAULT_REACHABILITY_TIMEOUT = 4000;



   /**
    * The next local port number to use when creating thread
    * addresses.
    */

   private static AtomicInteger nextLocalPortNumber=new AtomicInteger(0);

   /**
    * Boolean flag for whether the network class loader is enabled globally.
    *
    */

   private static boolean networkClassLoaderEnabled = true;
   
   
   private Network()
    {
      
    }
   
   
   /**
    * Returns the first of one or more <code>InetAddress</code> arguments
    * which can be reached within the interval indicated by the timeout.
    *
    * @param timeoutMillis the maximum amount of time to wait until
    * addresses can be considered unreachable.
    * @param addrs one or more <code>InetAddress</code>instances
    * @return the first address which can be reached within the timeout,
    * or null if no addresses could be reached.
    * @see java.net.InetAddress#isReachable(int)
    */

   public static InetAddress getFirstReachableInetAddress(final long timeoutMillis,InetAddress...addrs)
    {
      if (addrs==null) return null;
      // A single address is probed on the calling thread without starting a helper thread. An
      // IOException counts as unreachable.
      if (addrs.length==1)
       {
         try
          {
            if (!addrs[0].isReachable((int)timeoutMillis)) return null;
            return addrs[0];
          }
         catch (IOException ex)
          {
            return null;
          }
       }


      // A one-element array lets the anonymous threads publish the winner. It is also the lock and
      // wait monitor shared with them.
      final InetAddress[] result=new InetAddress[1];
      final LinkedList<Thread> threads=new LinkedList<Thread>();


      for (InetAddress a: addrs)
       {
         final InetAddress aa=a;

         threads.add(
              new Thread("getFirstReachableInetAddress")
               {
                 public void run()
                  {
                    try
                     {
                      if (aa.isReachable((int)timeoutMillis))
                       {
                         synchronized (result)
                          {
                            // Only the first address found reachable is kept; later successes are
                            // ignored.
                            if (result[0]==null)
                             {
                               result[0]=aa;
                               result.notify();
                             }
                          }
                       }


                     }
                    catch (IOException ex)
                     {

                     }
                  }
               }
           );
       }

      // One thread is started per address. The threads are not stopped, so probes still running
      // keep going after this method returns.
      for (Thread t: threads) t.start();

      synchronized (result)
       {
         // A probe may succeed and call notify before this thread holds the monitor. Checking here
         // first stops that notify from being missed.
         if (result[0]!=null) return result[0];

         // Waits at most about timeoutMillis and returns null if nothing answered. An empty array
         // waits the full timeout. A timeout of 0 makes wait block until some address answers. An
         // interrupt ends the wait early with whatever has been found.
         try { result.wait((int)timeoutMillis); }
         catch (InterruptedException ie)
          {}
       }

      return result[0];
    }


   /**
    * Same race as above, but only the host part of each socket address is probed. The port is
    * never contacted.
    */
   public static InetSocketAddress getFirstReachableInetSocketAddress(final long timeoutMillis,InetSocketAddress...addrs)
    {
      if (addrs==null) return null;
      if (addrs.length==1)
       {
         try
          {
            if (!addrs[0].getAddress().isReachable((int)timeoutMillis)) return null;
            return addrs[0];
          }
         catch (IOException ex)
          {
            return null;
          }
       }


      final InetSocketAddress[] result=new InetSocketAddress[1];
      final LinkedList<Thread> threads=new LinkedList<Thread>();


      for (InetSocketAddress a: addrs)
       {
         final InetSocketAddress aa=a;

         threads.add(
              new Thread("getFirstReachableInetSocketAddress")
               {
                 public void run()
                  {
                    try
                     {
                      if (aa.getAddress().isReachable((int)timeoutMillis))
                       {
                         synchronized (result)
                          {
                            if (result[0]==null)
                             {
                               result[0]=aa;
                               result.notify();
                             }
                          }
                       }


                     }
                    catch (IOException ex)
                     {

                     }
                  }
               }
           );
       }

      for (Thread t: threads) t.start();

      synchronized (result)
       {
         if (result[0]!=null) return result[0];

         try { result.wait((int)timeoutMillis); }
         catch (InterruptedException ie)
          {}
       }

      return result[0];
    }



   public static InetSocketAddress getNextLocalInetSocketAddress()
    {
      // Ports are handed out in call order from 0 upward, one counter for all callers, and are not
      // checked for availability.
      int port=nextLocalPortNumber.getAndIncrement();

      try
       { return new InetSocketAddress(InetAddress.getByName(InetAddress.getLocalHost().getHostName()),port);  }
      catch (UnknownHostException uhe)
       {
         uhe.printStackTrace();
         // The loopback fallback is created unresolved, with the same port.
         return InetSocketAddress.createUnresolved("127.0.0.1",port);
       }
    }


   public static InetAddress[] getNonLoopbackLocalIPAddresses()
    {
      // The set drops duplicate addresses. The array order is not defined, and a failed lookup
      // yields an empty array.
      HashSet<InetAddress> addresses=new HashSet<InetAddress>();

      try
       {
        InetAddress local=InetAddress.getLocalHost();

        for (InetAddress a: InetAddress.getAllByName(local.getHostName()))
         {
           if (!a.isLoopbackAddress()) addresses.add(a);
         }
       }
      catch (UnknownHostException uhe)
       { uhe.printStackTrace(); }



      return addresses.toArray(new InetAddress[addresses.size()]);
    }



   public static boolean isMultihomed()
    {
      InetAddress[] ips=null;

      try
       {
        ips=InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

        // Multihomed here means the local host name resolves to more than one address. A failed
        // lookup counts as not multihomed.
        if ((ips==null)||(ips.length<=1))
         {
           return false;
         }
        else
         {
           return true;
         }
       }
      catch (UnknownHostException e)
       {
         return false;
       }

    }


   /**
    * Returns whether use of the NetworkClassLoader is currently enabled,
    * as last set by {@link #setNetworkClassLoaderEnabled(boolean)}.
    *
    */
   
   public static boolean isNetworkClassLoaderEnabled()
    { return networkClassLoaderEnabled; }
   
   
   /**
    * Globally enables or disables use of the NetworkClassLoader.
    * 
    * @param enabled whether to enable remote class loading
    */
   
   public static void setNetworkClassLoaderEnabled(boolean enabled)
    { networkClassLoaderEnabled = enabled; }
   
 }
