package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.driver.LocalDriver;
import gov.zenvirio.fabric.application.driver.ManagedDriverProcess;
import gov.zenvirio.fabric.application.driver.ManagedDriverRunner;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.DriverManagerStub;
import gov.zenvirio.fabric.management.ManagedDriverStub;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;
import gov.zenvirio.fabric.network.Network;
import gov.zenvirio.fabric.network.PortRange;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.system.ClassPath;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.Library;
import gov.zenvirio.fabric.system.Memory;
import gov.zenvirio.fabric.system.VirtualMachine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Handles RMI lifeline between the {@link LocalServer} and {@link ManagedDriverProcess} processes.
 */
public class DriverManagementServices extends UnicastRemoteObject implements DriverManagerStub, DriverService {

    /**
     * Allows for configurable driver listener port, under more restrictive firewall configurations.<br>
     * Note: this is solely a client specified property and is not found anywhere else in the code.
     */
    public static final String PROP_SERVER_DRIVER_LISTENER_PORT = "fabric.server.port.driver";
    
    /**
     * Driver state refresh interval.
     */
    public static final int LIFELINE_PERIOD_SEC = 5;
    
    private static final long serialVersionUID = 1;
    /** Driver port low. */
    public static final int DEF_DRIVER_PORT_LOW = 29696;
    /** Driver port high. */
    public static final int DEF_DRIVER_PORT_HIGH = 30719;
    
    private final static Logger logger = Loggers.getLogger(DriverManagementServices.class);
    
    private class LocalDriverStub implements ManagedDriverStub {

        private LocalDriver passthrough;
        
        private ManagedDriverProcess parent;
        
        /**
         * parent stays null until setParent is called.
         */
        private LocalDriverStub(LocalDriver driver) {
            passthrough = driver;
            parent = null;
        }
        
        private void setParent(ManagedDriverProcess mdp) {
            parent = mdp;
        }
        
        @Override
        public double getJavaVersion() {
            return VirtualMachine.getJavaVersion();
        }

        @Override
        public char[] readLog(FabricComponentID fabricComponentID, String logFilepath, int limit) {
            // TODO need a migration plan for integrating local functionality with fabric
            return null;
        }

        @Override
        public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType... processType) {
            // TODO need a migration plan for integrating local functionality with fabric
            return null;
        }

        /**
         * Intentionally empty, because the wrapped local driver was handed over already running.
         */
        @Override
        public void startDriver(ApplicationSettings settings) {
            // driver already started
        }

        @Override
        public DriverState getDriverState() {
            DriverState ds = passthrough.getDriverState();
            // parent is null until setParent, so this must not be called before addLocalDriver has
            // attached the ManagedDriverProcess.
            ds.setTransientFields(parent.getApplicationSettings().getApplicationName(), passthrough.getThreadCount());
            return ds;
        }

