package gov.zenvirio.fabric.application.node;

import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.driver.LocalDriver;
import gov.zenvirio.fabric.application.messages.DriverToNode;
import gov.zenvirio.fabric.application.messages.NodeToDriver;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.Message;
import gov.zenvirio.fabric.network.MessageSocket;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.util.Debug;

import java.io.IOException;
import java.io.NotSerializableException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Represents and sends messages to connected compute nodes.
 *
 */
public class DriverRemoteNode implements Node {

	private static final Logger logger = Loggers.getLogger(DriverRemoteNode.class);
	
	private ExecutionContext context = ExecutionContext.DRIVER;
	private LinkedBlockingQueue<DriverToNode> toSend;
	private MessageSocket<DriverToNode, NodeToDriver> socket;
	private LocalDriver parent;
	private NodeID nodeAddress;
	private InetSocketAddress[] n2nAddress;
	private String applicationName;
	private int threadCount, id;
	private boolean dedicated;
	private Thread outgoingThread;
	
	
	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * @param nodeID - the NodeID assigned to this node         
	 * @param parentDriver - The LocalDriver object that created this node
	 * @param messageSocket - the MessageSocket the node is connected with
	 * @param threads - the number of threads the node is requesting
	 * @param nodeIndex - the ID assigned to the node
	 * @param appName - the name of the Application on the remote node
	 * @param isDedicated - whether the node is dedicated
	 * @param n2nAddresses - the network addresses bound for node-to-node communications
	 * @throws IOException
	 */
	public DriverRemoteNode(NodeID nodeID, LocalDriver parentDriver,
			MessageSocket<? extends Message, ? extends Message> messageSocket, int threads,
			int nodeIndex, String appName, boolean isDedicated, InetSocketAddress[] n2nAddresses)
		throws IOException {

		// lets get the n2n comm-port if its available
		int n2nCommPort = -1;
		// Only the first address's port is checked; with no addresses the port stays -1 and fails
		// the range test below.
		if(n2nAddresses != null && n2nAddresses.length > 0) {
			n2nCommPort = n2nAddresses[0].getPort();
		}

		// set stuff
		dedicated = isDedicated;
		id = nodeIndex;
		applicationName = appName;
		// Rewraps the caller's socket with the driver-side message types: DriverToNode out,
		// NodeToDriver in.
		socket = new MessageSocket<DriverToNode, NodeToDriver>(messageSocket);
		parent = parentDriver;
		nodeAddress = nodeID;
		threadCount = threads;
		toSend = new LinkedBlockingQueue<DriverToNode>();
		
		// only set the address if the port is valid
		if(n2nCommPort >= 1024 && n2nCommPort <= 65535) {
			this.n2nAddress = n2nAddresses;
		} else {
			// A missing, empty or out-of-range first port leaves this null, so
			// getNodeToNodeAddresses() returns null for this node.
			this.n2nAddress = null;
		}
		
		logger.debug("Node connected: {}", nodeAddress);
	}

	
	public String getApplicationName() {
		return applicationName;
	}
	

	public int getID() {
		return id;
	}
	

	public void start() {
		// outgoingThread must be assigned before the incoming thread starts, because the incoming
		// thread interrupts it when it exits.
		outgoingThread = new OutgoingMessageThread();
		outgoingThread.start();
		new IncomingMessageThread().start();
	}
	
	
	@Override
	public void addTaskExecutionListener(TaskExecutionListener t) {}

	
	@Override
	public boolean equals(Object o) {
		// Equality and hashCode both rest on nodeAddress alone, so two instances for the same
		// NodeID are interchangeable in sets and maps.
		return (o instanceof DriverRemoteNode) ? ((DriverRemoteNode)o).nodeAddress.equals(nodeAddress) : false;
	}
	
	
	@Override
	public ExecutionContext getExecutionContext() {
		return context;
	}
	
	
	@Override
	public NodeID getFabricComponentID() {
		return nodeAddress;
	}
	
	
	@Override
	public InetSocketAddress[] getNodeToNodeAddresses() {
		return n2nAddress;
	}


