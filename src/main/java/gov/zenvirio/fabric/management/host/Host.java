package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.Executable;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.logging.Searchable;
import gov.zenvirio.fabric.management.RemoteVirtualMachine;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.system.update.Updateable;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Provides the local interface for a host managed by the driver. This interface provides functionality for operating the
 * host, and does not represent access from the perspective of the host's nodes. For such interaction, see
 * {@link HostStub}.
 * <br><br>
 * Hosts can be local VMs/machines or remote machines in the Fabric network.
 * 
 * @see HostStub
 * @see HostRAD
 */
public interface Host extends Executable, RemoteVirtualMachine, Searchable, Updateable {
    
    /** Set this property as an absolute path to a folder containing the Fabric/host libraries. **/
    public static final String PROP_HOST_LIB = "fabric.host.folder.lib";
    
    /**
     * The property key that defines the TCP port used by the Fabric host to tell if another host is running (and status). Hosts check by
     * attempting to connect over TCP to this port number. Once a host finds another running host, it terminates.
     */
    public static final String PROP_HOST_CHECK_PORT = "fabric.host.check.port";
    
    /**
     * The default value of the {@code PROP_HOST_CHECK_PORT} property.
     */
    public static final int DEFAULT_HOST_CHECK_PORT = 41040;
    
    
    /**
     * The deployed implementation returns null for a null or empty collection and a list of only
     * the nodes that registered otherwise.
     */
    public List<NodeMetadata> startNodes(Collection<NodeSettings> settings) throws IOException;
    
    /**
     * When waitForTasks is true, the deployed implementation halts each node and waits for all
     * halts before destroying the processes.
     */
    public void stopNodes(Collection<NodeMetadata> addresses, boolean waitForTasks) throws IOException;
    
    public HostID getHostID() throws IOException;
    
    public int getAvailableProcessors() throws IOException;
    
    /**
     * 
     * @return the current host state
     * @throws IOException
     */
    public HostState getHostState() throws IOException;
    
    public double getPerformanceBenchmarkScore() throws IOException;
    
    public String getOperatingSystem() throws IOException;
    
    /**
     * The kill flag selects how the host stops; the interface leaves its exact meaning to the
     * implementation.
     */
    public void shutdown(boolean kill) throws IOException;
    
    /**
     * Hosts may call this method on the server in order to synchronize their state and make sure they are still part
     * of the cluster. If the host is not recognized as part of the cluster, a
     * {@link gov.zenvirio.fabric.server.NodeUnregisteredException} may be thrown by the server.
     * 
     * @throws IOException
     */
    public void serverLifeline() throws IOException;

}
