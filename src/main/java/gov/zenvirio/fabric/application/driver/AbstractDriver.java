package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.client.DriverClient;
import gov.zenvirio.fabric.application.node.Node;
import gov.zenvirio.fabric.application.services.AbstractAsyncJobCompletionService;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * This class provides much of the implementation for the default Driver, including thread management, per-node broadcasting
 * of address table updates to all nodes, and the notification of NodeStatusListeners.
 * 
 *
 */
public abstract class AbstractDriver extends AbstractAsyncJobCompletionService implements Driver {

    private static final Logger logger = Loggers.getLogger(AbstractDriver.class);
    public static final String PROP_HOST = "fabric.driver.host";
    public static final String PROP_APP_PORT = "fabric.driver.port.application";
    private ExecutionContext context;
    private DriverClient client;
    private HashMap<ThreadAddress,Node> nodeMap;
    private HashMap<Node, List<ThreadAddress>> addressMap;
    private LinkedList<NodeStatusListener> statusListeners;
    private String application;

    /**
     * Creates an AbstractDriver
     * @param context the current ExecutionContext
     */
    public AbstractDriver (
            final ExecutionContext context
    ) {

        // A null context is treated as EMBEDDED, which keeps the client from being added as a task
        // execution listener.
        this.context = (context != null) ? context:ExecutionContext.EMBEDDED;
        this.client = null;
        // Encoded spaces in the property are turned back into spaces, e.g. "my%20app" becomes "my
        // app".
        this.application = PropertySource.getDefault().getString(PROP_APP_NAME, "application").replace(URL_SPACE," "); //$NON-NLS-1$ //$NON-NLS-2$
        if (application != null)
            Loggers.addFabricLogFile(this.context,
                    "driver-" + FileSystem.makeApplicationNamePlatformCompatible(this.application) + ".log");
        // nodeMap maps each thread to its node and addressMap maps each node to its threads; both
        // are changed only while holding the lock on this.
        this.nodeMap = new HashMap<ThreadAddress,Node>();
        this.addressMap = new HashMap<Node,List<ThreadAddress>>();
        this.statusListeners = new LinkedList<NodeStatusListener>();
    }

    /**
     * Registers the node's listeners and threads, then queues the whole address table and tells
     * status listeners, all under the lock.
     */
    protected void addNode (
            final Node node, final List<ThreadAddress> threads
    ) throws IOException {

        // Filled with every known thread, not only the new ones, so each update carries the
        // complete table.
        final HashMap<ThreadAddress,InetSocketAddress[]> map = new HashMap<ThreadAddress,InetSocketAddress[]>();

        synchronized (this) {

            node.addTaskExecutionListener(this);
            // Local nodes also count returned tasks per thread.
            if (node.isLocal())
                node.addTaskExecutionListener(new LocalNodeStatsUpdater(node));

            addAddressTableChangeListener(node);

            // A thread address already mapped to another node now points at this one.
            for (ThreadAddress addr:threads)
                this.nodeMap.put(addr,node);
            // The caller's list is stored as given, so later changes to it show up in
            // getAddressesForNode.
            this.addressMap.put(node, threads);
            for (ThreadAddress addr:this.nodeMap.keySet())
                map.put(addr, addressesOf(this.nodeMap.get(addr)));

            invokeAddressTableUpdateLater(map);

            for (NodeStatusListener l:this.statusListeners)
                l.nodeAdded(node);
        }
    }

    /**
     * Returns the addresses a Node is reached at in the thread address table: its
     * node-to-node addresses, or its ID address when node-to-node messaging is off
     * @param n the Node
     * @return the Node's addresses
     */
    private static InetSocketAddress[] addressesOf (final Node n) {

        final InetSocketAddress[] n2n = n.getNodeToNodeAddresses();
        return n2n != null ? n2n : new InetSocketAddress[]{n.getFabricComponentID().getAddress()};
    }

    /**
     * Removes a Node from the Driver
     * @param node the Node to remove
     * @throws IOException if an unexpected exception occurs
     */
    protected void removeNode (final Node node) throws IOException {

        final HashMap<ThreadAddress,InetSocketAddress[]> map = new HashMap<ThreadAddress,InetSocketAddress[]>();

        synchronized (this) {

            final List<ThreadAddress> threads = this.addressMap.get(node);
            // An unknown node changes nothing and no listener is told.
            if (threads == null) return;

            for (ThreadAddress t:threads)
                this.nodeMap.remove(t);

            for (ThreadAddress addr:this.nodeMap.keySet())
                map.put(addr, addressesOf(this.nodeMap.get(addr)));

            // The queued table already leaves out this node's threads before its listeners are
            // detached.
            invokeAddressTableUpdateLater(map);

            node.removeTaskExecutionListener(this);
            removeAddressTableChangeListener(node);
            for (NodeStatusListener l:this.statusListeners)
                l.nodeRemoved(node);
        }
    }

