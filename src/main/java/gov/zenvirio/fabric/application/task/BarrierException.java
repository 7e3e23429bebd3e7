package gov.zenvirio.fabric.application.task;

/**
 * Exception thrown when a barrier is cancelled because a thread required by it exited.
 */
public class BarrierException extends Exception
{
  /**
   * A fixed serial version keeps serialized instances compatible.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Create a new exception.
   * @param message  the exception message
   */
  public BarrierException(String message)
  {
    super(message);
  }
  
}
