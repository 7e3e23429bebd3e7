package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.driver.DriverID;
import gov.zenvirio.fabric.application.driver.ManagedDriverProcess;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.logging.LogUtil;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.host.RemoteHost;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.Restart;
import gov.zenvirio.fabric.system.SystemProperties;
import gov.zenvirio.fabric.system.Version;
import gov.zenvirio.fabric.system.VirtualMachine;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.system.platform.Platform;
import gov.zenvirio.fabric.system.platform.Windows;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.AlreadyBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Future;

/**
 * The actual Fabric Server used when running normally.
 */
public class PublishedServer extends LocalServer
{
    private static final Logger logger = Loggers.getLogger (PublishedServer.class);
    
    /**
     * An empty {@link ServerSocket} which is opened whenever a Server instance is running, its purpose is to ensure that there is only one such instance running at a time
     */
    private java.net.ServerSocket serverChecker;
    private RMIPassthrough published;
    /**
     * Constructor
     * @param port	the TCP port to which to bind the RMI Registry
     * @throws ServerAlreadyStartedException  if there is already an instance of the Server running on the localhost
     * @throws IOException	if the RMI Registry cannot be created or bound
     */
    public PublishedServer (int port) throws IOException, ServerAlreadyStartedException
    {
        super(ExecutionContext.SERVER);
        if (!getExecutionContext().isTestMode())
        {
            PropertySource p = PropertySource.getDefault();
            try {
                // Holding this port open is what keeps Server instances to one per machine. A
                // second instance fails to bind here, and the socket stays open until shutdown
                // closes it. In test mode no check is made, so more than one instance may run.
                serverChecker = new ServerSocket(p.getInt("fabric.server.check.port", DEFAULT_SERVER_CHECK_PORT));
            }
            catch (IOException e)
            {
                // Any failure to bind the check port is reported as an already-running Server.
                throw new ServerAlreadyStartedException (e);
            }
        }
        Loggers.addFabricLogFile(getExecutionContext(), "server.log");
        Registry registry = LocateRegistry.createRegistry(port, FabricRMIClientSocketFactory.forClientsOrHosts(), FabricRMIServerSocketFactory.forRemoteComponents());
        try 
        {
            published = new RMIPassthrough(this);
            // Remote callers look the Server up under the Server interface's canonical name. What
            // is bound is the passthrough, not this object. A name already bound in this registry
            // surfaces as an IOException.
            registry.bind(Server.class.getCanonicalName(), published);
        }
        catch (AlreadyBoundException e)
        {
            throw new IOException(e);
        }
        // The port is recorded only once the registry is bound, so a failed construction never
        // sets it.
        super.setPort(port);
        logger.info("{}: listening on port {} for incoming connections ...", this.getClass ().getSimpleName (), port);
    }
    public PublishedServer () throws IOException
    {
        this(PropertySource.getDefault().getInt("fabric.server.port", DEFAULT_PORT));
    }
    @Override
    public boolean addHost(Host h)
    {
        // A host that is not already an exported object is wrapped in a RemoteHost. If wrapping
        // fails, the host is shut down without restart and is not registered.
        if (!(h instanceof UnicastRemoteObject))
        {
            try
            {
                h = new RemoteHost(h, this);
            }
            catch (IOException e)
            {
                try
                {
                    h.shutdown(false);
                }
                catch (IOException e1) 
                {
                    logger.error("IOException occurred while shutting down host", e1);
                }
                logger.error("error creating RemoteHost - check firewall settings on remote machine", e);
                return false;
            }
        }
        return super.addHost(h);
    }
    @Override
    public char[] readLog (FabricComponentID id, String file, int charsToRead) throws IOException
    {
        if (id instanceof NodeID || id instanceof HostID)
        {
            InetAddress addr = id.getAddress().getAddress();
            Set<Host> s = super.getResourceAllocator().getHosts(addr);
            if (s == null || s.isEmpty())
            {
                return null;
            }
            else
            {
                // When several hosts share one address, only the first one the set's iterator
                // yields is asked.
                return s.iterator().next().readLog(id, file, charsToRead);
            }
        }
        else if (id instanceof DriverID)
        {
            ManagedDriverProcess mdp = super.getDriverManagementServices().getDriver(id.getAddress());
            if (mdp != null)
            {
                return mdp.readLog(id, file, charsToRead);
            }
            else
            {
                // A driver that is no longer managed has its log read from this machine's log
                // folder.
                return Loggers.readLogFile(file, charsToRead);
            }
        }
        else if (id instanceof ServerID)
        {
            return Loggers.readLogFile(file, charsToRead);
        }
        else
        {
            return null;
        }
    }
    @Override
    public Properties getSystemProperties (FabricComponentID id) throws IOException
    {
        if (id == null)
        {
            return null;
        }
        else if (id.equals (super.getServerID ()))
        {
            Version v = Version.getInstance ();
            return v.toProperties (System.getProperties ());
        }
        else
        {
            // Lookup order is managed driver, then hosts at the component's IP, then a served
            // client, then this machine. The first non-null answer is returned.
            ManagedDriverProcess p = super.getDriverManagementServices().getDriver (id.getAddress ());
            if (p != null)
            {
                return p.getSystemProperties(id);
            }
            else
            {
                Set<Host> hosts = super.getResourceAllocator().getHosts (id.getAddress ().getAddress ());
                if (hosts != null)
                {
                    for (Host h: hosts)
                    {
                        try
                        {
                            Properties props = h.getSystemProperties (id);
                            if (props != null)
                            {
                                return props;
                            }
                        }
                        catch (IOException e)
                        {
                            // A host that throws IOException is removed from the resource
                            // allocator, and the next host is tried.
                            super.getResourceAllocator ().removeHost (h);
                        }
                    }
                }
                if (id instanceof ClientID)
                {
                    ServedClientApplicationContainer c = super.getServedClient((ClientID) id);
                    if (c != null)
                    {
                        return c.getClient().getSystemProperties(id);
                    }
                }
                // As a last resort, a component whose IP is one of this machine's addresses is
                // answered by the local process.
                for (InetAddress a: InetAddress.getAllByName (InetAddress.getLocalHost ().getHostName ()))
                {
                    if (a.equals (id.getAddress ().getAddress ()))
                    {
                        return super.getSystemProperties(id);
                    }
                }
            }
        }
        return null;
    }
    @Override
    public List<SearchResult> searchLogs(final String searchPhrase, final String appName, FabricProcessType...types)
    {
        // The TreeSet keeps results sorted and drops duplicates. It is synchronized because the
        // host tasks add to it from pool threads.
        final Set<SearchResult> results = Collections.synchronizedSet(new TreeSet<SearchResult>());
        List<Future<?>> futures = new LinkedList<Future<?>>();
        // When no types are given, every process type is searched.
        TreeSet<FabricProcessType> set = FabricProcessType.fromArray(types);
        if (set.isEmpty())
        {
            set.addAll(Arrays.asList(FabricProcessType.values()));
        }
        
        // These are the file names of driver logs already searched through a running driver, so
        // the folder scan below does not search them a second time.
        TreeSet<String> activeDriverLogs = new TreeSet<String>();
        
        // Host and Node logs live on the hosts. Each host gets one remote call covering both
        // types, and the calls run in parallel on the cached pool.
        LinkedList<FabricProcessType> host = new LinkedList<FabricProcessType>();
        if (set.contains(FabricProcessType.Host)) 
        {
            host.add(FabricProcessType.Host);
        }
        if (set.contains(FabricProcessType.Node)) 
        {
            host.add(FabricProcessType.Node);
        }
        if (!host.isEmpty())
        {
            final FabricProcessType[] a = host.toArray(new FabricProcessType[host.size()]);
            for (Host h: super.getResourceAllocator().getAllHosts())
            {
                futures.add(this.getCachedThreadPool().submit(new Runnable() {
                    public void run()
                    {
                        try
                        {
                            List<SearchResult> l = h.searchLogs(searchPhrase, appName, a);
                            if (l != null && !l.isEmpty())
                            {
                                results.addAll(l);
                            }
                        }
                        catch (IOException e)
                        {
                            
                        }
                    }
                }));
            }
        }
        // This is a relative path, resolved against the Server process's working directory.
        File logFolder = new File("log");
        if (logFolder.isDirectory())
        {
            if (set.contains(FabricProcessType.Driver))
            {
                for (ManagedDriverProcess mdp: this.getDriverManagementServices().getDrivers())
                {
                    List<SearchResult> r = mdp.searchLogs(searchPhrase, appName, FabricProcessType.Driver);
                    if (r != null && !r.isEmpty())
                    {
                        for (SearchResult s: r)
                        {
                            results.add(s);
                            activeDriverLogs.add(s.getFileName());
                        }
                    }
                }
                for (File log: logFolder.listFiles())
                {
                    // Only driver logs with no running driver are searched here. When an app name
                    // is given, the file name must contain its platform-compatible form. These
                    // results are attributed to the Server's ID.
                    if (log != null && log.isFile() && FabricProcessType.getFabricProcessTypeForFile(log) == FabricProcessType.Driver && !activeDriverLogs.contains(log.getName())
                            && (appName == null || log.getName().contains(FileSystem.makeApplicationNamePlatformCompatible(appName))))
                    {
                        logger.debug ("searching {} ...", log);
                        SearchResult sr = Loggers.searchFile (searchPhrase, log);
                        logger.debug ("done");
                        if (sr != null)
                        {
                            sr.setFabricComponentID(this.getServerID());
                            results.add(sr);
                        }
                    }
                }
            }
            if (set.contains(FabricProcessType.Server))
            {
                for (File log: logFolder.listFiles())
                {
                    if (log != null && log.isFile() && FabricProcessType.getFabricProcessTypeForFile(log) == FabricProcessType.Server)
                    {
                        
                        SearchResult sr = Loggers.searchFile(searchPhrase, log);
                        if (sr != null)
                        {
                            sr.setFabricComponentID(this.getServerID()); //local Server's ID
                            results.add(sr);
                        }
                    }
                }
            }
        }
        // This waits for every host search. An exception from any task returns null, and results
        // gathered so far are not returned.
        for (Future<?> f: futures)
        {
            try
            {
                f.get();
                logger.debug ("result returned");
            }
            catch(Exception e)
            {
                logger.error("Exception occurred during log search", e);
                return null;
            }
        }
        // An empty search returns null rather than an empty list.
        if (!results.isEmpty())
        {
            return new LinkedList<SearchResult>(results);
        }
        else
        {
            return null;
        }
    }
    @Override
    public void shutdown(final boolean restart)
    {
        logger.debug("shutdown({}) called", restart);
        // Hosts are shut down first and are passed the restart flag. A host that throws
        // IOException is skipped.
        for (Host h: super.getResourceAllocator ().getAllHosts())
        {
            try
            {
                logger.debug ("shutting down host: {}", h);
                h.shutdown(restart);
                logger.debug("done");
            }
            catch (IOException e)
            {
            }
        }
        logger.debug("hosts shut down");
        // The last steps run on a pool thread, so this call returns to its caller before the
        // process exits. A 250 ms pause comes before the check socket is closed and exit is
        // called.
        this.getCachedThreadPool ().execute(new Runnable() {
            public void run()
            {
                try
                {
                    Thread.sleep (250);
                }
                catch(InterruptedException e)
                {
                    
                }
                try
                {
                    if (serverChecker != null)
                    {
                        // Closing the check socket frees the single-instance port for the next
                        // Server to bind.
                        serverChecker.close();
                    }
                }
                catch (IOException e)
                {
                    logger.error("unexpected IOException", e);
                }
                if (restart)
                {
                    logger.debug("restarting ...");
                    String jvmType = "-client";
                    if (VirtualMachine.isServerJVMAvailable())
                    {
                        jvmType = "-server";
                    }
                    
                    // The restarted process uses the server VM when one is available, otherwise
                    // the client VM.
                    Restart.perform(VirtualMachine.getJavaExecutable(), jvmType, "-Xmx256m", PublishedServer.class, Restart.SERVER_RESTART_DELAY);
                }
                logger.debug("exiting ...");
                getExecutionContext().exit(0);
            }
        });
    }
    /**
     * @param java the absolute path to the executable "java" file ("java.exe" in Windows, "java" in Linux/Solaris)
     * @param vmArgs optional VM arguments
     * @return a {@link List} containing all of the arguments that should be fed to a {@link ProcessBuilder} in order to execute the main method of the local Fabric Server
     */
    public static List<String> generateCommandLineArguments(String java, String...vmArgs)
    {
        List<String> list = new ArrayList<String>();
        list.add(java);
        // -d64 is added only off Windows, on a 64-bit VM below Java 9.
        if (!(Platform.getInstance() instanceof Windows) && !VirtualMachine.is32Bit() && VirtualMachine.getJavaVersion() < 9)
        {
            list.add("-d64");
        }
        if (VirtualMachine.isServerJVMAvailable())
        {
            list.add("-server");
        }
        list.add("-Xmx384m");
        list.add("-cp");
        // The classpath and the log4j config are relative paths, resolved against the new
        // process's working directory.
        list.add("lib" + FileSystem.getFileSeparator() + "system" + FileSystem.getFileSeparator() + "fabric-server.jar");
        list.add("-Dlog4j.configuration=file:cfg/fabric.log4j");
        // Null or empty extra arguments are dropped. The rest go after the fixed options and
        // before the main class name.
        if (vmArgs != null)
        {
            for (String vm: vmArgs)
            {
                if (vm != null && !vm.isEmpty())
                {
                    list.add(vm);
                }
            }
        }
        list.add(PublishedServer.class.getCanonicalName());
        return list;
    }
    /**
     * The main method for running a Server instance.
     */
    public static void main(String[] args)
    {
        try
        {
            Version.getInstance().log();
            SystemProperties.setMainClass(PublishedServer.class);
            LogUtil.cleanLogFolder();
            LogUtil.initializeLoggingProperties ();
            // A library folder already set as a system property is kept. Otherwise this relative
            // default is used.
            if (System.getProperty("fabric.server.folder.lib") == null)
            {
                System.setProperty("fabric.server.folder.lib", "../Fabric/lib");
            }
            logger.info ("Server process started, reported PID = {}", Platform.getInstance().getPID());
            new PublishedServer();
        }
        catch (IOException e)
        {
            e.printStackTrace ();
            // The exit status is 0 even when startup fails.
            System.exit (0);
        }
        catch (ServerAlreadyStartedException e)
        {
            e.printStackTrace();
            System.err.println(
                    "Fabric has detected that a Server is already running on\n" + 
                    "this machine.  You may only run one instance of the\n" + 
                    "Fabric Server on a machine at a time.  Fabric Server will\n" + 
                    "now exit.");
            System.exit (0);
        }
    }
}
