/*
 * Messages the driver sends to a node: the initial thread addresses, tasks to queue, address table
 * updates, thread messages forwarded from a client, and barrier replies. Each subclass applies
 * itself to the Node through execute. That method declares no checked exception, so subclasses
 * whose Node call throws IOException print it instead of passing it on. Every constructor is
 * private, so instances come only from the static factory methods. BarrierResponse does not fit
 * this pattern: its execute does nothing, and its outcome is read only through its getters.
 */
package gov.zenvirio.fabric.application.messages;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.node.Node;
import gov.zenvirio.fabric.application.task.BarrierException;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.network.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class DriverToNode extends Message
{
    private static final long serialVersionUID = 1L;

    /**
     * No throws clause, so any checked exception from a Node call must be handled inside each
     * subclass's execute.
     */
    public abstract void execute(Node node);

    public static DriverToNode initializeNodes(List<ThreadAddress> addresses)
    {
        return new InitializeNodes(addresses);
    }
    
    public static DriverToNode queueTask(Task task)
    {
        return new QueueTask(task);
    }
    
    public static DriverToNode addressTableChanged(HashMap<ThreadAddress, InetSocketAddress[]> addressTable)
    {
        return new AddressTableChanged(addressTable);
    }
    
    /**
     * Packs the result of a barrier call with the thread that entered it;
     * NodeToDriver.BarrierEntered fills at most one of the two exceptions.
     */
    public static DriverToNode barrierResponse(ThreadAddress caller, BarrierException barrier, InterruptedException interrupted, boolean successful)
    {
        return new BarrierResponse(caller, barrier, interrupted, successful);
    }
    
    public static DriverToNode clientMessageReceived(ThreadMessage message)
    {
        return new ClientMessageReceived(message);
    }
    

    
    
    private static class AddressTableChanged extends DriverToNode
    {
        private static final long serialVersionUID = 1L;
        
        private HashMap<ThreadAddress, InetSocketAddress[]> addressTable;
        
        private AddressTableChanged(HashMap<ThreadAddress, InetSocketAddress[]> addressTable)
        {
            this.addressTable = addressTable;
        }
        
        @Override
        public void execute(Node node)
        {
            try {
                // Passes the new table to the node; an IOException is printed and the message is
                // treated as handled.
                node.threadAddressTableUpdated(addressTable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private static class ClientMessageReceived extends DriverToNode
    {
        private static final long serialVersionUID = 1L;
        
        private ThreadMessage message;
        
        private ClientMessageReceived(ThreadMessage message)
        {
            this.message = message;
        }
        
        @Override
        public void execute(Node node)
        {
            // Called without a try block, so anything threadMessageReceived throws leaves execute
            // directly.
            node.threadMessageReceived(message);
        }
    }
    
    private static class InitializeNodes extends DriverToNode
    {
        private static final long serialVersionUID = 1L;
        
        private ThreadAddress[] addresses;

        private InitializeNodes(List<ThreadAddress> addresses)
        {
            // Copies the list into a new array at construction, so later changes to the caller's
            // list do not reach the message; the addresses themselves are shared.
            this.addresses = addresses.toArray(new ThreadAddress[addresses.size()]);
        }
        
        @Override
        public void execute(Node node)
        {
            // Rebuilds a LinkedList from the array in the same order, e.g. [a, b, c] stays a, b,
            // c, because initializeThreads is given a list.
            LinkedList<ThreadAddress> list = new LinkedList<>();
            for (ThreadAddress address : addresses) {
                list.addLast(address);
            }
            try {
                node.initializeThreads(list);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Public with getTask so the queued task can be read outside this class; construction still
     * goes through queueTask.
     */
    public static class QueueTask extends DriverToNode
    {
        private static final long serialVersionUID = 1L;

        private Task task;
        
        private QueueTask(Task task)
        {
            this.task = task;
        }
        
        public Task getTask()
        {
            return task;
        }
        
        @Override
        public void execute(Node node)
        {
            try {
                // An IOException while queueing is only printed, so the driver gets no sign from
                // this message that queueing failed.
                node.queueTask(task);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static class BarrierResponse extends DriverToNode
    {
        private static final long serialVersionUID = 1L;
        
        private ThreadAddress caller;
        private BarrierException barrier;
        private InterruptedException interrupted;
        private boolean successful;
        
        private BarrierResponse(ThreadAddress caller, BarrierException barrier, InterruptedException interrupted, boolean successful)
        {
            this.barrier = barrier;
            this.interrupted = interrupted;
            this.successful = successful;
            this.caller = caller;
        }
        
        public InterruptedException getInterruptedException()
        {
            return interrupted;
        }
        
        public BarrierException getBarrierException()
        {
            return barrier;
        }
        
        /**
         * True only when driver.barrier returned true; if either exception is set this is false,
         * since success is assigned only after barrier returns normally.
         */
        public boolean wasSuccessful()
        {
            return successful;
        }
        
        /**
         * The thread that entered the barrier, copied unchanged from the request this answers.
         */
        public ThreadAddress getCaller()
        {
            return caller;
        }
        
        @Override
        public void execute(Node node)
        {
            //Node ignores this message
        }
    }
}
