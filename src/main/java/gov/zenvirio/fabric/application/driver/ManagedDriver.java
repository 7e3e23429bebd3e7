package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.client.DriverClient;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.NetworkClassLoader;
import gov.zenvirio.fabric.network.NetworkClassRepository;

import java.io.IOException;

/**
 * A slightly modified PublishedDriver intended for use by Framework Management.
 * After the first Client connection is received, the
 * NetworkClassLoader is configured with this driver's class repository
 * and the Client's management ID.
 * 
 *
 */
public class ManagedDriver extends PublishedDriver {

    private static final Logger logger = Loggers.getLogger(ManagedDriver.class);
    private NetworkClassRepository classRepo;
    private ClientID clientMGMTID;

    public ManagedDriver (
            final ApplicationSettings settings, final NetworkClassRepository repo
    ) throws IOException {

        // Queue size limits from the settings are applied to the task manager created by the
        // superclass.
        super(settings.getDriverApplicationPort(), settings.getRules());
        super.getTaskStateManager().setMinimumThreadQueueSize(settings.getMinimumThreadQueueSize());
        super.getTaskStateManager().setMaximumThreadQueueSize(settings.getMaximumThreadQueueSize());
        this.classRepo = repo;
        this.clientMGMTID = settings.getClientID();
    }

    /**
     * Repeated client connections are accepted, but only the first
     * will have its NetworkClassLoader configuration changed.
     */
    @Override
    public void addClient (final DriverClient c) {

        // Checked before super.addClient, which sets the client; a later connection is refused by
        // AbstractDriver and skips configuration.
        final boolean returnEarly = super.getClient() != null;
        super.addClient(c);
        if (returnEarly) return;

        ManagedDriver.logger.info("configuring network class loader ({},{})"
                + " ...", this.classRepo, this.clientMGMTID);
        // Runs only for the first client and uses the management ID from the settings, not the
        // connecting client's ID.
        NetworkClassLoader.configureInstance(this.classRepo, this.clientMGMTID);
        ManagedDriver.logger.info("configuration complete");
    }
}
