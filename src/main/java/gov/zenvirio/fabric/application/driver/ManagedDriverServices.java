/*
 * Exports an RMI object through which the server reaches a running driver JVM, answering each call
 * from the owning ManagedDriverRunner or from this JVM itself. Driver state, log reads and log
 * search go through the runner's driver or settings, so they need startDriver to have been called
 * first.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.ManagedDriverStub;
import gov.zenvirio.fabric.management.RemoteVirtualMachine;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.VirtualMachine;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class is exposed by {@link ManagedDriverRunner} over RMI, and provides the server with driver state, log access,
 * system properties and driver start-up.
 *
 */
public class ManagedDriverServices extends UnicastRemoteObject implements ManagedDriverStub,RemoteVirtualMachine
{
    private static final long             serialVersionUID = 1L;

    private ManagedDriverRunner  driver;

    protected ManagedDriverServices(ManagedDriverRunner d, String appName) throws RemoteException
    {
        // Port 0 exports on any free port, using the application's client socket factory and the
        // local-components server socket factory.
        super(0, FabricRMIClientSocketFactory.forNodesOrDrivers(appName), FabricRMIServerSocketFactory.forLocalComponents());

        driver = d;
    }

    @Override
    public DriverState getDriverState()
    {
        return driver.getDriverState();
    }

    @Override
    public double getJavaVersion()
    {
        return VirtualMachine.getJavaVersion();
    }

    @Override
    public char[] readLog(FabricComponentID id, String file, int charsToRead)
    {
        // A request for another component's log gets null rather than an error.
        if (!driver.getDriverID().equals(id))
            return null;
        return Loggers.readLogFile(file, charsToRead);
    }

    @Override
    public Properties getSystemProperties(FabricComponentID id)
    {
        // The properties of this driver JVM are returned whatever id is passed.
        return System.getProperties();
    }

    @Override
    public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType ... types) throws IOException
    {
        // Null or '*' matches any application; otherwise the name must equal the started driver's
        // application name. A hit is tagged with this driver's ID and returned as a one-element
        // list, while no match or no hit yields null.
        if ((appName == null) || ("*".equals(appName)) || (appName.equals(driver.getApplicationSettings().getApplicationName())))
        {
            SearchResult    sr = Loggers.searchFile(searchPhrase, driver.getLogFile());

            if (sr!=null)
            {
                sr.setFabricComponentID(driver.getDriverID());

                ArrayList<SearchResult> a = new ArrayList<SearchResult>();

                a.add(sr);
                return a;
            }
        }

        return null;
    }

    @Override
    public void startDriver(ApplicationSettings settings) throws IOException
    {
        driver.startDriver(settings);
    }
}
