package gov.zenvirio.fabric.application.task;

import gov.zenvirio.fabric.system.ExecutionContext;

import java.net.InetAddress;

/**
 * Exception which indicates that a uncaught {@link Throwable} occurred on a Fabric node or cluster.
 */
public class DistributedExecutionException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new instance associated with a {@link InetAddress} and {@link ExecutionContext}
   * specifying where the {@link Throwable} occurred.
   * 
   * @param machine the machine which experienced the uncaught {@link Throwable}
   * @param context the context in which the tasks were running
   * @param cause the {@link Throwable} that caused this exception
   */
  public DistributedExecutionException(InetAddress machine, ExecutionContext context,
      Throwable cause)
  {
    super(createMessage(machine, context), cause);
  }

  private static String createMessage(InetAddress machine, ExecutionContext context)
  {
    // Produces text like "uncaught throwable occurred on <context> @ <host>". The machine must not
    // be null, and getHostName may do a reverse lookup.
    return new StringBuilder("uncaught throwable occurred on ").append(context).append(" @ ")
        .append(machine.getHostName()).toString();
  }
}