        @Override
        public Properties getSystemProperties(FabricComponentID fabricComponentID) {
            return System.getProperties();
        }
        
    }
    
    private LocalServer server;
    private Registry driverRequests;
    
    private PortRange driverPorts; // default should be 29696 - 30719
    
    private int driverListenerPort;
    
    private Semaphore driverStartSemaphore;
    
    private ConcurrentHashMap<String, DriverStartThread> starting;
    private HashMap<String, ManagedDriverProcess> drivers;
    
    /**
     * Constructor
     * @param localServer the server instance that this service instance talks to.
     * @throws RemoteException if error occurs
     */
    protected DriverManagementServices(LocalServer localServer) throws RemoteException {
        // Port 0 lets the RMI runtime pick the export port for this object.
        super(0, FabricRMIClientSocketFactory.forNodesOrDrivers(localServer.toString()), FabricRMIServerSocketFactory.forLocalComponents());
        server = localServer;
        starting = new ConcurrentHashMap<String, DriverStartThread>();
        driverPorts = new PortRange(DEF_DRIVER_PORT_LOW, DEF_DRIVER_PORT_HIGH);
        driverListenerPort = driverPorts.removeNextPortNumber();
        
        // In embedded mode no registry is created and driverRequests stays null.
        if (!server.getExecutionContext().isEmbeddedMode()) {
        // TODO fix this by creating a wrapper for JMX, allowing a proper thread group to be created
        //  JMX is started when creating the rmi registry
            driverRequests = LocateRegistry.createRegistry(driverListenerPort);
            // Registered under the interface's canonical name. Child drivers reach this registry
            // through the -Dfabric.server.port.driver argument.
            driverRequests.rebind(DriverManagerStub.class.getCanonicalName(), this);
        }
        drivers = new HashMap<String, ManagedDriverProcess>();
        // Starts with no permits, so startDriver blocks until a register() call releases one.
        driverStartSemaphore = new Semaphore(0);
    }
        
    /**
     * Two starts could otherwise pick the same name, so the check covers both names still starting
     * and names already running. A taken name gets the lowest free numeric suffix from 2 upward:
     * if "app" and "app2" are taken, the result is "app3". The first loop pass re-tests the
     * unchanged name, so the suffix always starts at 2.
     */
    private synchronized String getUniqueApplicationName(String dbn) {
        if (starting.containsKey(dbn) || getDriver(dbn) != null) {
            String newName = dbn + "";
            int cnt = 2;
            while (starting.containsKey(newName) || getDriver(newName) != null) {
                newName = dbn + cnt;
                cnt++;
            }
            dbn = newName;
        }
        return dbn;
    }
    
    public void close() {
        try {
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
            logger.error("unexpected exception occurred", e);
        }
    }
    
    public ManagedDriverProcess getDriver(String appName) {
        synchronized (drivers) {
            return drivers.get(appName);
        }
    }
    
    public ManagedDriverProcess getDriver(InetSocketAddress addr) {
        if (addr == null) {
            return null;
        }
        synchronized (drivers) {
            Iterator<ManagedDriverProcess> it = drivers.values().iterator();
            while (it.hasNext()) {
                ManagedDriverProcess mdp = it.next();
                if (addr.equals(mdp.getAddress()))
                    return mdp;
            }
            return null;
        }
    }

    public ApplicationSettings getApplicationSettings(String appName) {
        ManagedDriverProcess mdp = getDriver(appName);
        if (mdp == null)
            return null;
        return mdp.getApplicationSettings();
    }
    
    public int getDriverCount() {
        synchronized (drivers) {
            return drivers.size();
        }
    }
    
    public List<ManagedDriverProcess> getDrivers() {
        synchronized (drivers) {
            return new LinkedList<>(drivers.values());
        }
    }
    
    public List<String> getApplicationNames() {
        synchronized (drivers) {
            return new LinkedList<>(drivers.keySet());
        }
    }
    
    public ApplicationSettings addLocalDriver(ApplicationSettings as, LocalDriver driver) {
        ApplicationSettings local = as.clone();
        final DriverManagementServices.LocalDriverStub stub = new LocalDriverStub(driver);
        // Only the returned settings carry the possibly renamed application name.
        local.setApplicationName(getUniqueApplicationName(as.getApplicationName()));
        synchronized (drivers) {
            try {
                // There is no child process for a local driver, hence the null. On IOException
                // nothing is added, but the renamed settings are still returned.
                ManagedDriverProcess mdp = new ManagedDriverProcess(stub, null, server, local);
                stub.setParent(mdp);
                drivers.put(local.getApplicationName(), mdp);
            } catch (IOException e) {
                logger.error("unexpected IOException occurred", e);
            }
        }
        return local;
    }
    
    /**
     * Removal is by name, so pass the settings returned by addLocalDriver, not the ones given to
     * it.
     */
    public void removeLocalDriver(ApplicationSettings as) {
        synchronized (drivers) {
            drivers.remove(as.getApplicationName());
        }
    }
    
    @Override
    public void register(ManagedDriverStub driver, String appName, int port) {
        logger.debug("register({},{},{} called", driver, appName, port);
        DriverStartThread dst = starting.get(appName);
        if (dst == null) {
            // an entry was not found for this driver (probably was cleaned up or already started).
            logger.error("register call failed, no driver start thread found.");
        } else {
            try {
                // The stub is stored before the permit is released, because startDriver reads
                // dst.stub as soon as it acquires. The driver is told to start before the release,
                // so a permit means the application was fired off.
                dst.stub = driver;
                // need to push the application settings back to the driver,
                //  since it was probably waiting before registering with the server.
                dst.stub.startDriver(dst.settings); // this fires off the actual app
                driverStartSemaphore.release(1);
                logger.debug("register called complete");
            } catch (Exception e) {
                // some sort of exception occurred
                logger.error("exception occured, destroying driver", e);
                e.printStackTrace();
                // No permit is released on this path, so the waiting startDriver times out after
                // 30 seconds and throws.
                dst.destroyImmediately();
                // no sync block is necessary here, because this driver has not started (or will exist)
            }
        }
    }
    
    @Override
    public void serverLifeline(String appName) {
        do {
            try {
                // The call blocks the remote caller until the application is gone from the drivers
                // map, polling every LIFELINE_PERIOD_SEC (5 s). Its return is the signal.
                // Interrupts are printed and polling continues.
                Thread.sleep(LIFELINE_PERIOD_SEC * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (getDriver(appName) != null);
    }
    
    @Override
    public ApplicationSettings startDriver(ApplicationSettings as) throws IOException, ResourceAcquisitionException {
        
        // not a toString() because that could be a super detailed output. just what is needed to
        //  clearly analyze whether this is needed or not.
        logger.debug("startDriver({}) called", as);
        
        final ApplicationSettings actual = as.clone();
        String appName = null; // set later, inside synchronized block
        DriverStartThread dst = null;
        
        // The name check and the reservation in starting happen under one lock on this instance,
        // the same lock getUniqueApplicationName holds. Two concurrent starts therefore never get
        // the same name.
        synchronized (DriverManagementServices.this) {// sync to prevent other apps names from tromping on ours
            // A taken name is rejected only when a relative classpath is given. Otherwise the new
            // driver is renamed with a numeric suffix.
            if (as.getRelativeClasspath() != null) {
                if (getDriver(as.getApplicationName()) != null) {
                    throw new ResourceAcquisitionException("could not start driver: application " + as.getApplicationName() + " is already running");
                }
            }
            appName = getUniqueApplicationName(actual.getApplicationName());
            actual.setApplicationName(appName);
            // Each driver takes two ports from the driver range: one application port and one
            // management port.
            actual.setDriverApplicationPort(driverPorts.getNextPortNumber());
            actual.setDriverManagementPort(driverPorts.getNextPortNumber());
            dst = new DriverStartThread(actual);
            starting.put(appName, dst);
        }
        
        // make a quick check to make sure RAM is available
        
        long available = server.getCurrentFabricState().getServerState().getServerMemoryState().getPhysicalMemoryFree();
        // Driver RAM is given in megabytes. For example, 512 becomes 512 * BYTES_PER_MEGABYTE
        // bytes before it is compared with free physical memory.
        long request = actual.getDriverRAM() * Memory.BYTES_PER_MEGABYTE;
        if (request > available) {
            // Releases the reserved name so a later start can use it.
            starting.remove(appName);
            throw new ResourceAcquisitionException("could not start driver, application settings require more RAM (" + Memory.showMem(request) + ") than is currently available on the server (" + Memory.showMem(available) + ")");
        }
        
        // The process is launched only after the RAM check passes.
        dst.start();
        try {
            // wait for the driver to report in via register(), failing after a timeout
            
            int secondsToWait = 30; // really, we should be all over this in less than five seconds
            logger.debug("waiting up to {} seconds for driver to start ...", secondsToWait);
            // On timeout the start entry is removed, so a late register() finds no entry and only
            // logs an error.
            if (!driverStartSemaphore.tryAcquire(1, secondsToWait, TimeUnit.SECONDS)) {
                String msg = this.getClass().getSimpleName() + ": driver failed to start for application " + appName;
                logger.error(msg);
                dst.destroyImmediately();
                starting.remove(appName);
                throw new ResourceAcquisitionException(msg);
            }
            logger.debug("semaphore released");
            // Re-fetched rather than reusing dst, because the entry may already have been removed.
            dst = starting.remove(appName);
            if (dst == null) {
                String msg = "DriverStartThread for " + appName + " not present";
                logger.error(msg);
                throw new ResourceAcquisitionException(msg);
            }
            logger.debug("creating ManagedDriverProcess for {} ...", appName);
            ManagedDriverProcess mdp = new ManagedDriverProcess(dst.stub, dst.proc, DriverManagementServices.this.server, actual);
            DriverProcessThread dpt = new DriverProcessThread(mdp);
            // The monitor thread removes the entry when the process ends.
            dpt.start(); // this should correctly rm driver from pool on disconnect
            synchronized (drivers) {
                drivers.put(appName, mdp);
            }
            logger.debug("driver started successfully for {}", appName);
        } catch (InterruptedException e) {
            dst.destroyImmediately();
            throw new ResourceAcquisitionException("driver startup interrupted", e);
        }            
        // Host addresses are filled in only after a successful start.
        actual.setDriverHostAddresses(Network.getNonLoopbackLocalIPAddresses());
        return actual;
    }
    
    @Override
    public boolean stopDriver(String appName) {
        ManagedDriverProcess mdp = null;
        // Lock order is this instance, then drivers, matching DriverProcessThread. Keep that order
        // in both places.
        synchronized (DriverManagementServices.this) {
            synchronized (drivers) {
                mdp = drivers.remove(appName);
            }
        }
        if (mdp != null) {
            // The process is destroyed outside both locks, so the map is not held while it stops.
            mdp.destroy(true);
            return true;
        }
        return false;
    }
    
    private class DriverProcessThread extends Thread {
        
        private ManagedDriverProcess mdp;
        
        private DriverProcessThread(ManagedDriverProcess mdp) {
            super("Driver Process Monitor Thread");
            this.mdp = mdp;
        }
        
        @Override
        public void run() {
            
            try {                
                mdp.waitFor();
            } catch (InterruptedException e) {
                logger.error("interrupted while waiting for driver to die", e);
            }
            
            // Runs after waitFor returns, even when interrupted, so the entry is always removed
            // once this thread ends.
            logger.info("{}: driver for application {} disconnected.", getClass().getSimpleName(), mdp.getApplicationSettings().getApplicationName());
            
            // remove driver from list
            synchronized (DriverManagementServices.this) {
                synchronized (drivers) {
                    drivers.remove(mdp.getApplicationSettings().getApplicationName());
                }
            }
        }
    }
    
    private class DriverStartThread extends Thread {

        private ApplicationSettings settings;
        private Process proc;
        private ManagedDriverStub stub;
        /**
         * Volatile because destroyImmediately() is called from other threads than this one.
         */
        private volatile boolean destroyImmediately;
        
        private DriverStartThread(ApplicationSettings as) {
            super("Driver Startup Thread");
            settings = as;
            proc = null;
            stub = null;
            destroyImmediately = false;
        }
        
        /**
         * Call this instead of rawly destroying the process, in case the proc execution has
         *  not reached the point yet...
         */
        private void destroyImmediately() {
            // note: there is little chance for getting the program counter to become stuck in either the if or else statements
            //  in between settability of final volatile boolean flag on the containing class and creation of proc
            //   or between settability of final volatile boolean flag on the containing class and execution of affected if block
            //    in the worst case, we risk a new driver process being started up and left running
            //     but, this is so unlikely that we just leave it at that
            logger.debug("destroyImmediately() called on driver {}", settings.getApplicationName());
            // The flag is set before proc is checked, and run() checks the flag after assigning
            // proc. Either side then kills a process that was started around the same time.
            destroyImmediately = true;
            if (proc != null) {
                proc.destroy();
            } 
        }
        
        @Override
        public void run() {
            String appName = settings.getApplicationName();
            ClassPath cp = new ClassPath(server.getLibFolderPath(), ClassPath.prefixRelativeClasspaths(Library.createUserFolderPrefix(appName), settings.getRelativeClasspath()));
            String absCP = settings.getAbsoluteClasspath();
            LinkedList<String> cmd = new LinkedList<>(); 
            cmd.addLast(VirtualMachine.getJavaExecutable()); 
            // -d64 is added only for 64-bit JVMs below version 9, because later JVMs no longer
            // accept it.
            if (!VirtualMachine.is32Bit() && VirtualMachine.getJavaVersion() < 9) {
                cmd.addLast("-d64");
            }
            if (VirtualMachine.isServerJVMAvailable()) {
                cmd.addLast("-server");
            }
            String[] vmArgs = null;
            // Megabytes with an 'm' suffix, e.g. 512 gives "-Xmx512m". User VM arguments follow
            // it.
            cmd.addLast("-Xmx" + settings.getDriverRAM() + 'm');
            if ((vmArgs = settings.getDriverVMArgs()) != null && vmArgs.length > 0) {
                for (String v : vmArgs) {
                    cmd.addLast(v);
                }
            }
            
            // driver application port
            cmd.addLast("-Dfabric.driver.port.application=" + settings.getDriverApplicationPort());
            // driver management port
            cmd.addLast("-Dfabric.server.port.driver=" + driverListenerPort);
            // driver application name
            String encodedAppName = settings.getApplicationName().replace(" ", "%20");
            // Only spaces are encoded, e.g. "my app" is passed as "my%20app".
            cmd.addLast("-Dfabric.driver.application.name=" + encodedAppName);
            // logging
            cmd.addLast("-Dlog4j.configuration=file:cfg" + FileSystem.getFileSeparator() + "fabric.log4j");
            // driver buffer size
            cmd.addLast("-Dfabric.application.socket.buffer.size=" + settings.getApplicationSocketBufferSize());
            
            // classpath 
            cmd.addLast("-cp");
            // The resolved server lib classpath comes first, then any absolute classpath joined
            // with the platform path separator.
            StringBuilder classpath = new StringBuilder(cp.getResolved());
            if (absCP != null && !absCP.equals("")) {
                classpath.append(ClassPath.getPathSeparator() + ClassPath.validatePathSeparators(absCP));
            }
            cmd.addLast(classpath.toString());
            
            // main-class
            cmd.addLast(ManagedDriverRunner.class.getCanonicalName());
            
            // Built only for the log line, with arguments joined by single spaces.
            StringBuilder showObj = new StringBuilder();
            Iterator<String> it = cmd.iterator();
            while (it.hasNext()) {
                showObj.append(it.next());
                if (it.hasNext()) {
                    showObj.append(' ');
                }
            }
            logger.info("starting driver: {}", showObj);
            
            try {
                ProcessBuilder pb = new ProcessBuilder(cmd);
                // stderr is merged into stdout so the child writes a single stream.
                pb.redirectErrorStream(true);
                proc = pb.start();
                logger.debug("driver process started");
            } catch (IOException e) {
                logger.error("driver process failed during startup", e);
            }
            // Covers destroyImmediately() being called while proc was still null.
            if (destroyImmediately) {
                logger.debug("destroy immediately called before driver startup" +
                        "could complete, killing driver.");
                destroyImmediately();
            }
        }
    }
    
    // implementation of this interface is basically useless. here to ensure compatability
    @Override
    public byte[] findClassDefinition(String classname, ClientID clientID) throws ClassNotFoundException, IOException {
        // An unknown client raises ClassNotFoundException here, while findResource logs and
        // returns null.
        LocalServer.ServedClientApplicationContainer clientContainer = server.getServedClient(clientID);
        if (clientContainer == null) {
            throw new ClassNotFoundException("client not found at " + clientID);
        }
        return clientContainer.getCache().findClassDefinition(classname, clientID);
    }

    // implementation of this interface is basically useless. here to ensure compatability
    @Override
    public byte[] findResource(String anyFileName, ClientID clientID) throws IOException {
        LocalServer.ServedClientApplicationContainer containerClient = server.getServedClient(clientID);
        if (containerClient == null) {
            logger.error("client not found at " + clientID);
            return null;
        }
        return containerClient.getCache().findResource(anyFileName, clientID);
    }
    
}
