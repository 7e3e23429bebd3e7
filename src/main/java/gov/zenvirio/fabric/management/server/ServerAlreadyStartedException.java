/*
 * Unchecked exception carrying another exception as its cause, with no message of its own.
 */
package gov.zenvirio.fabric.management.server;

public class ServerAlreadyStartedException extends RuntimeException
{
   private static final long serialVersionUID = 1L;

   public ServerAlreadyStartedException(Exception cause)
   {
      super(cause);
   }
}
