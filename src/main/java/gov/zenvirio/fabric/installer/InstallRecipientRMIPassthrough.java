package gov.zenvirio.fabric.installer;

import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;

/**
 * Wraps a normal, non-Remote, InstallRecipient within a RMI friendly, Remote wrapper.  This will
 * export upon creation and unexport upon close, and any calls that are received will be forwarded
 * to the wrapped InstallRecipient.
 */
public class InstallRecipientRMIPassthrough extends UnicastRemoteObject implements InstallRecipient, Serializable {
	
	/**
	 * Unique serialization identifier
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The local object to which requests will be forwarded.
	 */
	private transient InstallRecipient passthrough;
	
	/**
	 * Constructs a new InstallRecipientRMIPassthrough, that will forward any remote calls to the
	 * provided local recipient object.
	 * 
	 * @param recipient The local recipient to which remote calls will be forwarded.
	 * @throws IOException If exporting this object failed.
	 */
	public InstallRecipientRMIPassthrough(InstallRecipient recipient) throws IOException {
		// Port 0 lets the system choose the export port. Remote calls use the Fabric socket
		// factories.
		super(0, FabricRMIClientSocketFactory.forClientsOrHosts(), FabricRMIServerSocketFactory.forRemoteComponents());
		// The wrapped recipient is transient, so it is never serialized with this object.
		this.passthrough = recipient;
	}

	@Override
	public void close() throws IOException {
		try {
			passthrough.close();
		} finally {
			// The object is unexported in finally, so it stops taking remote calls even if the
			// wrapped close fails. The true flag unexports even while calls are in progress.
			UnicastRemoteObject.unexportObject(this, true);
		}
	}

	@Override
	public void configureNewServer(int port) throws IOException {
		passthrough.configureNewServer(port);
	}

	@Override
	public void nextCopyStarted(String file) throws IOException {
		passthrough.nextCopyStarted(file);
	}

	@Override
	public void setCopySteps(int steps) throws IOException {
		passthrough.setCopySteps(steps);
	}

	@Override
	public boolean writeFileData(String relativePath, byte[] data, boolean close) throws IOException {
		return(passthrough.writeFileData(relativePath, data, close));
	}

	
}
