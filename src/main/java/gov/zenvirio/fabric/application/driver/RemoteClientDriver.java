/*
 * Connects a local client to a remote driver over a message socket and runs three worker threads
 * around it. Calls such as submit, cancel and routeMessage only queue ClientToDriver messages, and
 * the outgoing thread writes them to the socket in queue order. The incoming thread reads
 * DriverToClient messages. It runs each one either on the client's cached thread pool or hands it
 * to a queue that the executed-tasks thread drains in order, and that thread also notifies task
 * execution listeners. All three loops share the volatile connected flag: the polling threads
 * notice a cleared flag within five seconds, while the incoming thread stops only once its
 * blocking receive returns or fails. The static create method resolves the host and port and
 * returns an instance that is already connected and running.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.JobCompletionListener;
import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.client.LocalClient;
import gov.zenvirio.fabric.application.client.SubscribedClient;
import gov.zenvirio.fabric.application.messages.ClientToDriver;
import gov.zenvirio.fabric.application.messages.DriverToClient;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.task.Job;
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
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RemoteClientDriver implements ClientDriver {
    
    private static final Logger logger = Loggers.getLogger(RemoteClientDriver.class);

    private LocalClient client;
    private MessageSocket<ClientToDriver, DriverToClient> socket;
    private LinkedList<ConnectionListener<RemoteClientDriver>> connectionListeners;
    /**
     * Any thread may add to this queue, but only the outgoing thread takes from it, so it is the
     * single writer to the socket.
     */
    private LinkedBlockingQueue<ClientToDriver> outgoingMessages;
    private LinkedList<TaskExecutionListener> listeners;
    
    /**
     * Messages the driver did not mark for asynchronous execution are held here and handled one at
     * a time, in arrival order, by the executed-tasks thread.
     */
    private LinkedBlockingQueue<DriverToClient> synchronousMessages;
    
    /**
     * Volatile so that a change made by one worker thread is seen by the loop conditions of the
     * other two.
     */
    private volatile boolean connected;
    
    public RemoteClientDriver(LocalClient c, MessageSocket<ClientToDriver, DriverToClient> s, ConnectionListener<RemoteClientDriver> listener) {
        //create container objects
        connectionListeners = new LinkedList<ConnectionListener<RemoteClientDriver>>();
        outgoingMessages = new LinkedBlockingQueue<ClientToDriver>();
        
        //queue the startup notification as the first message to the driver
        ClientToDriver ntd = ClientToDriver.startupNotification(c.getClientID());
        // The startup message is queued before any thread starts, so the outgoing thread sends it
        // before anything a caller queues later.
        outgoingMessages.add(ntd);
        
        client = c;
        socket = s;
        listeners = new LinkedList<TaskExecutionListener>();
        synchronousMessages = new LinkedBlockingQueue<DriverToClient>();
        
        //mark ourself as connected and add the provided listener
        connected = true;
        // The flag is set and the listener registered before the threads start, so every loop
        // enters its first iteration and even an immediate disconnection reaches this listener; a
        // null listener is ignored.
        addConnectionListener(listener);
        
        //start the threads
        new ExecutedTasksThread().start();
        new IncomingMessageThread().start();
        new OutgoingMessageThread().start();
    }
    
    /**
     * Listeners are notified in registration order when the incoming thread detects a
     * disconnection; a listener added twice is notified twice.
     */
    public void addConnectionListener(ConnectionListener<RemoteClientDriver> l) {
        if(l == null) return;
        synchronized(connectionListeners) {
            connectionListeners.addLast(l);
        }
    }
    
    /**
     * Uses the same lock held during notification, so removal waits until a notification pass
     * finishes, and only one occurrence is removed.
     */
    public void removeConnectionListener(ConnectionListener<RemoteClientDriver> l) {
        if(l == null) return;
        synchronized(connectionListeners) {
            connectionListeners.remove(l);
        }
    }
        
    /**
     * This method, the other cancel, routeMessage and submit all return as soon as the message is
     * queued; none reports delivery, and a message queued after the outgoing loop has stopped is
     * never sent.
     */
    public void cancel(int id) {
        outgoingMessages.add(ClientToDriver.cancelJob(id));
    }
    
    public void cancel(int j, int t) {
        outgoingMessages.add(ClientToDriver.cancelTask(j, t));
    }
    
    public void routeMessage(ThreadMessage message) {
        outgoingMessages.add(ClientToDriver.sendMessageToNode(message));
    }

    public void submit(Job job, boolean waitFor) throws IOException {
        outgoingMessages.add(ClientToDriver.submit(job));
    }

    /**
     * The executed-tasks thread calls listeners while holding this list's lock, so adding or
     * removing blocks until a notification pass ends.
     */
    public void addTaskExecutionListener(TaskExecutionListener t) {
        synchronized(listeners) {
            listeners.addLast(t);
        }
    }

    public void removeTaskExecutionListener(TaskExecutionListener t) {
        synchronized(listeners) {
            listeners.remove(t);
        }
    }
    
    @Override
    public void addJobCompletionListener(JobCompletionListener j) {
        //this not implemented
    }
    
    @Override
    public void removeJobCompletionListener(JobCompletionListener j) {
        //this not implemented
    }
    
    /**
     * Every exception from receiving, of any type, is treated as a disconnection.
     */
    private class IncomingMessageThread extends Thread {
        private IncomingMessageThread() {
            super("Incoming Driver Message Thread");
        }
        public void run() {            
            //as long as the driver is connected, read incoming messages
            while(connected) {
                // Asynchronous messages run concurrently on the pool with no ordering among them,
                // while the rest keep their arrival order through the synchronous queue.
                try {
                    //read an incoming message from the driver
                    final DriverToClient message = socket.receive();
                    
                    //execute the message
                    if(message.executeAsynchronously()) {
                        
                        //execute asynchronously on the cached thread pool;
                        client.getCachedThreadPool().execute(new Runnable() {
                            public void run() {
                                try {
                                    message.execute(client);
                                } catch(IOException e) {
                                    // A failure inside a pooled message is only logged and does
                                    // not affect the connection.
                                    logger.error("unexpected IOException", e);
                                }
                            }
                        });
                    } else {
                        //otherwise, add the message to the queue for synchronous execution
                        synchronousMessages.add(message);
                    }
                } catch(Exception e) {
                    //mark ourself as disconnected
                    connected = false;
                    
                    //log the disconnection
                    logger.info("{}: driver @ {} disconnected", client.getClass().getSimpleName(), 
                    		new InetSocketAddress(socket.getSocket().getInetAddress(), socket.getSocket().getPort())); 
                    
                    //notify listeners of the disconnection
                    synchronized(connectionListeners) {
                        // Listeners run on this thread while the list lock is held; afterwards the
                        // loop ends because connected is now false, and the driver is removed from
                        // the client.
                        for(ConnectionListener<RemoteClientDriver> cl : connectionListeners) {
                            cl.connectionLost(RemoteClientDriver.this, e);
                        }
                    }                    
                }                
            }
            
            //client cannot submit any more jobs
            client.setDriver(null);
        }
    }
    
    private class OutgoingMessageThread extends Thread {
        
        private OutgoingMessageThread() {
            super("Outgoing Client-to-Driver Message Thread");
        }
        
        public void run() {
            ClientToDriver message = null;
            
            while(connected) {
                // The timed poll lets the loop recheck connected at least every five seconds even
                // with an empty queue, so this thread ends after a disconnection found by the
                // incoming thread.
                try {
                    //get the next message to send, but return null after 5 seconds
                    message = outgoingMessages.poll(5000, TimeUnit.MILLISECONDS);
                    
                    //skip iteration when poll returns null
                    if(message == null)
                        continue;
                    
                    //send the message
                    socket.send(message);
                } catch(NotSerializableException e) {
                    //stay connected so that the client can send further messages
                    logger.error("attempted to send non-serializable message contents to driver", e);
                    // The message that failed serialization is dropped and the loop keeps running;
                    // the debug helper reports the path to the first member that could not be
                    // serialized.
                    logger.error("Path to offending Variable:\n{}", Debug.showPathToFirstNonSerializableMember(message));
                } catch(IOException e) {
                    // Any other IOException counts as a lost connection and ends this loop;
                    // connection listeners are not called from here.
                    connected = false;
                    logger.debug("connection to remote host lost", e);
                } catch(Exception e) {
                    // Other exceptions are logged, the message is dropped, and the loop continues.
                    logger.error("exception occured while trying to send message to client", e);
                }
            }
        }
    }
 
    /**
     * Drains the synchronous queue in order: TaskExecuted messages go to the task execution
     * listeners, and every other message runs against the client on this thread, so a slow message
     * delays the ones behind it.
     */
    private class ExecutedTasksThread extends Thread {
        private ExecutedTasksThread() {
            super("Executed Tasks Notification Thread");
        }
        public void run() {
            while(connected) {                
                try {
                    //wait up to 5 seconds for the next message
                    DriverToClient m = synchronousMessages.poll(5000, TimeUnit.MILLISECONDS);
                    
                    //if the wait timed out, just go back around for another 5 seconds
                    if(m == null)
                        continue;
                    
                    //if the message is a task return notification, notify listeners
                    if(m instanceof DriverToClient.TaskExecuted) {
                        synchronized(listeners) {
                            for(TaskExecutionListener l : listeners) {
                                // Each listener call is guarded separately, so a failing listener
                                // neither stops the others nor ends the thread.
                                try {
                                    l.taskExecuted(((DriverToClient.TaskExecuted)m).getTask());
                                } catch(Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                        
                      //otherwise, execute synchronous messages as they come in
                    } else { 
                        try {
                            m.execute(client);
                        } catch(IOException e) {
                            // An IOException from a synchronous message is printed and the loop
                            // moves on to the next message.
                            e.printStackTrace();
                        }
                    }
                } catch(InterruptedException e) {
                   // Interruption ends the thread at once without clearing connected.
                   logger.error("executed task thread interrupted", e);
                   return;
                }
            }
        }
    }
    
    public ExecutionContext getExecutionContext() {
        return ExecutionContext.CLIENT;
    }
    
    /**
     * Resolves the driver host from these sources in order: the fabric.server.host property, a
     * subscribed client's server address, the address in the client's server ID, then the local
     * host. The first one that resolves is used, and a resolution failure is logged before falling
     * through to the next source.
     */
    public static RemoteClientDriver create(LocalClient client, ConnectionListener<RemoteClientDriver> listener, 
    		ApplicationSettings settings) throws IOException {
    	
    	//get the host name to make the connection
    	InetAddress host = null;
    	
    	//check the properties first
    	String name = PropertySource.getDefault().getString("fabric.server.host", null);
        if(name != null) {
            try {
                host = InetAddress.getByName(name);
                logger.debug("got hostname from server properties");
            } catch (IOException e) {
                logger.error("could not create InetAddress for server host: {}", name, e);
            }
        }
        
        //check the subscribed client's server address next
        InetSocketAddress sAddr = null;
        if(host == null && client instanceof SubscribedClient && (sAddr = ((SubscribedClient)client).getServerAddress()) != null) {
            try {
                name = sAddr.getHostName();
                host = InetAddress.getByName(name);
                logger.debug("got hostname from ((SubscribedClient)client).getServerAddress()");
            } catch (IOException e) {
                logger.error("could not create InetAddress for server host: {}", name, e);
            }
        }
        
        //if not yet found, check the associated server
    	if(host == null && client.getServer() != null) {
	        try {
	        	name = client.getServer().getServerID().getAddress().getHostName();
	        	host = InetAddress.getByName(name);
	        	logger.debug("got hostname from client.getServer().getServerID()");
	        } catch (IOException e) {
	            logger.error("could not create InetAddress for server host: " + name, e);
	        }
    	}
    	//finally, check the local host
    	if(host == null) {
    		host = InetAddress.getLocalHost();
    		logger.debug("got hostname from InetAddress.getLocalHost(): {}", host);
    	}
    	//now get the port
    	int port = settings.getDriverApplicationPort();
        // Only a negative configured port falls back to 15360; any other value, including 0, is
        // used unchanged.
        if(port < 0) {
        	port = 15360;
        }

        /* Check for driver host/port properties. */
        PropertySource ps = PropertySource.getDefault();
        // When set, these two properties take precedence over the host and port chosen above.
        String hostStr = ps.getString("fabric.driver.host", null);
        String portStr = ps.getString("fabric.driver.port.application", null);
        
        /* The driver host/port properties override the values found above. */
        if(hostStr != null) {
            try {
                host = InetAddress.getByName(hostStr);
            } catch (UnknownHostException e) {
                // An unresolvable driver host is replaced by the local host, not by the host found
                // earlier.
                logger.error("Invalid host specified, using localhost.");
                host = InetAddress.getLocalHost();
            }
        }
        if(portStr != null) {
            try {
                port = Integer.parseInt(portStr);
                // Only 1024 to 65535 is accepted. For example, "80" parses but is below 1024, so
                // the thrown NumberFormatException resets the port to 15360, exactly as a
                // non-numeric string would.
                if (port < 1024 || port > 65535)
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                port = 15360;
                logger.error("Invalid driver port specified, using default: {}", port);
            }
        }
        
      //create the message socket
        logger.debug("creating socket connection to {}:{} ...", host, port);
        Socket s = new Socket();
        // These preferences rank bandwidth highest, latency next and connection time lowest.
        s.setPerformancePreferences(0, 1, 2);
        // The connect call has no timeout argument, so it blocks until it connects or fails, and a
        // failure reaches the caller as an IOException.
        s.connect(new InetSocketAddress(host, port));
        MessageSocket<ClientToDriver, DriverToClient> socket = new MessageSocket<ClientToDriver, DriverToClient>(s, 
        		settings.getApplicationSocketBufferSize(), false);
        
        //create a new remote driver
        logger.debug("creating new RemoteDriver ...");
        // The constructor queues the startup notification and starts the three worker threads, so
        // the returned driver is already running.
        RemoteClientDriver rd = new RemoteClientDriver(client, socket, listener);
        
        logger.debug("complete. ");
        return rd;
    }
}
