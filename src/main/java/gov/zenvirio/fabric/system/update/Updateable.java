/*
 * Extends the remote file operations with folder listing, modification times, cleanup of empty
 * folders and running a system update.
 */
package gov.zenvirio.fabric.system.update;

import java.io.IOException;
import java.util.List;

public interface Updateable extends FileStore {
	
	public String getLibFolderPath() throws IOException;
	
	public List<String> getRelativeFilePaths(String... _rootFolders) throws IOException;
	
	public long getFileModificationTime(String _path) throws IOException;
	
	public void removeEmptyFolders() throws IOException;
	
	public void runSystemUpdate() throws IOException;
	
	public boolean dependsOnEclipseProjects() throws IOException;
	
	
}