    /**
     * Returns the Node responsible for the given ThreadAddress
     * @param addr the addr to look for
     * @return the Node responsible for that ThreadAddress
     */
    protected Node getNodeForAddress (final ThreadAddress addr) {

        synchronized (this) {
            return this.nodeMap.get(addr);
        }
    }

    /**
     * Returns the ThreadAddresses managed by the given Node
     * @param n the node to get the addresses for
     * @return the ThreadAddresses the given Node is managing
     */
    protected List<ThreadAddress> getAddressesForNode ( final Node n ) {

        synchronized (this) {
            return this.addressMap.get(n);
        }
    }

    /**
     * Rebuilds the table from the current nodeMap and queues it while still holding the lock.
     */
    protected void invokeAddressTableUpdateLater () {

        final HashMap<ThreadAddress, InetSocketAddress[]> map = new HashMap<ThreadAddress, InetSocketAddress[]>();

        synchronized (this) {

            for (ThreadAddress addr:this.nodeMap.keySet())
                map.put(addr, addressesOf(this.nodeMap.get(addr)));
            super.invokeAddressTableUpdateLater(map);
        }
    }

    /**
     * Returns the addresses in c that no node owns, in TreeSet order; empty when every one is
     * owned.
     */
    protected TreeSet<ThreadAddress> findInactive (final Collection<ThreadAddress> c) {

        final TreeSet<ThreadAddress> set = new TreeSet<ThreadAddress>();

        synchronized (this) {
            for (ThreadAddress t:c)
                if (!this.nodeMap.containsKey(t))
                    set.add(t);
        }

        return set;
    }

    /**
     * Returns the client currently connected to the Driver, or null if no client
     * 
     * @return the client currently connected to the Driver
     */
    protected DriverClient getClient () {

        synchronized (this) {
            return this.client;
        }
    }

    /**
     * Adds a client to the Driver
     * @param c the client to add
     */
    public void addClient (final DriverClient c) {

        synchronized(this) {

            // Only one client at a time: a later one is refused and not stored, and the current
            // client stays.
            if (this.client != null) {
                try {
                    c.connectionRefused();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }

            this.client = c;
            addAddressTableChangeListener(c);
            if (!this.context.isEmbeddedMode())
                addTaskExecutionListener(c);
            // Sends the newly connected client the current address table.
            invokeAddressTableUpdateLater();
            try {
                AbstractDriver.logger.info("{}: client @ {} connected", getClass().getSimpleName(), c.getClientID()); //$NON-NLS-1$
            } catch (final IOException e) {
                AbstractDriver.logger.error("", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Removes a specific client
     * @param c the client to remove
     */
    public void removeClient (final DriverClient c) {

        synchronized (this) {

            try {
                if (this.client != null) {
                    // Only the current client, matched by client ID, is removed; any other client
                    // is ignored.
                    if (this.client.getClientID().equals(c.getClientID())) {
                        removeAddressTableChangeListener(c);
                        if (!this.context.isEmbeddedMode())
                            removeTaskExecutionListener(c);
                        this.client = null;
                        AbstractDriver.logger.info("{}: client @ {} disconnected", getClass().getSimpleName(), c.getClientID()); //$NON-NLS-1$
                    }
                }
            }   catch (final IOException e) {
                AbstractDriver.logger.error("", e); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void addNodeStatusListener (
            final NodeStatusListener l
    ) {

        synchronized (this) {
            this.statusListeners.add(l);
        }
    }

    @Override
    public ExecutionContext getExecutionContext () {

        return this.context;
    }

    @Override
    public void removeNodeStatusListener (final NodeStatusListener l) {

        synchronized (this) {
            this.statusListeners.remove(l);
        }
    }

    /**
     * Counts returned tasks per thread for a local node; tasks without a thread address are
     * skipped.
     */
    private class LocalNodeStatsUpdater implements TaskExecutionListener {

        private Node node;

        private LocalNodeStatsUpdater (
                final Node n
        ) {

            this.node = n;
        }

        @Override
        public void taskExecuted (
                final Task t
        ) {

            if (t.getThreadAddress() != null) {
                this.node.incrementTasksReturned(t.getThreadAddress());
            }
        }
    }
}
