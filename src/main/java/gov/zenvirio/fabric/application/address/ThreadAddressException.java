package gov.zenvirio.fabric.application.address;

import java.io.IOException;

/**
 * Signaled when an address was attempted to be used, but was determined to be
 * an invalid address (an address that has not been allocated or is otherwise removed.)
 */
public class ThreadAddressException
  extends IOException
{
  private static final long serialVersionUID = 1L;
  
  private ThreadAddress invalidAddress;
  
  public ThreadAddressException(String msg, ThreadAddress a)
  {
    // The address's toString is appended, for example "...: Thread(2,5)". A null address appends
    // "null".
    super(msg + ": " + a);
    this.invalidAddress = a;
  }
  
  /**
   * Returns the address that was considered invalid.
   */
  public ThreadAddress getInvalidThreadAddress()
  {
    return this.invalidAddress;
  }
}
