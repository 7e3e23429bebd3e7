/*
 * Messages a node sends to the driver: a startup notice, task results, barrier requests and thread
 * messages to route. Each subclass applies itself through execute and must supply toString, which
 * builds its text on first call and caches it in the shared toString field. A message that needs a
 * reply must first receive a queue through setResponseQueue; BarrierEntered is the subclass here
 * that uses it, adding a DriverToNode.BarrierResponse after calling driver.barrier. The queue and
 * the cached string are both transient, so a deserialized message arrives with neither.
 */
package gov.zenvirio.fabric.application.messages;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.driver.Driver;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.application.task.BarrierException;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public abstract class NodeToDriver extends Message
{
    private static final Logger logger = Loggers.getLogger(NodeToDriver.class);
    
    private static final long serialVersionUID = 1L;

    public abstract void execute(Driver driver) throws IOException;

    /**
     * Redeclared abstract so every subclass must write its own description instead of inheriting
     * one.
     */
    @Override
    public abstract String toString();

    /**
     * Transient, so a message arrives without it and must have it set again before a subclass that
     * replies runs execute.
     */
    protected transient BlockingQueue<DriverToNode> responseQueue; //set if this message requires a response
    
    /**
     * Cache for toString; null means not yet built, and being transient it is rebuilt after
     * deserialization rather than carried over.
     */
    protected transient String toString = null;
    
    public void setResponseQueue(BlockingQueue<DriverToNode> toSend)
    {
        responseQueue = toSend;
    }
    
    //static factory methods
    public static NodeToDriver startupNotification(NodeID nodeID, int threadCount, int recvPort, int id, String applicationName, boolean dedicated, InetSocketAddress[] nodeToNodeAddresses)
    {
        return new NodeStartupMessage(nodeID, threadCount, recvPort, id, applicationName, dedicated, nodeToNodeAddresses);
    }
    
    public static NodeToDriver taskExecuted(Task task)
    {
        return new TaskExecuted(task);
    }
    
    public static NodeToDriver barrierEntered(ThreadAddress caller, Collection<ThreadAddress> others, long timeout)
    {
        return new BarrierEntered(caller, others, timeout);
    }
    
    public static NodeToDriver sendThreadMessageToClient(ThreadMessage message)
    {
        return new SendThreadMessageToClient(message);
    }


    
    //concrete messages
    public static class NodeStartupMessage extends NodeToDriver
    {
        private static final long serialVersionUID = 1L;
        
        private final NodeID nodeID;
        /**
         * May be null, in which case toString prints "null"; the getter returns this same array,
         * not a copy.
         */
        private final InetSocketAddress[] n2nAddresses;
        private final String applicationName;
        private final int threads;
        /**
         * Read back through getNodeToNodePort, not through a getter named after the field.
         */
        private final int recvPort;
        private final int id;
        private final boolean dedicated; 
        
        private NodeStartupMessage(NodeID nodeID, int threadCount, int recvPort, int id, String applicationName, boolean dedicated, InetSocketAddress[] n2nAddresses)
        {
            this.threads = threadCount;
            this.recvPort = recvPort;
            this.dedicated = dedicated;
            this.id = id;
            this.applicationName = applicationName;
            this.n2nAddresses = n2nAddresses;
            this.nodeID = nodeID;
        }
        
        /**
         * Does nothing; the node's details are reachable only through the getters.
         */
        @Override
        public void execute(Driver driver) {}
        
        @Override
        public String toString()
        {
            // A cached string from an earlier call is returned at once; the first call builds it
            // below and stores it.
            if (toString != null) {
                return toString;
            }
            StringBuilder sb = new StringBuilder(getClass().toString());
            sb.append('\n');
            sb.append("NodeID: ");
            sb.append(nodeID);
            sb.append('\n');
            sb.append("Node to Node Addresses: ");
            if (n2nAddresses == null) {
                sb.append("null");
            } else {
                // Joins the addresses with commas and no trailing one: two addresses a and b print
                // as "a,b", and an empty array prints nothing after the label.
                for (int i=0; i<n2nAddresses.length; i++) {
                    sb.append(n2nAddresses[i]);
                    if (i < n2nAddresses.length-1) {
                        sb.append(',');
                    }
                }
            }
            sb.append('\n');
            sb.append("Application Name: ");
            sb.append(applicationName);
            sb.append('\n');
            sb.append("Threads: ");
            sb.append(threads);
            sb.append('\n');
            sb.append("Receive Port: ");
            sb.append(recvPort);
            sb.append('\n');
            sb.append("ID: ");
            sb.append(id);
            sb.append('\n');
            sb.append("Dedicated? ");
            sb.append(dedicated);
            toString = sb.toString();
            return toString;
        }

        public int getThreadCount()
        {
            return threads;
        }
        
        /**
         * Returns recvPort, the value passed to the factory as recvPort.
         */
        public int getNodeToNodePort()
        {
            return recvPort;
        }
        
        public int getID()
        {
            return id;
        }
        
        public String getApplicationName()
        {
            return applicationName;
        }
        
        public NodeID getFabricComponentID()
        {
            return nodeID;
        }
        
        public boolean isDedicated()
        {
            return dedicated;
        }
        
        public InetSocketAddress[] getNodeToNodeAddresses()
        {
            return n2nAddresses;
        }
    }
    
    public static class BarrierEntered extends NodeToDriver
    {
        private static final long serialVersionUID = 1L;
        
        private ThreadAddress caller;
        private ThreadAddress[] others;
        private long timeout;
        
        private BarrierEntered(ThreadAddress caller, Collection<ThreadAddress> others, long timeout)
        {
            this.caller = caller;
            // Copies the group into a new array, so the message keeps its own list of threads.
            this.others = others.toArray(new ThreadAddress[others.size()]);
            this.timeout = timeout;
        }
        
        @Override
        public void execute(Driver driver) {
            // These defaults stand whenever driver.barrier does not return normally: success stays
            // false and at most one exception is captured.
            boolean success = false;
            BarrierException invalid = null;
            InterruptedException interrupted = null;
            
            // Rebuilds a List from the array, since driver.barrier is given a List.
            List<ThreadAddress> list = new LinkedList<>();
            for (ThreadAddress address : others) {
                list.add(address);
            }
            
            try {
                success = driver.barrier(caller, list, timeout);
                
            } catch (BarrierException e) {
                invalid = e;

            } catch (InterruptedException e) {
                interrupted = e;

            } catch (Exception e) {
                // Any other exception is only logged, so the node still gets a reply with success
                // false and both exceptions null.
                logger.error("barrier error", e);
            }
            
            // The reply is queued whatever happened above; responseQueue must have been set
            // through setResponseQueue before execute, or this line throws NullPointerException.
            responseQueue.add(DriverToNode.barrierResponse(caller, invalid, interrupted, success));
        }
        
        @Override
        public String toString()
        {
            if (toString != null) {
                return toString;
            }
            StringBuilder sb = new StringBuilder(getClass().toString());
            sb.append('\n');
            sb.append("Calling Thread: ");
            sb.append(caller);
            sb.append('\n');
            sb.append("Barrier Group: ");
            if (others == null) {
                sb.append("null");
            } else {
                // Comma-separated with no trailing comma, e.g. "a,b,c" for three threads.
                for (int i=0; i<others.length; i++) {
                    sb.append(others[i]);
                    if (i < others.length-1) {
                        sb.append(',');
                    }
                }
            }
            sb.append('\n');
            sb.append("Timeout (ms): ");
            // The same timeout value that execute passes unchanged to driver.barrier.
            sb.append(timeout);
            toString = sb.toString();
            return toString;
        }
    }
    
    private static class SendThreadMessageToClient extends NodeToDriver
    {
        private static final long serialVersionUID = 1L;
        private ThreadMessage message;
        
        private SendThreadMessageToClient(ThreadMessage message)
        {
            this.message = message;
        }

        @Override
        public void execute(Driver driver) throws IOException {
            // Routing is left entirely to the driver; this message adds nothing to the wrapped
            // ThreadMessage.
            driver.routeMessage(message);
        }
        
        @Override
        public String toString()
        {
            if (toString != null) {
                return toString;
            }
            StringBuilder sb = new StringBuilder(getClass().toString());
            sb.append('\n');
            sb.append("ThreadMessage:\n");
            // Appends ThreadMessage's own bracketed form after a header line.
            sb.append(message.toString());
            toString = sb.toString();
            return toString;
        }
    }
    
    /**
     * Public so the task can be read through getTask; the private constructor means it is built
     * through taskExecuted.
     */
    public static class TaskExecuted extends NodeToDriver
    {
        private static final long serialVersionUID = 1L;
        
        private Task task;
        
        private TaskExecuted(Task task)
        {
            this.task = task;
        }
        
        public Task getTask()
        {
            return task;
        }
        
        @Override
        public void execute(Driver driver) throws IOException {
            // Hands the finished task to the driver's taskExecuted; the message carries nothing
            // else.
            driver.taskExecuted(task);
        }
        
        @Override
        public String toString()
        {
            if (toString != null) {
                return toString;
            }
            StringBuilder sb = new StringBuilder(getClass().toString());
            sb.append('\n');
            sb.append("Task: ");
            sb.append(task);
            toString = sb.toString();
            return toString;
        }
    }
    
}
