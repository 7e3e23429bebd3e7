/*
 * Commands a client sends to the driver. Each concrete subclass holds its arguments and, when the
 * driver calls execute, passes them to one Driver method. Every nested constructor is private, so
 * callers build these messages only through the static factory methods. isSubmit and getTaskCount
 * return false and 0 here and only Submit overrides them, so a receiver can pick out job
 * submissions and their size without a type check. All of them extend Message and declare a
 * serialVersionUID, so they can be serialized.
 */
package gov.zenvirio.fabric.application.messages;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.driver.Driver;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.network.Message;

import java.io.IOException;

public abstract class ClientToDriver extends Message
{
    private static final long serialVersionUID = 1L;

    /**
     * Applies the command to the driver that received it; an IOException from the Driver call is
     * passed on to whoever invoked execute.
     */
    public abstract void execute(Driver driver) throws IOException;

    /**
     * Lets a receiver tell submissions apart without instanceof; Submit is the only subclass here
     * that returns true.
     */
    public boolean isSubmit() {
        return false;
    }

    /**
     * Number of tasks this message carries: zero for every message except Submit, which reports
     * its job's size.
     */
    public int getTaskCount() {
        return 0;
    }
    
    public static ClientToDriver cancelJob(int id)
    {
        return new CancelJob(id);
    }
    
    public static ClientToDriver cancelTask(int jobId, int taskId)
    {
        return new CancelTask(jobId, taskId);
    }
    
    public static ClientToDriver startupNotification(ClientID clientID)
    {
        return new ClientStartupMessage(clientID);
    }
    
    public static ClientToDriver submit(Job job)
    {
        return new Submit(job);
    }
    
    public static ClientToDriver sendMessageToNode(ThreadMessage message)
    {
        return new SendThreadMessageToNode(message);
    }
    
    
    
    
    public static class ClientStartupMessage extends ClientToDriver
    {
        private static final long serialVersionUID = 1L;
        
        private ClientID clientID;
        
        private ClientStartupMessage(ClientID clientID)
        {
            this.clientID = clientID;
        }

        public ClientID getClientID()
        {
            return clientID;
        }
        
        /**
         * Does nothing, so the client ID reaches the driver side only when it is read back through
         * getClientID.
         */
        @Override
        public void execute(Driver driver) throws IOException {}
    }
    
    public static class Submit extends ClientToDriver
    {
        private static final long serialVersionUID = 1L;
        private Job job;
        
        private Submit(Job job)
        {
            this.job = job;
        }
        
        public Job getJob()
        {
            return job;
        }
        
        @Override
        public void execute(Driver driver) throws IOException
        {
            // Hands the carried job to the driver's submit, with the second argument fixed to
            // false for every client submission.
            driver.submit(job, false);
        }
        
        @Override
        public boolean isSubmit() {
            return true;
        }
        
        @Override
        public int getTaskCount() {
            // Reports the job's own size, so a job holding 3 tasks makes this return 3.
            return job.size();
        }
        
        @Override
        public String toString()
        {
            // getClass().toString() begins with "class " and the full name, so the output looks
            // like "class ...ClientToDriver$Submit[" plus the job's toString and "]".
            StringBuilder sb = new StringBuilder(getClass().toString());
            sb.append("[" + job + "]");
            return sb.toString();
        }
    }
    
    /**
     * Wraps a thread message from the client; where it goes is decided entirely by the driver's
     * routeMessage.
     */
    private static class SendThreadMessageToNode extends ClientToDriver
    {
        private static final long serialVersionUID = 1L;
        private ThreadMessage message;
        
        private SendThreadMessageToNode(ThreadMessage message)
        {
            this.message = message;
        }

        @Override
        public void execute(Driver driver) throws IOException
        {
            driver.routeMessage(message);
        }
    }
    
    /**
     * Cancels a whole job by its ID; CancelTask below uses the two-argument cancel overload to
     * target a single task.
     */
    private static class CancelJob extends ClientToDriver
    {
        private static final long serialVersionUID = 1L;
        private final int id;
        
        private CancelJob(int id)
        {
            this.id = id;
        }

        @Override
        public void execute(Driver driver) throws IOException {
            driver.cancel(id);
        }
    }
    
    private static class CancelTask extends ClientToDriver
    {
        private static final long serialVersionUID = 1L;
        /**
         * The job ID and task ID are kept in that order and passed to driver.cancel in the same
         * order.
         */
        private final int jId;
        private final int tId;
        
        private CancelTask(int jobId, int taskId)
        {
            this.jId = jobId;
            this.tId = taskId;
        }

        @Override
        public void execute(Driver driver) throws IOException {
            driver.cancel(jId, tId);
        }
    }
}
