/*
 * Loads classes and resources for this node, trying local class loaders first and otherwise
 * fetching bytes from a NetworkClassRepository through one shared instance. The repository stub
 * and client ID are supplied by configure or configureInstance; remote class lookups block in
 * waitForConfiguration until both are set, and configure's notifyAll wakes them. Each class
 * defined from remote bytes raises a counter that getRemoteClassLoadCount reports.
 */
package gov.zenvirio.fabric.network;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkClassLoader extends ClassLoader
 {

   private static final Logger logger=Loggers.getLogger(NetworkClassLoader.class);

   static private NetworkClassLoader instance;

   /**
    * Both stay null until configure runs; remote lookups treat either being null as unconfigured.
    */
   private NetworkClassRepository repoStub=null;
   private ClientID repoAddress=null;

   /**
    * Incremented only after defineClass succeeds, so failed or retried fetches are not counted.
    */
   private AtomicInteger remoteLoadCount;


   private NetworkClassLoader(ClassLoader parent)
    {
      super(parent);
      repoStub=null;
      repoAddress=null;

      remoteLoadCount=new AtomicInteger(0);
    }


   public void configure(NetworkClassRepository n, ClientID id)
    {
      // Setting both fields and notifying under the same monitor that waitForConfiguration waits
      // on lets a blocked remote lookup see both values when it wakes.
      synchronized (this)
       {
         repoStub = n;
         repoAddress = id;
         notifyAll();
       }
    }


   /**
    * The number of times this class loader has loaded a class definition remotely.
    *
    * @return the number of times a remote class definition was retrieved by this
    * class loader.
    *
    */

   public int getRemoteClassLoadCount()
    { return remoteLoadCount.get(); }


   /**
    * Waits until the necessary configuration details have been provided to
    * perform remote class find operations reliably.
    *
    */

   private void waitForConfiguration()
    {
      synchronized (this)
       {
         if ((repoStub==null)||(repoAddress==null))
          {
            // If interrupted, the error is logged and the method returns without waiting further.
            try { wait(); } catch (InterruptedException ie)
             {
               logger.error("interrupted during network configuration", ie);

               ie.printStackTrace();
             }
          }
       }
    }


   @Override
   protected Class<?> findClass(String name) throws ClassNotFoundException
    {
       try
        {
          // Local lookups run in order: the loader that defined this class, ClassLoader's own
          // findClass, then Class.forName; each miss is swallowed so the next one is tried.
          Class<?> c=this.getClass().getClassLoader().loadClass(name);
          return c;
        }


       catch (ClassNotFoundException e)
        {
        }


       try
        {
          Class<?> c=super.findClass(name);
          return c;
        }


       catch (ClassNotFoundException e)
        {
        }

       try
        {
          Class<?> c=Class.forName(name);
          return c;
        }
       catch (ClassNotFoundException e)
        {
        }



       // fall back to fetching the class definition from the remote repository
       try
        {
          // Example: with 10 tries and a 100 ms pause after each failure but the last, a
          // repository that keeps failing is asked 10 times over about 0.9 seconds of pauses.
          int tries=10;

          waitForConfiguration();

          for (int i=0;i<tries;i++)
           {
             try
              {
                byte b[]=repoStub.findClassDefinition(name,repoAddress);
                // A null name lets defineClass take the class name from the bytes; a
                // ClassFormatError is not retried and goes straight to the outer handler.
                Class<?> c=super.defineClass(null,b,0,b.length);
                remoteLoadCount.incrementAndGet();
                return c;
              }

             catch (ClassNotFoundException cnfe)
              {
                // On the last attempt a ClassNotFoundException leaves findClass directly, because
                // the outer handlers catch only IOException and ClassFormatError.
                if (i==tries-1)
                 throw cnfe;
              }



             catch (IOException e)
              {
                // A final IOException is rethrown to the outer handler, which logs it before the
                // generic ClassNotFoundException below.
                if (i==tries-1)
                 throw e;
              }

             try { Thread.sleep(100); }
             catch (InterruptedException ie)
              {}
           }
        }

       catch (IOException e)
        {
          logger.error("remote class find error", e);
        }
       catch (ClassFormatError dcfe)
        {
          logger.error("invalid class format", dcfe);
        }


       // Reached only after an IOException or ClassFormatError; the repository address is appended
       // to the class name in the message.
       ClassNotFoundException e=new ClassNotFoundException(name+" @ "+repoAddress);
       logger.error("remote class find error", e);
       throw e;
    }



   @Override
   public InputStream getResourceAsStream(String name)
    {
      // Resources found through the normal lookup take precedence; the repository is asked only
      // when that gives null, and its null result gives null, a zero-length array an empty stream,
      // and an IOException is logged and gives null.
      InputStream is=super.getResourceAsStream(name);

      if (is!=null) return is;

      try
       {
         byte[] res=repoStub.findResource(name,repoAddress);
         if (res==null) return null;
         is=new ByteArrayInputStream(res);
         return is;
       }
      catch (IOException e)
       {
         logger.error("Could not load remote resource: "+name, e);
       }

      return null;
    }



   @Override
   public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
      return super.loadClass(name,resolve);
    }



   static public void configureInstance(NetworkClassRepository repo, ClientID id)
    {
      getInstance().configure(repo,id);
    }


   static public NetworkClassLoader getInstance()
    {
      if (instance!=null) return instance;

      synchronized (NetworkClassLoader.class)
       {
         // The parent is the loader that defined this class; re-checking under the class lock
         // keeps two first callers from each creating an instance.
         if (instance==null) instance=new NetworkClassLoader(NetworkClassLoader.class.getClassLoader());
         return instance;
       }
    }

 }
