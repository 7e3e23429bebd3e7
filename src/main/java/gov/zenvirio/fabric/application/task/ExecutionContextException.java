package gov.zenvirio.fabric.application.task;

/**
 * Exception which signifies that a node function has violated its execution context by attempting
 * to alter cluster state outside of the execution method.
 */
public class ExecutionContextException extends UnsupportedOperationException
{
  /**
   * An unchecked exception, so Function's accessors can throw it without declaring it. They throw
   * it when runtime resources or the driver are absent.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new exception with no message.
   */
  public ExecutionContextException()
  {
    super();
  }

  /**
   * Creates a new exception with a specified message.
   * 
   * @param message the message to display
   */
  public ExecutionContextException(String message)
  {
    super(message);
  }

  /**
   * Creates a new exception with a specified message and exception.
   * 
   * @param message the message to display
   * @param cause the causing exception
   */
  public ExecutionContextException(String message, Exception cause)
  {
    super(message, cause);
  }
}
