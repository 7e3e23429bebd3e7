package gov.zenvirio.fabric.application.client.factories;

import gov.zenvirio.fabric.application.client.SubscribedClient;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.management.server.Server;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.system.JVMVersionException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * A LocalClientFactory that can create SubscribedClients
 * 
 *
 */
public class SubscribedClientFactory implements LocalClientFactory {

    /**
     * Server this factory connects to; set once by a constructor and never changed.
     */
    private InetSocketAddress addr;

    /**
     * Creates a SubscribedClientFactory. The InetSocketAddress for the server is looked up
     * using the following system properties:
     * 
     * fabric.server.host	the host Name/IP address of the server to connect to.
     * fabric.server.port	the port on which the connection should be made.
     * 
     * If invalid property values are provided, or they are not set at all, reasonable defaults are applied.
     */
    public SubscribedClientFactory () {

        // Fallbacks used when the host lookup fails or the port property is not a number.
        String serverHost = "localhost";
        int serverPort = Server.DEFAULT_PORT;
        try {
            // The default argument is evaluated before getProperty runs, so the local host name is
            // looked up even when fabric.server.host is set; if that lookup throws, serverHost
            // stays "localhost".
            serverHost = System.getProperty("fabric.server.host", InetAddress.getLocalHost().getHostName());
        }  catch (final UnknownHostException e) {}

        try {
            // A non-numeric fabric.server.port leaves serverPort at Server.DEFAULT_PORT.
            serverPort = Integer.parseInt(System.getProperty("fabric.server.port", serverPort + ""));
        }  catch (final NumberFormatException e) {}

        this.addr = new InetSocketAddress(serverHost, serverPort);
    }

    /**
     * Creates a SubscribedClientFactory using the server specified by parameter serverAddr
     * @param serverAddr the InetSocketAddress of the server this factory should connect to
     */
    public SubscribedClientFactory (final InetSocketAddress serverAddr) {

        if (serverAddr == null)
            throw new NullPointerException("serverAddr was null");

        this.addr = serverAddr;
    }

    /* returns true while time remains; throws TimeoutException once a positive timeout has elapsed */
    private boolean withinTimeout (
            final long start, final long timeoutDuration
    ) throws TimeoutException {

        // A timeout below 1 means no limit, so waiting continues until it succeeds.
        if (timeoutDuration < 1) return true;

        if (timeRemaining(start, timeoutDuration)<=0)
            throw new TimeoutException();

        return true;
    }

    private long timeRemaining (
            final long start, final long duration
    ) {

        // Milliseconds left in the budget, e.g. a duration of 5000 that started 3200 ms ago leaves
        // 1800; zero or less means it has run out.
        return duration - (System.currentTimeMillis() - start);
    }

    @Override
    public SubscribedClient create (
            final ApplicationSettings settings,
            final int minThreads, final long timeout
    ) throws JVMVersionException, InterruptedException , TimeoutException, ResourceAcquisitionException, IOException {

        // Lets finally close the client only when create fails; on success the caller owns the
        // open client.
        boolean exception = false;
        final long start = System.currentTimeMillis();
        SubscribedClient sc = null;

        try {

            sc = new SubscribedClient(this.addr.getAddress(), this.addr.getPort());
            // Retries connect every 100 ms until connected or a positive timeout runs out.
            while (! sc.isConnected() && withinTimeout(start, timeout))
                if (! sc.connect())  Thread.sleep(100);

            final ApplicationSettings acquired = sc.acquireResources(settings);
            if (acquired == null)
                throw new ResourceAcquisitionException("null app settings returned by server");
            // With minThreads below 1 the client returns as soon as resources are acquired,
            // without waiting for threads.
            if (minThreads < 1)
                return sc;

            // Connecting and acquiring share one budget, so time spent there shortens the wait for
            // threads.
            final long remaining = timeRemaining(start, timeout);
            if (timeout >= 1 && remaining<1)
                throw new TimeoutException();

            if (! sc.getThreadResourceStateManager().waitForResources(minThreads, remaining))
                throw new TimeoutException();
            return sc;

        } catch (final IOException e) {
            exception = true;
            throw e;
        } catch (final JVMVersionException e) {
            exception = true;
            throw e;
        } catch (final TimeoutException e) {
            exception = true;
            throw e;
        } catch (final ResourceAcquisitionException e) {
            exception = true;
            throw e;
        } catch (final InterruptedException e) {
            exception = true;
            throw e;
        } catch (final RuntimeException e) {
            exception = true;
            throw e;
        } finally {
            if (exception && sc != null)
                sc.close();
        }
    }
}
