/*
 * Wraps a driver process on the server side, forwarding most calls to a remote stub. The driver's
 * Java version is fetched once at construction and cached. Each getDriverState poll also tracks
 * idleness: it compares the returned state with idleSince and, when the driver moves between idle
 * and busy, asks the parent server's resource allocator to recheck application idleness later.
 * When a process handle is given, a background thread reads and discards the process output until
 * the stream ends.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.ManagedDriverStub;
import gov.zenvirio.fabric.management.ManagedProcess;
import gov.zenvirio.fabric.management.server.LocalServer;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.Memory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Server-side wrapper around a driver process and its remote {@link ManagedDriverStub}, which is an RMI server, and thus
 * calls from this client to that stub may block indefinitely.
 *
 */
public class ManagedDriverProcess extends ManagedProcess implements ManagedDriverStub
{
    private static final Logger logger = Loggers.getLogger(ManagedDriverProcess.class);

    private ManagedDriverStub              stub;
    private ApplicationSettings            settings;
    private LocalServer                    parent;
    /**
     * Time in milliseconds at which the driver was first seen with no active tasks, or null while
     * it is busy or not yet polled; volatile so readers on other threads see the value written by
     * the polling thread.
     */
    private volatile Long                  idleSince;
    private double                         javaVersion;

    public ManagedDriverProcess(ManagedDriverStub driverStub, Process process, LocalServer server, ApplicationSettings applicationSettings) throws IOException
    {
        // The driver RAM setting is in megabytes and is converted to bytes here; the address
        // passed is the raw byte form of the server's own address.
        super(applicationSettings.getDriverManagementPort(), applicationSettings.getDriverRAM()*Memory.BYTES_PER_MEGABYTE, server.getServerID().getAddress().getAddress(), process);
        parent = server;
        stub = driverStub;
        settings = applicationSettings;
        idleSince = null;
        // A remote call made once; later getJavaVersion calls return this cached value without
        // touching the stub.
        javaVersion = driverStub.getJavaVersion();
        // Without a process handle no stream thread is started, so nothing reads the output in
        // that case.
        if (process!=null)
            new DriverStreamThread().start();
    }

    public ApplicationSettings getApplicationSettings()
    {
        return settings;
    }

    public Long idleSince()
    {
        return idleSince;
    }

    /**
     * Gets the driver state by making a remote call to the remote driver stub, which may block indefinitely.
     */
    @Override
    public DriverState getDriverState() throws IOException
    {                                        
        DriverState state                    = stub.getDriverState();
        boolean     idleStateChanged         = false;

        // Only transitions are recorded, e.g. an idle poll at 1000 ms sets idleSince to 1000 and
        // notifies; a second idle poll at 3000 ms keeps 1000 and does not notify; a poll with
        // active tasks clears it to null and notifies again.
        if (idleSince == null)
        {
            if (!state.hasActiveTasks())
            {
                idleSince = System.currentTimeMillis();
                idleStateChanged = true;
            }
        }
        else
        {
            if (state.hasActiveTasks())
            {
                idleSince = null;
                idleStateChanged = true;
            }
        }

        if (idleStateChanged)
        {
            parent.getResourceAllocator().checkApplicationIdleStateLater();
        }

        return state;
    }

    @Override
    public double getJavaVersion()
    {
        return javaVersion;
    }

    @Override
    public char[] readLog(FabricComponentID id, String file, int charsToRead) throws IOException
    {
        return stub.readLog(id, file, charsToRead);
    }

    @Override
    public Properties getSystemProperties(FabricComponentID id) throws IOException
    {
        return stub.getSystemProperties(id);
    }

    @Override
    public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType ... types)
    {
        // The TreeSet drops duplicate results and orders them by SearchResult's own ordering
        // before they are copied into a list.
        TreeSet<SearchResult>  results = new TreeSet<SearchResult>();

        try
        {
            List<SearchResult>  l = stub.searchLogs(searchPhrase, appName, types);

            if ((l!=null) && !l.isEmpty()) results.addAll(l);
        }
        catch (IOException e)
        {
            // A failed remote search is logged and treated as no results rather than passed to the
            // caller.
            logger.error("Exception occurred during log search", e);
        }

        if (!results.isEmpty())
            return new ArrayList<SearchResult>(results);

        // Null, not an empty list, is returned both when nothing matched and when the search
        // failed.
        return null;
    }

    /**
     * Asks the remote driver to start with the given settings.
     */
    @Override
    public void startDriver(ApplicationSettings settings) throws IOException
    {
        stub.startDriver(settings);
    }

    /**
     * Drains the driver process output so that the process does not block on a full pipe.
     */
    private class DriverStreamThread extends Thread
    {
        private BufferedReader  reader;

        private DriverStreamThread()
        {
            super("Driver Stream Thread");
            reader = new BufferedReader(new InputStreamReader(getInputStream()));
        }

        public void run()
        {
            // Lines are read and discarded until end of stream; any exception simply ends the
            // loop, and the reader is closed in either case.
            try
            {
                while (reader.readLine()!=null);
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }
}
