package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.application.Executable;
import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.client.ServerClient;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.installer.InstallProvider;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.HostAliasManager;
import gov.zenvirio.fabric.management.RemoteVirtualMachine;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.resource.ResourceAcquisitionException;
import gov.zenvirio.fabric.management.server.resource.ResourcePolicy;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.State;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.update.FileStore;
import gov.zenvirio.fabric.system.update.Updateable;

import java.io.IOException;
import java.util.List;

/**
 * Pure client management interface for the local server.<br>
 * <br>
 * <b>For Developers:</b> It might be tempting to just add methods to this interface, and while its not the end
 *  of the world if you do it occasionally, consider whether the implied functionality would be better suited
 *   to an interface with a more narrow focus, such as {@link LocalMultiHostServer}, or {@link Executable} to name a few.  
 */
public interface ClientServer extends Executable, HostAliasManager, InstallProvider, RemoteVirtualMachine, Updateable {
    
    /**
     * Adds a server client.<br>
     * May start or stop  (connect/disconnect) a client lifeline if appropriate.
     * 
     * @param client to register with the server
     * @return true if added, false if an equivalent client is already registered.
     * @throws IOException if rmi comms fail.
     */
    public boolean addClient(ServerClient client) throws IOException;
    
    /**
     * Disconnects the client lifeline from the server.
     * @param clientID of the client.
     * @throws IOException if rmi comms fail.
     */
    public void clientLifeline(ClientID clientID) throws IOException;
    
    /**
     * Get most the most recent fabric state.<br>
     * This is for the client's view of the fabric.<br>
     * This is NOT for getting the state of a given driver/node.<br>
     *  That may happen via {@link Driver#getDriverState()} 
     *   or {@link Node#getNodeState()} .<br>
     *    
     * <br><br><b>Quick Reference:</b> {@link #updateState(FabricComponentID, State)}
     * @return state snapshot
     * @throws IOException if rmi comms fail.
     * @throws NullPointerException if fabric component registry has not refreshed State.
     */
    public FabricState getCurrentFabricState() throws IOException;
    
    /**
     * Can be used to compress the state data into a smaller footprint.
     * @return the server id.
     * @throws IOException if rmi comms fail.
     */
    public ServerID getServerID() throws IOException;
    
    /**
     * Reads the fabric component's log file in its entirety, up to a maximum number of bytes.
     * Warning: may throw an {@link OutOfMemoryError} is the log file is very large, hence the
     *  limit parameter.
     * @param fabricComponentID determines what log is utilized
     * @param logFilepath specifies the exact log file to read, possibly an archive
     * @param limit the maximum number of characters to read
     * @return all or part of the log file
     * @throws IOException if rmi comms fail.
     */
    public char[] readLog(FabricComponentID fabricComponentID, String logFilepath, int limit) throws IOException;
    
