/*
 * Connects a node to a remote driver, announces the node, and exchanges messages until the
 * connection ends, at which point the process exits. The constructor opens the socket with
 * retries, sends the startup notification directly, and then starts an incoming and an outgoing
 * thread. The other methods only queue NodeToDriver messages for the outgoing thread. A barrier
 * call registers a RemoteBarrier for the caller's address, sends a barrier-entered message, and
 * blocks until the incoming side completes that barrier from the driver's response. Whichever
 * worker thread stops closes the socket and calls exit on the node execution context while holding
 * this driver's lock.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.messages.DriverToNode;
import gov.zenvirio.fabric.application.messages.NodeToDriver;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.node.LocalNode;
import gov.zenvirio.fabric.application.node.SubscribedNode;
import gov.zenvirio.fabric.application.task.BarrierException;
import gov.zenvirio.fabric.application.task.Function;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.ConnectionListener;
import gov.zenvirio.fabric.network.MessageSocket;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.util.Debug;

import java.io.IOException;
import java.io.NotSerializableException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class RemoteNodeDriver implements NodeDriver {
	
	private static final Logger logger = Loggers.getLogger(RemoteNodeDriver.class);

    private MessageSocket<NodeToDriver, DriverToNode> socket;
    private LinkedList<ConnectionListener<NodeDriver>> connectionListeners;
    private LinkedBlockingQueue<NodeToDriver> outgoingMessages;
    private LocalNode node;
    /**
     * Holds one entry per calling thread address, so a second barrier from the same caller
     * replaces the first one's entry.
     */
    private HashMap<ThreadAddress, RemoteBarrier> activeBarriers;
    /**
     * Loop flag for both worker threads; it becomes true only once the socket has been created.
     */
    private boolean connected;
        
    public RemoteNodeDriver(SubscribedNode n, InetAddress driverAddr, int driverPort, int threads, int n2nPort, ConnectionListener<NodeDriver> cl) 
    		throws IOException {
                
        //create containers
        node = n;
        outgoingMessages = new LinkedBlockingQueue<NodeToDriver>();
        connectionListeners = new LinkedList<ConnectionListener<NodeDriver>>();
        activeBarriers = new HashMap<ThreadAddress, RemoteBarrier>();
        
        //add the optional connection listener
        addConnectionListener(cl);
        
        logger.info("connecting to driver @ {}:{} ... ", driverAddr.getHostAddress(), driverPort);
    
        //connect to the driver and create the message socket. retry up to 20 times if failure
        Socket s = null;
        IOException io = null;
        // Makes up to 20 attempts with a one-second pause after each failure, so an unreachable
        // driver costs at least 20 pauses; each failed socket is closed before the next try.
        for(int i = 0; i < 20; ++i) {
        	try {
        		s = new Socket();
        		s.setPerformancePreferences(0, 1, 2);
        		s.connect(new InetSocketAddress(driverAddr, driverPort));
        		break;
        	} catch(IOException e) {
        		io = e;
        		try {
        			s.close();
        		} catch(Exception x) {};
        		try { Thread.sleep(1000); } catch(InterruptedException in){
        			logger.error("NodeRemoteDriver interrupted", in);
        			// If the pause is interrupted, the connection IOException from that attempt is
        			// rethrown instead of the interruption.
        			throw e;
        		}        		
        	}
        }
        // When every attempt fails, the last connection error is thrown; on success, the break
        // leaves s connected.
        if((s == null || !s.isConnected()) && io != null)
        	throw io;
        
        //set the address of the newly opened socket
        n.setNodeDriverAddress(new InetSocketAddress(s.getLocalAddress(), s.getLocalPort()));
        
        // The node driver address recorded above is the local end of this connection; the buffer
        // size comes from a property and is -1 when unset.
        socket = new MessageSocket<NodeToDriver, DriverToNode>(s, PropertySource.getDefault().getInt(
        		"fabric.application.socket.buffer.size", -1), false);
        connected = true;
        
        //notify the driver of node startup and resources
        logger.info("sending driver startup notification ... ");
        // The startup notification is written straight to the socket before any worker thread
        // exists, so it is the first message and needs no queue; a send failure here propagates
        // out of the constructor.
        socket.send(NodeToDriver.startupNotification(
        		n.getFabricComponentID(), 
        		threads, 
        		n2nPort,
        		n.getNodeID(),
        		n.getApplicationName(),
        		node.isDedicated(),
        		n.getNodeToNodeAddresses()));
        
        //start the read and write threads
        new IncomingMessageThread().start();
        // The node's driver is set only after both threads are running.
        new OutgoingMessageThread().start();
                
        //set the node's driver to this remote driver
        n.setDriver(this);
    }
    
    public void addConnectionListener(ConnectionListener<NodeDriver> cl) {
        if(cl == null) return;
        synchronized(connectionListeners) {
            connectionListeners.addLast(cl);
        }
    }
    
    /**
     * If a receive that is blocked then fails with a SocketException, the incoming thread stops
     * without reporting an error.
     */
    public void close() {
        socket.close();
    }
    
    public LocalNode getLocalNode() {
        return node;
    }
    
    /**
     * Builds a new address from the socket's local end on each call, and needs the constructor to
     * have finished, since socket is assigned partway through it.
     */
    public InetSocketAddress getLocalNodeAddress() {
        return new InetSocketAddress(socket.getSocket().getLocalAddress(), socket.getSocket().getLocalPort());
    }
    
    /**
     * The parameter type differs from the list's element type, but removal matches by equals on
     * the listener object.
     */
    public void removeConnectionListener(ConnectionListener<Driver> cl) {
        if(cl == null) return;
        synchronized(connectionListeners) {
            connectionListeners.remove(cl);
        }
    }
    
    public void taskExecuted(Task t) throws IOException {
        /* Do not use socket.send() because this method is called from many threads.
         * Therefore, this thread adds the object to the queue for serialized
         * delivery by the outgoing message thread.
         */
        outgoingMessages.add(NodeToDriver.taskExecuted(t));
    }
    
    /**
     * Returns true at once when there is nobody to wait for: a null or empty collection, or one
     * holding only the caller. Otherwise it returns the success the driver reported, or false if
     * the wait times out first.
     */
    public boolean barrier(ThreadAddress caller, Collection<ThreadAddress> others, long timeout) throws BarrierException, InterruptedException, IOException {
        if(others == null || others.isEmpty() || (others.size() == 1 && others.contains(caller)))
            return true;
        
        RemoteBarrier rb = new RemoteBarrier();
        synchronized(activeBarriers) {
            // The entry is registered before the request is queued, and the response handler uses
            // the same lock, so the response, which can only follow the request, always finds it.
            activeBarriers.put(caller, rb);
            
            //tell the driver we are waiting
            outgoingMessages.add(NodeToDriver.barrierEntered(caller, others, timeout));
        }
        
        //wait until we get a message that barrier is complete
        boolean complete = rb.waitForCompletion(timeout);
        
        //remove the barrier
        synchronized(activeBarriers) {
            // The entry is removed whether the barrier completed or timed out, so a late response
            // for this caller is logged as a missing barrier.
            activeBarriers.remove(caller);
        }
        
        //if an exception occurred, throw it
        if(rb.getBarrierException() != null) {
        	// A barrier exception reported by the driver takes precedence over a reported
        	// interruption; either one is thrown on the caller's thread.
        	throw rb.getBarrierException();
        }
        
        //if an interrupt was reported, rethrow it to the caller
        if(rb.getInterruptedException() != null) {
        	throw rb.getInterruptedException();
        }

        return complete;
    }
    
    public void routeMessage(ThreadMessage message) {
        outgoingMessages.add(NodeToDriver.sendThreadMessageToClient(message));
    }

    /**
     * Reads each message on this thread but hands handling to the shared async executor, so
     * handling does not hold up the next read; any ordering between handled messages depends on
     * that executor.
     */
    private class IncomingMessageThread extends Thread {
        
        private IncomingMessageThread() {
            super("Incoming Driver-to-Node Message Thread");
        }
        
        public void run() {

            boolean error = false;
                        
            //as long as the driver is connected, read incoming messages
            while(connected) {
                try {
                    //read an incoming message from the driver and get the result
                    final DriverToNode message = socket.receive();
                    
                    //submit the message for execution
                    SubscribedNode.asyncMessageExecutor.submit(new Runnable() {
                        public void run() {
                            // A barrier response completes the waiting RemoteBarrier for its
                            // caller, and the lookup holds the activeBarriers lock, matching
                            // barrier(), so it cannot interleave with registration or removal.
                            if(message instanceof DriverToNode.BarrierResponse) {
                                DriverToNode.BarrierResponse br = (DriverToNode.BarrierResponse)message;
                                synchronized(activeBarriers) {
                                    RemoteBarrier rb = activeBarriers.get(br.getCaller());
                                    if(rb != null) {
                                    	rb.setComplete(br.wasSuccessful(), br.getBarrierException(), br.getInterruptedException());
                                    } else {
                                        // A response with no registered caller, for example after
                                        // that caller's wait timed out, is only logged.
                                        logger.error("", new BarrierException("Barrier not found"));
                                    }
                                }
                            } else {
                                message.execute(node);
                            }
                        }
                    });
                } catch (SocketException e) {
                    //by forcefully closing socket, we get a SocketException; the socket is unusable, so stop reading
                    connected = false;
                } catch(IOException e) {
                    // SocketException is a subclass of IOException, so it must stay caught first;
                    // only this branch notifies connection listeners.
                    logger.error("node {} lost connection to driver", node.getFabricComponentID(), e);
                    
                    //disconnect the node we will never hear from driver again
                    connected = false;
                    error = true;
                    
                    //send a notification to all connection listeners
                    synchronized(connectionListeners) {
                        for(ConnectionListener<NodeDriver> cl : connectionListeners) {
                            cl.connectionLost(RemoteNodeDriver.this, e);
                        }
                    }
                } catch(ClassNotFoundException e) {
                    // A message class that cannot be loaded also ends the connection, but
                    // listeners are not notified.
                    logger.error("message class not found: ", e);
                    
                    //disconnect the node
                    connected = false;
                    error = true;
                }
            }
            
            
            //ensure the entire node shuts down
            synchronized(RemoteNodeDriver.this) {
                // Both worker threads run this shutdown under the driver's lock, so their close
                // and exit steps never overlap; the exit status is 0 even after an error.
                if(error)
                    logger.error("Node shutting down due to receive error via {}. See previous stack trace for details.", getClass());
                else
                    logger.debug("Node shutting down gracefully via {}", getClass());
                
                RemoteNodeDriver.this.close();
                
                getExecutionContext().exit(0);
            }
        }
    }
    
    /**
     * Sends queued messages in order using a blocking take, so unlike the client side it waits
     * with no time limit while the queue is empty.
     */
    private class OutgoingMessageThread extends Thread {
        
        private OutgoingMessageThread() {
            super("Outgoing Node-to-Driver Message Thread");
        }
        
        public void run() {
            
            boolean error = false;
            
            while(connected) {
                
                NodeToDriver message = null;
                
                try {
                    //take the next message to send, blocking until one is available
                    message = outgoingMessages.take();
                    
                    socket.send(message);
                    
                    // The node's returned-task count for a thread address goes up only after its
                    // TaskExecuted message has been written successfully.
                    if(message instanceof NodeToDriver.TaskExecuted)
                        node.incrementTasksReturned(((NodeToDriver.TaskExecuted)message).getTask().getThreadAddress());
                    
                } catch(NotSerializableException e) {
                    
                    //non-serializable data cannot be sent, so the node is brought down
                    logger.error("attempted to send non-serializable message contents to driver", e);
                    // A non-serializable message ends the connection here, which leads to node
                    // shutdown.
                    logger.error("Path to offending Variable:\n{}", Debug.showPathToFirstNonSerializableMember(message));
                    
                    //disconnect the node from the driver
                    connected = false;
                    error = true;
                } catch(Exception e) {
                    //all other errors bring down the NODE ONLY
                    StringBuilder s = new StringBuilder("exception occured while trying to send message to driver\n\n");
                    
                    // The diagnostic names the message type and, for a TaskExecuted message, the
                    // function's class, its string form, its result and the task's uncaught
                    // throwable.
                    s.append("message type: " + message.getClass() + "\n");
                    
                    if(message instanceof NodeToDriver.TaskExecuted) {
                        NodeToDriver.TaskExecuted exec = (NodeToDriver.TaskExecuted)message;
                        Task t = exec.getTask();
                        Function f = t.getFunction();
                        s.append("function type: " + f.getClass().getCanonicalName() + "\n");
                        s.append("function: " + f + "\n");
                        s.append("result: " + f.getResult() + "\n");
                        s.append("exception: " + t.getUncaughtThrowable());
                    }
                    logger.error(s.toString(), e);
                      
                    // Any other send failure also stops the loop and leads to shutdown.
                    connected = false;
                    error = true;
                }
            }
            
            //ensure the entire node shuts down
            synchronized(RemoteNodeDriver.this) {
                if(error)
                    logger.error("Node shutting down due to send error via {}. See previous stack trace for details.", getClass());
                else
                    logger.debug("Node shutting down gracefully via {}", getClass());
                
                //this shuts down the whole node (all threads), we lost connection
                RemoteNodeDriver.this.close();
                
                getExecutionContext().exit(0);
            }
        }
    }
    
    /**
     * Completion record shared between the thread waiting in barrier() and the executor thread
     * that handles the response; setComplete and waitForCompletion synchronize on this object.
     */
    private class RemoteBarrier {
        
        private boolean isComplete = false;
        /**
         * Stays false until a response arrives, so a timed-out or interrupted wait reads as a
         * failure.
         */
        private boolean wasSuccessful;
        private BarrierException barrier;
        private InterruptedException interrupted;
        
        private synchronized void setComplete(boolean successful, BarrierException b, InterruptedException i) {
            isComplete = true;
            wasSuccessful = successful;
            barrier = b;
            interrupted = i;
            // The flags are set under the same monitor the waiter uses, so a response that arrives
            // before the wait begins is caught by the isComplete check instead of being missed.
            notifyAll();
        }
        
        private synchronized boolean waitForCompletion(long timeout) {
        	
        	//wait until we get a message that barrier is complete
            if(isComplete) return wasSuccessful;
            
            try {
            	// A positive timeout waits at most that many milliseconds, and zero or a negative
            	// value waits for a response with no limit. For example, a timeout of 3000 with no
            	// response returns false after about three seconds.
            	if(timeout > 0) wait(timeout);
            	else wait();
            } catch(InterruptedException e) {
                // An interruption of the wait is printed and not rethrown, and the current result
                // is returned.
                e.printStackTrace();
            }
            return wasSuccessful;	
       }
        
       private InterruptedException getInterruptedException() {
    	   return interrupted;
       }
       
       private BarrierException getBarrierException() {
    	   return barrier;
       }
        
    }
    
    public ExecutionContext getExecutionContext() {
        return ExecutionContext.NODE;
    }
}
