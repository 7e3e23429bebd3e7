/*
 * Remote interface through which a node registers its stub, pid and port and receives a ClientID
 * back, then reports lifelines under its NodeID. It also extends NetworkClassRepository.
 */
package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.network.NetworkClassRepository;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NodeManagerStub extends Remote, NetworkClassRepository
{
    public ClientID register(ManagedNodeStub stub, int pid, int port) throws RemoteException;
    public void hostLifeline(NodeID fam) throws RemoteException;
}
