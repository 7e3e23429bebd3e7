/*
 * Remote interface through which a driver registers its stub, IP address and port, and reports a
 * lifeline under its driver ID. It also extends NetworkClassRepository.
 */
package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.network.NetworkClassRepository;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DriverManagerStub extends Remote, NetworkClassRepository
{
    public void register(ManagedDriverStub stub, String ipAddress, int port) throws RemoteException;
    public void serverLifeline(String driverID) throws RemoteException;
}
