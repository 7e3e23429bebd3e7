/*
 * Pushes the application's relative classpath entries from a user lib folder to a ClientServer,
 * sending only entries whose MD5 sum differs. It then deletes remote files under the application's
 * folder prefix that have no local counterpart. The returned list holds the paths that were sent,
 * followed by the paths that were deleted.
 */
package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.server.ClientServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * Maintains an interface for working with the fabric server's local (host
 * application server) lib folder in the context of that folder's contents.
 * 
 */
public class UserLibrary extends Library {
	private static final Logger logger = Loggers.getLogger(UserLibrary.class);
	/**
	 * This is checked once, in the constructor, so a folder created later is not noticed.
	 */
	private boolean libPathExists;


	public UserLibrary(ExecutionContext context, String libPath) {
		super(context, libPath, false);
		libPathExists = new File(libPath).isDirectory();
	}

	// -- user functions

	private void walkLibFolderPath(File file, HashSet<String> relPaths, String appFolderName) {
		// Recursively collects the path of every file relative to the lib folder, prefixes it with
		// appFolderName and converts separators to '/'. For example, with lib folder "/u/lib", the
		// file "/u/lib/x/a.jar" becomes appFolderName followed by "x/a.jar".
		if (file.isFile()) {
			String prefix = super.getLibFolderPath();
			if (!prefix.endsWith(FileSystem.getFileSeparator())) {
				prefix += FileSystem.getFileSeparator();
			}
			// replace removes the prefix text wherever it appears in the path, not only at the
			// start.
			String relPath = file.getAbsolutePath().replace(prefix, "");
			relPaths.add((appFolderName + relPath).replace(FileSystem.getFileSeparator(), "/"));
		} else if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				if (f == null)
					continue;
				walkLibFolderPath(f, relPaths, appFolderName);
			}
		}
	}

	public List<String> updateServerLibrary(ClientServer clientServer, ApplicationSettings settings) throws IOException {
		List<String> l = new LinkedList<String>();
		if (!libPathExists) {
			logger.warn("cannot update server-side library files, user-defined library path does not exist!!!\n{}", super.getLibFolderPath());
			return l;
		}

		String unresolved = settings.getRelativeClasspath();
		// Only null returns early. An empty string goes on to be resolved.
		if (unresolved == null) {
			return l;
		}

		ClassPath cp = new ClassPath(super.getLibFolderPath(), unresolved);
		String[] split = cp.getResolvedRelative().split(ClassPath.getPathSeparator());
		if (split == null || split.length < 1) {
			return l;
		}

		String appFolder = createUserFolderPrefix(settings.getApplicationName());
		String fSep = FileSystem.getFileSeparator();

		for (String relPath : split) {
			// remove non-local paths
			if (!new File(super.getLibFolderPath(), relPath).exists()) {
				logger.warn("local library path @ {} does not contain relative entry \"{}\", server-side jar will not be updated!!!", getLibFolderPath(), relPath);
				continue;
			} else {
				// construct an update, comparing MD5 sums
				FileInputStream from = null;
				try {
					// The remote path carries the application folder prefix, but the local sum is
					// read from the unprefixed path.
					String rp = appFolder + relPath;
					byte[] locMD5 = super.getFileMD5Sum(relPath);
					byte[] remMD5 = clientServer.getFileMD5Sum(rp);

					if (Arrays.equals(locMD5, remMD5)) {
						// file is the same, don't bother
						continue;
					}

					boolean system = isSystemJar(relPath);

					byte buffer[] = new byte[16384]; 	// Transfer bytes most efficiently from input to output!
					int bytesRead = 0;
					boolean closed = false;
					from = new FileInputStream(new File(super.getLibFolderPath(), relPath));
					if(system) {
						// A system jar goes to "update" plus the path, without the application
						// folder prefix.
						rp = "update" + fSep + relPath;
					} 
					while ((bytesRead = from.read(buffer)) > 0) {
						boolean close = false;
						// A short read is taken as the last chunk. For example, a 20000-byte file
						// is sent as 16384 bytes, then 3616 bytes with close set.
						if (bytesRead < buffer.length) {
							buffer = Arrays.copyOf(buffer, bytesRead);
							close = true;
						}
						closed = close;
						try {
							clientServer.writeFileData(rp, buffer, close);
						} catch (IOException io) {
							io.printStackTrace();
							// ServerUpdateException is an IOException, so the outer catch skips
							// this entry and the loop continues.
							throw new ServerUpdateException(io);
						}
					}
					// An empty file, or one whose size is an exact multiple of 16384, never
					// produces a short read, so an empty write with close set finishes it.
					if (!closed) {
						try {
							clientServer.writeFileData(rp, new byte[0], true);
						} catch (IOException io) {
							io.printStackTrace();
							throw new ServerUpdateException(io);
						}
					}
					// Only entries that were sent completely are listed.
					l.add(relPath);
				} catch (IOException e) {
					// skip this entry, client will have to try again
					continue;
				} finally {
					try{if (from != null) from.close();} catch(IOException ignored) {}
				}
			}
		}
		
		/**
		 * Do a clean of all client-server files after updating the relative class path. 
		 */
		HashSet<String> relPaths = new HashSet<String>();
		// The local set holds every file in the lib folder, not only the classpath entries, so
		// remote files that match any of them are kept.
		walkLibFolderPath(new File(super.getLibFolderPath()), relPaths, appFolder);
	
		// The remote paths are held in a TreeSet, so deletions happen in sorted order.
		TreeSet<String> remPaths = new TreeSet<String>(clientServer.getRelativeFilePaths(appFolder));	
		remPaths.removeAll(relPaths);

		for (String relPath : remPaths) {
			// The result of deleteFile is ignored, and the path is reported as deleted either way.
			clientServer.deleteFile(relPath);
		}

		l.addAll(remPaths);
		return l;
	}
}
