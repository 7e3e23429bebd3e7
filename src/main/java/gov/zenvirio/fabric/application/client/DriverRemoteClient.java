/*
 * Connects the driver to one remote agent over a message socket. The constructor registers the
 * client with the PublishedDriver and starts two threads. The incoming thread reads ClientToDriver
 * messages and hands each one to the driver's cached thread pool to run against the driver. The
 * outgoing thread drains a blocking queue of DriverToClient messages, filled by the listener
 * callbacks, and writes them to the socket. Both loops run while the socket is open, and a failed
 * receive closes the socket and interrupts the outgoing thread so both stop.
 */
package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.driver.PublishedDriver;
import gov.zenvirio.fabric.application.messages.ClientToDriver;
import gov.zenvirio.fabric.application.messages.DriverToClient;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.network.Message;
import gov.zenvirio.fabric.network.MessageSocket;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.Memory;
import gov.zenvirio.fabric.util.Debug;

import java.io.IOException;
import java.io.NotSerializableException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The {@link DriverRemoteClient} receives tasks from a remote agent and 
 * accepts them.
 *
 */
public class DriverRemoteClient implements DriverClient
{
	//
	//	Members
	//
	private final static Logger logger = Loggers.getLogger(DriverRemoteClient.class);
	/**
	 * Typed view over the raw socket passed in, shared by both threads; its closed state is the
	 * loop condition for each of them.
	 */
	private MessageSocket<DriverToClient, ClientToDriver> socket;
	private PublishedDriver parent;
	private ClientID clientID;
	/**
	 * Unbounded queue, so the callbacks add without blocking the driver threads that call them;
	 * only the outgoing thread takes from it.
	 */
	private LinkedBlockingQueue<DriverToClient> outgoingMessageQueue;
	/**
	 * Volatile so readers see current values; each counter is written by only one of the two
	 * threads after construction.
	 */
	private volatile int tasksReturned;
	private volatile long jobBytesReceived, jobBytesReturned;
	/**
	 * Kept so the incoming thread can interrupt it, waking it from a blocking take() once the
	 * socket has been closed.
	 */
	private Thread outgoingThread;
	
	//
	//	Constructor / initialization
	//
	public DriverRemoteClient(ClientID id, PublishedDriver p, MessageSocket<Message, Message> ms) throws IOException
	{
		this.clientID = id;
		this.socket = new MessageSocket<DriverToClient, ClientToDriver>(ms);
		this.tasksReturned = 0;
		this.jobBytesReceived = 0;
		this.jobBytesReturned = 0;
		this.outgoingMessageQueue = new LinkedBlockingQueue<DriverToClient>();
		this.parent = p;
		// Registration happens before either thread starts, so the driver knows this client before
		// any of its messages can be executed.
		this.parent.addClient(this);
		this.outgoingThread = new OutgoingMessageThread();
		this.outgoingThread.start();
		// The incoming thread is a static nested class, so it gets this client explicitly and is
		// not stored.
		new IncomingMessageThread(this).start();
		DriverRemoteClient.logger.debug("connected to remote client @ {}", this.clientID);
	}
	
	public long getJobBytesReceived()
	{
		return this.jobBytesReceived;
	}
	
	public long getJobBytesSent()
	{
		return this.jobBytesReturned;
	}

	/* (non-Javadoc)
	 * @see gov.zenvirio.fabric.application.client.DriverClient#connectionRefused()
	 */
	@Override
	public void connectionRefused()
	{
		// Queued rather than sent directly, so the caller returns at once and all socket writes
		// stay on the outgoing thread.
		this.outgoingMessageQueue.add(DriverToClient.connectionRefused());
	}

	/* (non-Javadoc)
	 * @see gov.zenvirio.fabric.application.client.DriverClient#getClientID()
	 */
	@Override
	public ClientID getClientID()
	{
		return this.clientID;
	}

	/* (non-Javadoc)
	 * @see gov.zenvirio.fabric.application.EnvironmentComponent#getExecutionContext()
	 */
	@Override
	public ExecutionContext getExecutionContext()
	{
		return ExecutionContext.DRIVER;
	}

	/* (non-Javadoc)
	 * @see gov.zenvirio.fabric.application.client.DriverClient#getTasksReturned()
	 */
	@Override
	public int getTasksReturned()
	{
		return this.tasksReturned;
	}
	
	/* (non-Javadoc)
	 * @see gov.zenvirio.fabric.application.TaskExecutionListener#taskExecuted(gov.zenvirio.fabric.application.task.Task)
	 */
	@Override
	public void taskExecuted(Task t)
	{
		// Once the outgoing thread sends this message, it counts toward tasksReturned and
		// jobBytesReturned.
		this.outgoingMessageQueue.add(DriverToClient.taskExecuted(t));
	}
	
	/* (non-Javadoc)
	 * @see gov.zenvirio.fabric.application.AddressTableChangeListener#threadAddressTableUpdated(java.util.HashMap)
	 */
	@Override
	public void threadAddressTableUpdated(HashMap<ThreadAddress, InetSocketAddress[]> t)
	{
		this.outgoingMessageQueue.add(DriverToClient.threadAddressTableUpdated(t));
	}
	
