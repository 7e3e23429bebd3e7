package gov.zenvirio.fabric.network;

import gov.zenvirio.fabric.application.client.ClientID;

import java.io.IOException;

/**
 * RMI remote interface, so each method declares IOException, which covers RemoteException.
 */
public interface NetworkClassRepository extends java.rmi.Remote
 {
   /**
    * Returns the bytes of the named class for the given ClientID, or throws
    * ClassNotFoundException.
    */
   public byte[] findClassDefinition(String name,ClientID id) throws ClassNotFoundException,IOException;

   /**
    * Finds a resource with a given name.
    *
    * The name of a resource is a "/"-separated path name, not necessarily of
    * a real file. The name of Java .class resources must same as the name
    * of their classes. It must not refer to relative path names.
    *
    * May return null, a zero length array, or the resource bytes.
    */

   public byte[] findResource(String name,ClientID id) throws IOException;
 }
