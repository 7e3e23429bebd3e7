package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.application.AddressTableChangeListener;
import gov.zenvirio.fabric.application.Executable;
import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.messages.ThreadMessage;

import java.io.IOException;

/**
 * A client is {@link gov.zenvirio.fabric.application.EnvironmentComponent} that can
 * submit tasks to the {@link gov.zenvirio.fabric.application.driver.Driver}.
 * 
 * <p>In Fabric, the Driver is the master executable component in the runtime environment. It is responsible for
 * managing a {@link gov.zenvirio.fabric.application.task.TaskQueue} as well as {@link gov.zenvirio.fabric.application.executor.Executor}'s.
 * The Driver receives {@link Task}'s from a {@link DriverClient} and puts them into the queue. Executors request {@link Task}'s
 * from the {@link gov.zenvirio.fabric.application.task.TaskQueue} to be executed. Once the {@link Task} has been executed
 * by an {@link gov.zenvirio.fabric.application.executor.Executor}, the {@link Task} is either returned back to the
 * {@link DriverClient}, or if there is no {@link DriverClient} related to it, to the appropriate {@link gov.zenvirio.pda.concurrency.future.Future}.
 * 
 * <p>A {@link gov.zenvirio.pda.concurrency.context.ConcurrencyContext} acts as a convenience mechanism for implementing an abstract
 * adapter between the Client and the Fabric Environment (Driver, etc.). Although it is possible to utilize the {@link DriverClient} or
 * {@link gov.zenvirio.fabric.application.executor.Executor} for a {@link gov.zenvirio.fabric.application.driver.Driver} directly, 
 * it is generally better practice to utilize the {@link gov.zenvirio.pda.concurrency.context.ConcurrencyContext} methods.
 *
 */
public interface DriverClient extends AddressTableChangeListener, Executable, TaskExecutionListener
{	
	/**
	 * Gets the {@link ClientID} used to identify this client in the {@link gov.zenvirio.fabric.application.driver.Driver}
	 * @return the clientID
	 */
	public ClientID getClientID() throws IOException;
	
	/**
	 * Gets the number of tasks this {@link DriverClient} has returned to itself.
	 * @return the number of completed tasks sent to this {@link DriverClient}
	 * @throws IOException in the case that this {@link DriverClient} has been shutdown
	 */
	public int getTasksReturned() throws IOException;
	
	/**
	 * Processes a {@link ThreadMessage} intended for the {@link gov.zenvirio.fabric.application.executor.Executor} associated
	 * with this {@link DriverClient}.
	 * @param msg the received thread message
	 * @throws IOException if the {@link DriverClient} has already been shutdown
	 */
	public void threadMessageReceived(ThreadMessage msg) throws IOException;
	
	/**
	 * Called by {@link gov.zenvirio.fabric.application.driver.Driver} to indicate that this {@link DriverClient} was in fact refused connection
	 * to that block of code. It is not always possible to determine whether the driver is refusing the connection
	 * or if a connection failure occured. This method gives a mechanism to test for this. 
	 * 
	 * @throws IOException if the client has been shutdown
	 */
	public void connectionRefused() throws IOException;
}
