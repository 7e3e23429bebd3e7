/*
 * Starts the runtime of a driver JVM: it names the main thread and log file after the application,
 * looks up the server's driver-manager stub through an RMI registry on the loopback address, and
 * registers its own remote services object together with the local port of the socket used for
 * that lookup. The driver itself is created only later, when the server calls startDriver through
 * those services. A lifeline thread makes a lifeline call to the server and, if that call throws a
 * RemoteException, closes the driver and exits the process.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.LogUtil;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.DriverManagerStub;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.SystemProperties;
import gov.zenvirio.fabric.system.Version;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.system.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * This is the run-time container for a driver.  A managed driver runner runs in the driver JVM, registers its services with the
 * server over RMI, and starts the {@link ManagedDriver} when asked to.  If the lifeline to the server breaks, the driver is closed
 * and the process exits.
 *
 */
public class ManagedDriverRunner
{
    private static final Logger    logger   = Loggers.getLogger(ManagedDriverRunner.class);

    private ManagedDriverServices  services;
    private DriverManagerStub      server;
    private ManagedDriver          driver;
    private ApplicationSettings    settings;
    private File                   logFile;

    public ManagedDriverRunner() throws IOException, NotBoundException
    {
        // The name comes from a configuration property with '%20' turned back into spaces, e.g.
        // 'My%20App' becomes 'My App'; it defaults to 'application'.
        String     appName = PropertySource.getDefault().getString("fabric.driver.application.name", "application").replace("%20", " ");

        Thread.currentThread().setName(appName + " Driver");
        // The log file is log/driver-<name>.log, with the name first made platform-compatible by
        // FileSystem.
        logFile = new File("log", "driver-" + FileSystem.makeApplicationNamePlatformCompatible(appName) + ".log");
        Loggers.addFabricLogFile(ExecutionContext.DRIVER, logFile.getName());

        logger.info("initializing RMI socket factory ...");
        // The listener records the socket the factory creates, so the local port of the connection
        // used for the registry lookup can be reported during registration.
        FabricRMIClientSocketFactory.SocketCreationListener     scl     = new FabricRMIClientSocketFactory.SocketCreationListener();
        FabricRMIClientSocketFactory                            factory = FabricRMIClientSocketFactory.forNodesOrDrivers(appName);
        factory.addSocketCreationListener(scl);

        // -1 is used when the property is absent.
        int  serverDriverRMIPort = PropertySource.getDefault().getInt("fabric.server.port.driver", -1);

        // The services object must exist before register is called, since that call hands it to
        // the server.
        services = new ManagedDriverServices(this, appName);
        Registry r = LocateRegistry.getRegistry("127.0.0.1", serverDriverRMIPort, factory);
        server   = (DriverManagerStub)r.lookup(DriverManagerStub.class.getCanonicalName());
        // Read after the lookup has gone through the factory, so the listener holds the socket
        // that lookup used.
        Socket s = scl.getSocket();
        server.register(services, appName, s.getLocalPort());   
        new ServerLifelineThread(appName).start();
    }

    protected void startDriver(ApplicationSettings s) throws IOException
    {
        settings = s;
        // Replaces any earlier driver; the accessors below rely on this having run.
        driver   = new ManagedDriver(settings, server);
    }

    public ApplicationSettings getApplicationSettings()            {return settings;}
    /**
     * These delegate to the driver and throw NullPointerException if startDriver has not yet been
     * called.
     */
    public DriverID            getDriverID()                       {return driver.getDriverID();}
    public DriverState         getDriverState()                    {return driver.getDriverState();}
    public File                getLogFile()                        {return logFile;}
    public void                shutdown()                          {driver.shutdown();}

    private class ServerLifelineThread extends Thread
    {
        private String appName;

        private ServerLifelineThread(String name)
        {
            super("Driver-to-Server Lifeline Thread");
            appName = name;
        }

        public void run()
        {
            try
            {
                ManagedDriverRunner.this.server.serverLifeline(appName);
            }
            catch (RemoteException e)
            {
                // Before the driver is started there is nothing to close, so the process exits at
                // once; otherwise the driver is closed and its execution context performs the
                // exit.
                ManagedDriver d = ManagedDriverRunner.this.driver;
                if (d == null)
                    System.exit(0);
                d.close();
                d.getExecutionContext().exit(0);
            }
        }
    }
    
    /**
     * Logs the version and PID, sets up logging, then builds the runner; any start-up failure is
     * logged and the JVM exits with status 0.
     */
    public static void main(String[] args)
    {
        try
        {
            Version.getInstance().log();
            SystemProperties.setMainClass(ManagedDriverRunner.class);
            LogUtil.initializeLoggingProperties();
            logger.info("Driver process started, reported PID = {}", Platform.getInstance().getPID());
            new ManagedDriverRunner();
        }
        catch (Exception e)
        {
            logger.error("exception in driver running initialization", e);
            System.exit(0);
        }
    }
}
