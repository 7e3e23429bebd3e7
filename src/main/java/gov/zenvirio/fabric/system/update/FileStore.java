/*
 * Declares the remote operations for writing, deleting and checksumming files by path, each able
 * to throw IOException.
 */
package gov.zenvirio.fabric.system.update;

import java.io.IOException;
import java.rmi.Remote;

public interface FileStore extends Remote {
	
	public boolean writeFileData(String _path, byte[] _data, boolean _runUpdate) throws IOException;
	
	public boolean deleteFile(String _path) throws IOException;
	
	public byte[] getFileMD5Sum(String _path) throws IOException;
	
}
