package gov.zenvirio.fabric.installer;

import java.io.IOException;

/**
 * The InstallProvider is the abstract definition for any install type that wishes to be supported
 * by this installer.  The InstallProvider is the "source" of the installation, while the
 * InstallRecipient is responsible for performing the tasks necessary to finish the installation
 * based on the data that is provided.
 */
public interface InstallProvider extends java.rmi.Remote {
	
	/**
	 * Moves the pre-defined data set to the recipient.  This will use whatever implementation
	 * methodology the install provider uses to read its data and take appropriate steps to write
	 * that data to the recipient.
	 * 
	 * @param receiver The installation target where the data is to be written.
	 * @throws IOException If an issue occurs while reading or writing data.
	 */
	public void installTo(InstallRecipient receiver) throws IOException;
	
	/**
	 * Obtains a description of this data source to be displayed during installation (for
	 * example, detailing that an installation is copying the installation files from a local
	 * folder).  This string is displayed to the user as is.
	 * 
	 * @return A concise, readable summary of how the installation data is transferred.
	 * @throws IOException if an issue occurs with data movement.
	 */
	public String getTransferTypeDescription() throws IOException;
	
}