	/* (non-Javadoc)
	 * @see gov.zenvirio.fabric.application.client.DriverClient#threadMessageReceived(gov.zenvirio.fabric.application.messages.ThreadMessage)
	 */
	@Override
	public void threadMessageReceived(ThreadMessage msg)
	{
		this.outgoingMessageQueue.add(DriverToClient.threadMessageReceived(msg));
	}
	
	//
	//	Inner Classes
	//
	private static class IncomingMessageThread extends Thread
	{
		private DriverRemoteClient client;
		private final static Logger logger = Loggers.getLogger(IncomingMessageThread.class);
		
		private IncomingMessageThread(DriverRemoteClient c)
		{
			super("Incoming Client Message Thread");
			this.client = c;
		}
		
		public void run()
		{
			
			// Ends when the socket is closed, which this thread does itself on a receive
			// IOException.
			while(this.client.socket.getSocket().isClosed() == false)
			{
				try
				{
					// if we are instrumented, then get the count of bytes read so far...
					long br = this.client.socket.getBytesRead();
					
					// receive the message
					ClientToDriver msg = this.client.socket.receive();
					
					// process it in a cached thread pool
					this.client.parent.getCachedThreadPool().submit(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								msg.execute(client.parent);
							}
							catch (IOException e)
							{
								logger.error("unexpected IOException", e);
							}
						}
					});
					
					// if we are instrumented, subtract bytes read so far from the count to get the size of the message...
					boolean instrumented = br > -1;
					if (instrumented && msg.isSubmit())
					{
						// Size of the message just read, by difference: if the count was 1000
						// before receive and is 5096 after, the job was 4096 bytes.
						long bytesRead = this.client.socket.getBytesRead() - br;
						
						// increment the byte counter as well...
						logger.debug("received new job, size: "+Memory.showMem(bytesRead));
						this.client.jobBytesReceived += bytesRead;
					}
				}
				catch(ClassNotFoundException e)
				{
					logger.error("class not found", e);
				}
				catch (IOException e)
				{
					logger.error("exception occurred during receive", e);
					// On a receive failure the client is deregistered and the socket is closed,
					// which also stops the outgoing loop.
					this.client.parent.removeClient(this.client);
					try
					{
						this.client.socket.getSocket().close();
					}
					catch (IOException ce)
					{
						logger.error("exception occurred while closing socket", ce);
					}
					// Wakes the outgoing thread if it is blocked in take(); its loop then sees the
					// closed socket and exits.
					this.client.outgoingThread.interrupt();
					break;
				}
				catch(Exception e)
				{
					// Any other failure also deregisters the client and ends this loop.
					logger.error("unexpected exception occured", e);
					this.client.parent.removeClient(this.client);
					break;
				}
			}
			
			// Reached on every exit from the loop, so the driver stops sending task results and
			// address updates to this client.
			this.client.parent.removeTaskExecutionListener(this.client);
			this.client.parent.removeAddressTableChangeListener(this.client);
		}
	}
	
	private class OutgoingMessageThread extends Thread
	{
		private OutgoingMessageThread()
		{
			super("Outgoing Client Message Thread");
		}
		
		public void run()
		{
			while(DriverRemoteClient.this.socket.getSocket().isClosed() == false)
			{
				DriverToClient message = null; 
				
				try
				{
					// if we are a instrumented, then get the count of bytes written so far...
					long bytesWritten = DriverRemoteClient.this.socket.getBytesWritten();
					boolean instrumented = bytesWritten > -1;
					
					// take the message and send it
					message = DriverRemoteClient.this.outgoingMessageQueue.take();
					DriverRemoteClient.this.socket.send(message);
					
					// if it is a completed task, then increment the count of tasks returned...
					if (message.isTaskExecuted())
					{
						// Counted only after send returns, so a message that failed to send is not
						// counted.
						DriverRemoteClient.this.tasksReturned++;
						
						// try to subtract bytes written from the current count to determine size of sent object
						if (instrumented)
						{
							// Same difference method as on receive: a count of 200 before send and
							// 1224 after records 1024 returned job bytes.
							bytesWritten = DriverRemoteClient.this.socket.getBytesWritten() - bytesWritten;
							DriverRemoteClient.this.jobBytesReturned += bytesWritten;
						}
					}
				}
				catch(NotSerializableException e)
				{
					// The failed message is logged and dropped, and the loop moves on to the next
					// queued message.
					DriverRemoteClient.logger.error("attempted to send non-serializable message contents to client", e);
					
					// print path to non-serializable member
					DriverRemoteClient.logger.error("Path to offending Variable:\n{}", Debug.showPathToFirstNonSerializableMember(message));
				}
				catch(Exception e)
				{
					DriverRemoteClient.logger.error("exception occured while trying to send message to client", e);
				}
			}
		}
	}
}
