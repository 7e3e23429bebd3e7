package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.application.FabricComponentID;

import java.io.IOException;
import java.rmi.Remote;
import java.util.Properties;

public interface RemoteVirtualMachine extends Remote
{
    /**
     * RemoteException extends IOException, so network failures arrive through this throws clause.
     */
    public Properties getSystemProperties(FabricComponentID metadata) throws IOException;

    /**
     * Gets the version (as a double) of the JVM for this virtual machine.
     * 
     * @return The JVM version.
     * @throws IOException If the VM has failed or cannot be contacted.
     */
    public double getJavaVersion() throws IOException;
}