    /**
     * Attempts to find the search phrase in log files on the server.<br>
     * In order to be found, it must match <em>exactly</em> the text in the log file.
     * @param searchPhrase what to look for
     * @param appName the application name or null
     * @param processType the component type(s) or nothing to indicate 'all'
     * @return a list of {@link SearchResult}s.
     * @throws IOException if rmi comms fail.
     */
    public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType...processType) throws IOException;
    
    /**
     * Removes a client.
     * @param client to unregister
     * @return true if removed
     * @throws IOException if rmi comms fail.
     */
    public boolean removeClient(ServerClient client) throws IOException;
    
    /**
     * An attempt to reduce the amount of RMI I/O over the wire during driver state polls, when there
     *  are many Drivers under this Server instance's control, by allowing the controlling client
     *   tell the server which RDP application the Drivers belong to.<br>
     *     This information can then be included with the {@link DriverState} for each driver 
     *      as a convenience, while keeping the size of the state footprint low, for both
     *       RMI over the network and visualization of the data itself.
     * @param appName application name, can be null or empty.
     * @param color color to set, alpha is not honored.
     * @throws IOException if rmi comms fail.
     */
    public void setApplicationColor(String appName, int color) throws IOException;
    
    /**
     * In order to start an Application, Drivers must be running. 
     *  So, for this method to be successful, a set of drivers must be started first.<br>
     *    <br>
     *      There is a resource acquisition policy which must be satisfied in order to start a new application.<br>
     *        This may change in the future and leads to the following rules:<br><br>
     *        1: The controlling client is required to specify a 'NodeSpecification' object, via the application settings.
     *         <br>This is collection which contains an item for every node the application is going to attempt to start on.<br>
     *         All fields are mutable after the application is started, so if new nodes spawn after the initial application launch
     *          the particular application's node specification should be amended accordingly, in addition to the 
     *          other application settings, as the application settings contains the memory required per node.<br>
     *        <br>
     *        2: For each resource requested, the server will ensure that the current state of available resources on the respective host
     *         is such that the new node can start without error.<br>
     *        3: If the policy above is not met, an exception will be thrown indicating the resource type, affected host
     *         and value(s) of interest as well as the expected values.
     *        4: If you attempt to start another application with the same name, it will be automatically appended by a number,
     *          indicating that the same application name can be spawned with different node specifications.  
     *     
     * @param settings of app.
     * @return the settings of the started application
     * @throws ResourceAcquisitionException see top-level description.
     * @throws IOException if rmi comms fail.
     */
    public ApplicationSettings startApplication(ApplicationSettings settings) throws IOException, ResourceAcquisitionException;
        
    /**
     * Stops an application and all attendant Drivers it requires for proper operation.
     * @param appName the application to stop
     * @return success boolean
     * @throws IOException if rmi comms fail.
     */
    public boolean stopApplication(String appName) throws IOException ;
    
    /**
     * Sends the most recent state for a component in the management hierarchy.
     * @param id identifies the component.
     * @param state contains the state.
     * @throws IOException if rmi comms fail.
     */
    public void updateState(FabricComponentID id, State state) throws IOException;
    
    /**
     * Dumps all known statistics to a file store.<br>
     * If statistics data does not exist for either the start or stop timestamps specified,<br>
     *  the respective timestamp will be set to the {@link TimePort#MIN_JAVA_DATE} or
     *   {@link TimePort#MAX_JAVA_DATE} respectively and processing will attempt to continue
     *    with the remaining timestamp.
     * @param dataTarget the file store to write the statistics to.
     * @param startJavaTime the start timestamp.
     * @param stopJavaTime the stop timestamp.
     * @throws IOException if error encountered while writing a file.
     */
    public void dumpStatistics(FileStore dataTarget, long startJavaTime, long stopJavaTime) throws IOException;
    
    
    /**
     * Shuts down the server hosting the client.
     * @param immediate if true, server will die immediately.<br>
     *  if false, the server will attempt to tear down all client components before dying.
     * @throws IOException if rmi comms fail.
     */
    public void shutdown(boolean immediate) throws IOException;
    
    /**
     * Shuts down <em>only</em> the hosts specified, not the server.
     * @param hostList the fully qualified host name, port tuples to shutdown.
     * @param immediate if true, server will die immediately.<br>
     *  if false, the server will attempt to tear down all client components before dying.
     * @throws IOException if rmi comms fail.
     */
    public void shutdownHosts(List<HostID> hostList, boolean immediate) throws IOException;
    
    /**
     * Gets the resource policy for a given host.
     * @param hostID of the host of interest.
     * @return most recent resource policy
     * @throws IOException if rmi comms fail.
     */
    public ResourcePolicy getResourcePolicy(HostID hostID) throws IOException ;
        
    /**
     * Sets the client resource policy for the given host.
     * @param hostID of the host of interest.
     * @param rp defines the policy
     * @throws IOException if rmi comms fail.
     */
    public void setResourcePolicy(HostID hostID, ResourcePolicy rp) throws IOException;
    
}
