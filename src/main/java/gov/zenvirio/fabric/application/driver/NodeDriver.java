package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.Executable;
import gov.zenvirio.fabric.application.MessageRouter;
import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.task.BarrierException;

import java.io.IOException;
import java.util.Collection;

/**
 * Interface definition for node driver implementations such as {@link LocalDriver}.
 *
 */
public interface NodeDriver extends Executable,MessageRouter,TaskExecutionListener
{
    /**
     * Waits at a barrier shared by the given participant threads.
     */
    boolean barrier(ThreadAddress thread, Collection<ThreadAddress> participants, long timeout) throws BarrierException, InterruptedException, IOException;
}
