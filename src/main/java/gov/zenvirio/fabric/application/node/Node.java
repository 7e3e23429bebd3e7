/*
 * Declares what a node offers the rest of the program: its execution context and ID, node-to-node
 * addresses, thread count, thread setup from a list of thread addresses, message delivery and task
 * accounting, on top of address-table listening and task execution.
 */
package gov.zenvirio.fabric.application.node;

import gov.zenvirio.fabric.application.AddressTableChangeListener;
import gov.zenvirio.fabric.application.TaskExecutionService;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.system.ExecutionContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

public interface Node extends AddressTableChangeListener, TaskExecutionService {

    /**
     * The URL encoding of a space character.
     */
    String URL_SPACE = "%20";
    String PROP_NODE_ID = "fabric.node.id";
    String PROP_NODE_APP = "fabric.node.application";
    String PROP_N2N_COMM = "fabric.internode.communication.enabled";

    ExecutionContext getExecutionContext();
    NodeID getFabricComponentID();
    InetSocketAddress[] getNodeToNodeAddresses();
    int getThreadCount();
    @Override
    int hashCode();
    void incrementTasksReturned(ThreadAddress a);
    void initializeThreads(List<ThreadAddress> addresses) throws IOException;
    boolean isDedicated();
    boolean isLocal();
    void threadMessageReceived(ThreadMessage m);


}
