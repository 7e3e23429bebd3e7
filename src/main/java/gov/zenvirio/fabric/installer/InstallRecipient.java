package gov.zenvirio.fabric.installer;

import java.io.IOException;
import java.rmi.Remote;

/**
 * Abstract specification for an installation target.  An installation target is expected to
 * provide a folder/file/directory structure to which installation files may be written.
 */
public interface InstallRecipient extends Remote {
	
	/**
	 * Allows the installation to finish, perform any necessary clean-up tasks, and finalize the
	 * installation.
	 * 
	 * @throws IOException If there was any issue in finalizing the installation.
	 */
	public void close() throws IOException;
	
	/**
	 * Performs the tasks necessary to initialize a new server installation, including
	 * initializing the server configuration in the {@code fabric.properties} file.
	 * 
	 * @param port The port that should be used to create the new server.
	 * @throws IOException If an issue occurred while generating the configuration information.
	 */
	public void configureNewServer(int port) throws IOException;
	
	/**
	 * Allows the pre-determined number of installation steps to be provided up-front.  This may
	 * or may not be called by individual InstallProvider implementations, depending on what kind
	 * of implementation is provided.
	 * 
	 * @param steps The number of installation steps that are about to take place.
	 * @throws IOException If the notification could not be delivered.
	 */
	public void setCopySteps(int steps) throws IOException;
	
	/**
	 * Notifies this installer recipient that the next installation step has started.  The
	 * provided name is used only to describe the current step.
	 * 
	 * @param message The name of the current installation step.
	 * @throws IOException If the notification could not be delivered.
	 */
	public void nextCopyStarted(String message) throws IOException;
	
	/**
	 * Writes partial file information to this installer recipient.  The recipient may need to
	 * correct the relative path for the filesystem it resides on.
	 * 
	 * @param relativePath The relative path of the file being written, starting from the root of
	 * the installation data.
	 * @param data The bytes that are being written.  This should be restricted to small chunks of
	 * data, mapping large files with multiple calls to this method, as the implementation may
	 * take place over RMI.
	 * @param close Boolean flag specifying if the current file is now completely defined.  If this
	 * is true, the implementation is expected to clean up any resources held for the file.
	 * @return {@code true} if the data was written successfully, {@code false} if the data
	 * could not be accepted (for example, because {@code close()} has already been called).
	 * @throws IOException If any issue occurred while writing the data.
	 */
	public boolean writeFileData(String relativePath, byte[] data, boolean close) throws IOException;

}
