/*
 * An IOException carrying an object whose type was not expected and the address it came from, both
 * returned by its getters.
 */
package gov.zenvirio.fabric.network;

import java.io.IOException;
import java.net.SocketAddress;

public class UnexpectedMessageTypeException extends IOException
 {
   private static final long serialVersionUID = 1L;
   private Object receivedObject;
   private SocketAddress receivedFrom;

   public UnexpectedMessageTypeException(Object o, SocketAddress i)
    {
      super("message type received: "+o.getClass().getCanonicalName());
      receivedObject=o;
      receivedFrom=i;
    }


   public SocketAddress getSender()
    { return receivedFrom; }

   public Object getReceivedMessage()
    { return receivedObject; }


 }
