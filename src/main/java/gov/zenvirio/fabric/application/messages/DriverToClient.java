/*
 * Messages the driver sends to a client, each applying itself to the Client through execute.
 * Static factory methods build them, and only TaskExecuted also has a public constructor. Each
 * subclass here catches the IOException from its Client call and prints the stack trace, so the
 * IOException declared on execute does not leave these implementations. executeAsynchronously is
 * true except in TaskExecuted, and isTaskExecuted lets a receiver pick out task results without a
 * type check.
 */
package gov.zenvirio.fabric.application.messages;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.client.Client;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.network.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;

public abstract class DriverToClient extends Message
{
    private static final long serialVersionUID = 1L;
    
    public abstract void execute(Client client) throws IOException;
    
    /**
     * A receiver reads this to decide how to run execute; TaskExecuted is the only subclass here
     * that answers false.
     */
    public boolean executeAsynchronously()
    {
        return true;
    }
    
    /**
     * True only for TaskExecuted, so task results can be recognised without instanceof.
     */
    public boolean isTaskExecuted()
    {
        return false;
    }
    
    //Static Factory Methods
    
    public static DriverToClient threadAddressTableUpdated(HashMap<ThreadAddress, InetSocketAddress[]> addressTable)
    {
        return new ThreadAddressTableUpdated(addressTable);
    }
    
    public static DriverToClient taskExecuted(Task task)
    {
        return new TaskExecuted(task);
    }
    
    public static DriverToClient connectionRefused()
    {
        return new ConnectionRefused();
    }
    
    public static DriverToClient threadMessageReceived(ThreadMessage message)
    {
        return new ThreadMessageReceived(message);
    }

    
    
    
    
    //concrete messages
    public static class TaskExecuted extends DriverToClient
    {
        private static final long serialVersionUID = 1L;
        
        private Task task;
        
        /**
         * Unlike the other messages here this constructor is public, so a TaskExecuted can be
         * built directly as well as through taskExecuted.
         */
        public TaskExecuted(Task task)
        {
            this.task = task;
        }
        
        public Task getTask()
        {
            return task;
        }
        
        @Override
        public boolean isTaskExecuted() {
            return true;
        }
        
        @Override
        public void execute(Client client) throws IOException {
            try {
                // Links the task's function back to its task before the client sees it, so the
                // client gets a function that knows its parent task.
                task.getFunction().setParentTask(task);
                client.taskExecuted(task);
            } catch (IOException e) {
                // The IOException is printed and swallowed, so execute returns normally even when
                // the client call fails.
                e.printStackTrace();
            }
        }

        @Override
        public boolean executeAsynchronously() {
            return false;
        }
    }
    
    private static class ThreadAddressTableUpdated extends DriverToClient
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * Maps each thread address to an array of socket addresses; the map is passed to the
         * client without being copied.
         */
        private HashMap<ThreadAddress, InetSocketAddress[]> addressTable;
        
        private ThreadAddressTableUpdated(HashMap<ThreadAddress, InetSocketAddress[]> addressTable)
        {
            this.addressTable = addressTable;
        }

        @Override
        public void execute(Client client) throws IOException {
            try {
                client.threadAddressTableUpdated(addressTable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Carries no data; its only effect is calling connectionRefused on the client.
     */
    private static class ConnectionRefused extends DriverToClient
    {
        private static final long serialVersionUID = 1L;
        
        @Override
        public void execute(Client client) throws IOException {
            try {
                client.connectionRefused();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private static class ThreadMessageReceived extends DriverToClient
    {
        private static final long serialVersionUID = 1L;
        
        private ThreadMessage message;
        
        private ThreadMessageReceived(ThreadMessage message)
        {
            this.message = message;
        }

        @Override
        public void execute(Client client) {
            try {
                client.threadMessageReceived(message);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
