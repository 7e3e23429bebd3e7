package gov.zenvirio.gmp.util.exceptions;

/**
 * The checked exception of the GMP base objects.
 */
public class GMPException extends Exception
{
  private static final long serialVersionUID = 1L;
}
