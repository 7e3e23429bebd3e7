package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.management.server.ClientServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * "Patch" implementation of the {@link Library} class is intended to be used as an extension of the base Library class in order to
 * integrate patching functionality with the Fabric framework. This class is able to automatically discover differing system library jar
 * files and update them.
 */
public class PatchLibrary extends Library
{

	/**
	 * Creates a new instance of this Library.
	 * @param c			the ExecutionContext associated with this Library
	 * @param lib		the lib folder this Library represents
	 */
	public PatchLibrary(ExecutionContext c, File lib)
	{
		// The update UI is always off. lib must not be null, because getAbsolutePath is called on
		// it.
		super(c, lib.getAbsolutePath(), false);
	}

	/**
	 * Updates the local files available on a remote server, if possible.
	 * @param server		the remote server containing, or to contain, the current path locally available
	 * @param l			the listener for updating, may be null if listening is not required.
	 */
	public void updateServerLibrary(ClientServer server, UpdateStatusListener l)
	{
		// Covers only valid-extension files in top-level subfolders. A file is sent only when its
		// MD5 differs from the server's.
		List<String> loc = super.getRelativeFilePaths();
		boolean systemUpdated = false;
		for(String relPath: loc)
		{
			FileInputStream from = null;
			try {
				byte[] lmd5 = super.getFileMD5Sum(relPath);
				byte[] rmd5 = server.getFileMD5Sum(relPath);
				if(Arrays.equals(lmd5, rmd5)) continue; // file up to date on server
				boolean system = isSystemJar(relPath);
				systemUpdated |= system;
				
				byte[] buffer = new byte[16384];
				int bytesRead = 0;
				boolean closed = false;
				from = new FileInputStream(new File(super.getLibFolderPath(), relPath));
				String rp = relPath;
				// System jars are written under update/ on the server instead of over the live
				// copy. Other files overwrite their own path.
				if(system) rp = Library.UPDATE + FileSystem.getFileSeparator() + relPath;
				// Chunking matches updateExecutablesHelper: a short read closes the write, and an
				// exact multiple of 16384 needs the empty closing write below.
				while((bytesRead = from.read(buffer)) > 0)
				{
					boolean close = false;
					if(bytesRead < buffer.length)
					{
						buffer = Arrays.copyOf(buffer, bytesRead);
						close = true;
					}
					server.writeFileData(rp, buffer, close);
					closed = close;
				}
				if(!closed) server.writeFileData(rp, new byte[0], true);
				from.close();
				if(l != null) l.fileUpdateAttempted(relPath, true);
			} catch (IOException e) {
				// Any IOException for one file reports false for that file, and the loop moves on
				// to the next file.
				if(l != null) l.fileUpdateAttempted(relPath, false);
			}
			finally
			{
				if(from != null)
				{
					try
					{
						from.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		// updated at least 1 system jar, update server executables...
		if(systemUpdated)
		{
			try {
				Library.updateExecutables(this, server);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * As a destination this library does nothing on disk: deletes and writes report success
	 * without changing any file.
	 */
	@Override
	public boolean deleteFile(String relativePath)
	{
		return true;
	}

	@Override
	public void removeEmptyFolders()
	{
	}

	@Override
	public void runSystemUpdate()
	{
		
	}

	@Override
	public boolean writeFileData(String relPath, byte[] data, boolean close)
	{
		return true;
	}
	
	/**
	 * Interface that may be implemented by classes representing some update progress listener.
	 */
	public interface UpdateStatusListener
	{	
		/**
		 * Method indicating that an attempt to update a specific file has completed.
		 * @param relativePath			the path in question
		 * @param completed			true if the file was transferred, else false
		 */
		void fileUpdateAttempted(String relativePath, boolean completed);
	}
	
}
