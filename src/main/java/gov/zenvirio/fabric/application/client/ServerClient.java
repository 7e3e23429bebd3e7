package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.management.RemoteVirtualMachine;
import gov.zenvirio.fabric.network.NetworkClassRepository;
import gov.zenvirio.fabric.state.ClientState;
import gov.zenvirio.fabric.state.FabricStateChangeListener;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.update.Updateable;

import java.io.IOException;

/**
 * Interface for accessing {@link SubscribedClient} methods remotely
 * from a server.
 */
public interface ServerClient
    extends FabricStateChangeListener, NetworkClassRepository, RemoteVirtualMachine, Updateable
{
    /**
     * Returns the {@link ClientID} object associated with this
     * {@code Client}. The {@code ClientID} is used to uniquely
     * identify a particular {@code Client}, and the network location
     * of the {@code Client} contained within the {@code ClientID}
     * should <b>NOT</b> be used to access a {@code Client} directly.
     * @return {@link ClientID} object used by this {@code Client};
     * non-null
     * @throws IOException if a network error occurs
     * @see #findClassDefinition(String, ClientID)
     * @see #findResource(String, ClientID)
     */
    ClientID getClientID() throws IOException;

    /**
     * Fetches this {@link ServerClient ServerClient's}
     * {@link ClientState}.
     * @return the {@link ClientState} of the current Client
     * @throws IOException if a network error occurs
     */
    ClientState getClientState() throws IOException;

    /**
     * Indicates the {@link ExecutionContext} for this
     * {@link ServerClient}.
     * @return the {@link ExecutionContext} of this {@link ServerClient}
     * @throws IOException if a network error occurs
     */
    ExecutionContext getExecutionContext() throws IOException;

    /**
     * Indicates whether or not this {@link ServerClient} is an
     * implementation of an EclipseClientInstaller. This value should
     * be determined from the {@link RemoteServedClient} containing this
     * class.
     * @return {@code true} iff this {@code ServerClient} implements
     * <b>EclipseClientInstaller</b>
     * @throws IOException if a network error occurs
     */
    boolean isInstallerClient() throws IOException;

    /**
     * Called by the server to monitor the client. The response
     * does not matter; if no {@link IOException} is thrown, the client
     * is considered alive.
     * @throws IOException if the client cannot be reached
     */
    void serverLifeline() throws IOException;
}