	@Override
	public int getThreadCount() {
		return threadCount;
	}
	
	
	@Override
	public int hashCode() {
		return nodeAddress.hashCode();
	}


	@Override
	public void incrementTasksReturned(ThreadAddress a) {}

	
	@Override
	public void initializeThreads(List<ThreadAddress> addresses) throws IOException {
		threadCount = addresses.size();
		// This is sent right away on the caller's thread, not through toSend, so it is not ordered
		// behind messages already queued.
		socket.send(DriverToNode.initializeNodes(addresses));
	}

	
	@Override
	public boolean isDedicated() {
		return dedicated;
	}

	
	@Override
	public boolean isLocal() {
		return false;
	}
	
	
	@Override
	public boolean queueTask(Task t) throws IOException {
		// toSend is unbounded, so this returns true. Send failures happen later on the outgoing
		// thread and never reach the caller.
		return toSend.add(DriverToNode.queueTask(t));
	}


	@Override
	public void removeTaskExecutionListener(TaskExecutionListener t) {}


	@Override
	public void threadAddressTableUpdated(HashMap<ThreadAddress, InetSocketAddress[]> t) {
		toSend.add(DriverToNode.addressTableChanged(t));
	}
	
	
	@Override
	public void threadMessageReceived(ThreadMessage message) {
		toSend.add(DriverToNode.clientMessageReceived(message));
	}
	
	
	private class IncomingMessageThread extends Thread {
		
		private IncomingMessageThread() {
			super("Incoming Node-to-Driver Message Thread");
		}
		
		public void run() {
			while(socket.getSocket().isConnected()) {
				try {
					
					// this loop does not execute the Message on this thread; it hands
					// execution off to the driver's thread pool
					
					// responses are not sent from here either; they are queued by whoever
					// executes the message
					
					NodeToDriver message = socket.receive();
					
					if(message != null) {
						// Replies produced while executing the message are queued here, so they go
						// out through the single outgoing thread.
						message.setResponseQueue(toSend);
						parent.getCachedThreadPool().submit(new Runnable() {
							public void run() {
								try {
									message.execute(parent);
								} catch(IOException e) {
									logger.error("unexpected IOException occurred on " + nodeAddress, e);
								}
							}
						});
					} else {
						// A null receive ends the loop and runs the same cleanup as an exception.
						break;
					}
					
				} catch(Exception e) {
					logger.error("exception occured on " + nodeAddress, e);
					break;
				}
			}
			
			// Both threads run this cleanup on exit, so removeNode() and close() can each be
			// called twice for one node.
			parent.removeNode(DriverRemoteNode.this);
			socket.close();
			// Wakes the outgoing thread if it is blocked in take(). The interrupt lands in its
			// generic catch, which ends its loop.
			outgoingThread.interrupt();
		}
	}
	
	
	private class OutgoingMessageThread extends Thread {
		
		private OutgoingMessageThread() {
			super("Outgoing Driver-to-Node Message Thread");
		}
		
		public void run() {
			while(socket.getSocket().isConnected()) {
				DriverToNode message = null;
				try {
					// Blocks until something is queued. Messages are sent one at a time in queue
					// order.
					message = toSend.take();
					socket.send(message);
				} catch(NotSerializableException e) {
					logger.error("attempted to send non-serializable message contents to node @ {}", nodeAddress, e);
					logger.error("Path to offending Variable:\n{}", Debug.showPathToFirstNonSerializableMember(message));
					break;
				} catch(Exception e) {
					logger.debug("exception occured while trying to send message to node @ {}", nodeAddress, e);
					break;
				}
			}
			
			parent.removeNode(DriverRemoteNode.this);
			socket.close();
		}
	}
}
