package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.update.Updateable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a library of files on a host.
 * This class implements the structure and protocol of a Fabric library folder structure
 * and provides utility and helper functions for common library housekeeping requests.
 * This class cannot modify the standard structure and protocol of a Fabric library folder,
 * it can only provide access utilities to a library. A Library object encapsulates a
 * library folder in order to (hopefully) decrease the number of times updating code needs
 * to be written.
 */
public abstract class Library implements Updateable
{
	/**
	 * Default file separator used in library remote file retrieval operations.
	 */
	public static final String DEFAULT_FILE_SEPARATOR = "/";

	/**
	 * Default path name for the update folder on remote Fabric hosts.
	 */
	public static final String UPDATE = "update";

	/**
	 * Path name for local library, should be relative to Fabric working directory.
	 */
	public static final String LIB = "lib";

	/**
	 * Path name for system library folder.
	 * This is a sub-directory of fLib relative to the Fabric working directory.
	 */
	public static final String SYSTEM = "system";

	/**
	 * Path name for support library folder.
	 * This is a sub-directory of fLib relative to the Fabric working directory.
	 */
	public static final String SUPPORT = "support";

	/**
	 * Path name for user library folder.
	 * This is a sub-directory of fLib relative to the Fabric working directory.
	 */
	public static final String USER = "user";
	
	/**
	 * Runtime argument flag that controls whether or not the SystemUpdater
	 * UI is displayed.
	 */
	public static final String ARG_UPDATER_UI_ENABLED = "fabric.updater.ui.enabled";

	/**
	 * Creates a new instance of Library using the default library folder.
	 * @param c		the Fabric ExecutionContext for this library
	 * @param showUpdateUI	whether or not to show the SystemUpdater UI on the local
	 * 						machine when running one of this Library's SystemUpdaters
	 */
	public Library(ExecutionContext c, boolean showUpdateUI)
	{
		this(c, null, showUpdateUI);
	}

	/**
	 * Constructor.
	 * @param c			the Fabric ExecutionContext for this library
	 * @param libPath	the path to the lib folder for this Library
	 * @param showUpdateUI	whether or not to show the SystemUpdater UI on the local
	 * 						machine when running one of this Library's SystemUpdaters
	 */
	public Library(ExecutionContext c, String libPath, boolean showUpdateUI)
	{
		// A null context falls back to EMBEDDED, so context is never null after this and later
		// calls such as isTestMode can rely on it.
		this.context = c != null ? c : ExecutionContext.EMBEDDED;
		showUpdaterUI = showUpdateUI;
		writesInProgress = new ConcurrentHashMap<>();
		File lib = null;
		if( libPath != null )
		{
			lib = new File(libPath);
		}
		else
		{
			lib = new File(Library.LIB);
		}

		// In test mode the libPath argument is ignored and the folder is ../Fabric/lib relative to
		// the working directory.
		if (context.isTestMode())
		{
			// For the sake of development, assume we want to perform update
			// file transfers from our current working directory's lib folder.
			String s = FileSystem.getFileSeparator();
			libFolder = new File(".." + s + "Fabric" + s + "lib");
		}
		else
			libFolder = lib;

		// Evaluated once, at construction, so jars added or removed later do not change it. While
		// any system jar is missing, cleanRemote and removeEmptyFolders do nothing.
		dependsOnIDEProjects = !containsAllSystemJars(libFolder);
		
	}

	/**
	 * True only if every SYSTEM_JARS entry exists under lib.
	 */
	private boolean containsAllSystemJars(File lib)
	{
		for (String name : SYSTEM_JARS)
		{
			if (!new File(lib, name).exists())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * True only for paths strictly below the lib folder. The folder itself is excluded, so it is
	 * never deleted or written as a file. Both paths are normalized first, so "lib/../x" resolves
	 * outside the base and gives false.
	 */
	private boolean isInsideLibFolder(File f)
	{
		Path base = libFolder.getAbsoluteFile().toPath().normalize();
		Path path = f.getAbsoluteFile().toPath().normalize();
		return !path.equals(base) && path.startsWith(base);
	}

	/**
	 * Adds each file with a valid extension as a path relative to the lib folder, using "/"
	 * separators. For example, <lib>/system/a.jar becomes "system/a.jar". Other files are skipped
	 * and directories are descended.
	 */
	private void getRelativeFilesHelper(File f, List<String> s)
	{
		if (f == null)
		{
			return;
		}
		if (hasValidExtension(f))
		{
			s.add(FileSystem.resolvePath(f.getPath()).replace(libFolder.getAbsolutePath() + FileSystem.getFileSeparator(), "")
					.replace(FileSystem.getFileSeparator(), DEFAULT_FILE_SEPARATOR));
		}
		else if (f.isDirectory())
		{
			for (File file : f.listFiles())
			{
				getRelativeFilesHelper(file, s);
			}
		}

	}

	/**
	 * Works post-order, so children are pruned first and a folder holding only empty folders
	 * becomes empty and is removed too. The folder passed in is also deleted if it ends up empty.
	 */
	private void removeEmptyFolderHelper(File f)
	{
		if (f == null || !f.isDirectory())
		{
			return;
		}
		for (File s : f.listFiles())
		{
			removeEmptyFolderHelper(s);
		}

		if (f.listFiles().length < 1)
		{
			f.delete();
		}
		return;
	}

	private final boolean hasValidExtension(File f)
	{
		// Only existing regular files qualify. The extension match ignores case, so "A.JAR"
		// counts.
		if (f == null || f.isDirectory() || !f.exists())
		{
			return false;
		}
		String name = f.getName().toLowerCase();
		for (String ext : VALID_EXTENSIONS)
		{
			if (name.endsWith(ext))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines if the specified jar (relative path) is a system jar or not.
	 * @return true if the specified jar is a system jar, false otherwise
	 */
	protected final boolean isSystemJar(String relativePath)
	{
		// SYSTEM_JARS entries are built with the platform separator, so the path is converted
		// before the lookup.
		relativePath = FileSystem.makePathPlatformCompatible(relativePath);
		return SYSTEM_JARS.contains(relativePath);

	}

	/**
	 * Removes files from a remote library that are not present in this library.
	 * 
	 * @param remoteLib
	 *            The Library object that contains file I/O methods for managing
	 *            the remote library.
	 * @param baseFolders
	 *            The base folders to include. If this parameter is omitted, all
	 *            folders are considered base folders.
	 * @return A list of all the files that were removed from the remote system;
	 *         empty if nothing was removed.
	 */
	public List<String> cleanRemote(Updateable remoteLib, String... baseFolders) throws IOException
	{
		LinkedList<String> removed = new LinkedList<>();
		// Comparing a library with itself, or with a side that lacks system jars, removes nothing
		// and returns an empty list.
		if (this == remoteLib || remoteLib.dependsOnEclipseProjects() || dependsOnEclipseProjects())
		{
			return removed;
		}
		HashSet<String> remove = new HashSet<>();
		String fSep = FileSystem.getFileSeparator();
		for (String r : remoteLib.getRelativeFilePaths(baseFolders))
		{
			// Both sides are normalized to the platform separator, with "/" and "\" treated alike,
			// so matching entries compare as equal strings.
			remove.add(r.replace(Library.DEFAULT_FILE_SEPARATOR, fSep).replace("\\", fSep));
		}
		for (String l : getRelativeFilePaths(baseFolders))
		{
			remove.remove(l.replace(Library.DEFAULT_FILE_SEPARATOR, fSep).replace("\\", fSep));
		}

		for (String relPath : remove)
		{
			// Only paths that deleteFile reports as deleted are returned. Failed deletes are left
			// out silently.
			if (remoteLib.deleteFile(relPath))
			{
				removed.addLast(relPath);
			}
		}
		// Runs even when nothing was deleted.
		remoteLib.removeEmptyFolders();

		return removed;
	}

	/**
	 * Updates the executable files of a destination library from this library.
	 * @param u		the library to update with new executables
	 * @throws IOException	if executable files could not be updated
	 * @see {@link #updateExecutables}
	 */
	public void updateExecutables(Updateable u) throws IOException
	{
		Library.updateExecutables(this, u);
	}

	@Override
	public String getLibFolderPath()
	{
		return libFolder.getAbsolutePath();
	}

	@Override
	public byte[] getFileMD5Sum(String relativePath) throws IOException
	{
		File f = new File(libFolder,  FileSystem.makePathPlatformCompatible(relativePath));
		// Paths that resolve outside the lib folder raise an exception instead of being hashed.
		if (!isInsideLibFolder(f))
		{
			throw new IOException("path is outside of the library folder: " + relativePath);
		}
		return FileSystem.getMD5Sum(f);
	}

	@Override
	public long getFileModificationTime(String relativePath)
	{
		relativePath = FileSystem.makePathPlatformCompatible(relativePath);
		File f = new File(libFolder, relativePath);
		if (!isInsideLibFolder(f))
		{
			// Paths outside lib give 0, the same value File.lastModified gives for a missing file.
			return 0L;
		}
		return f.lastModified();
	}

	@Override
	public List<String> getRelativeFilePaths(String... subFolders)
	{
		List<File> folders = new LinkedList<>();
		// With no sub-folders named, every top-level directory of lib is scanned, and loose files
		// directly in lib are not listed. A named sub-folder that is not a directory is skipped
		// without error.
		if (subFolders == null || subFolders.length == 0)
		{
			for (File f : libFolder.listFiles())
			{
				if (f != null && f.isDirectory())
				{
					folders.add(f);
				}
			}
		}
		else
		{
			String fSep = FileSystem.getFileSeparator();
			for (String s : subFolders)
			{
				File f = new File(libFolder, s.replace(Library.DEFAULT_FILE_SEPARATOR, fSep).replace("\\", fSep));
				if (f.isDirectory())
				{
					folders.add(f);
				}
			}
		}

		List<String> s = new LinkedList<>();
		for (File folder : folders)
		{
			getRelativeFilesHelper(folder, s);
		}

		return s;
	}

	@Override
	public boolean deleteFile(String relativePath)
	{
		relativePath = FileSystem.makePathPlatformCompatible(relativePath);
		
		File orig = new File(libFolder, relativePath);
		if (!isInsideLibFolder(orig))
		{
			return false;
		}
		boolean d = orig.delete();
		// After a successful delete, parents that became empty are removed upward. This stops at
		// the lib folder itself, at the first non-empty folder, or at the first failed delete.
		if (d)
		{
			File[] list = null;
			File parent = orig.getParentFile();
			while (parent != null && isInsideLibFolder(parent) && (list = parent.listFiles()) != null && list.length < 1 && parent.delete())
			{
				parent = parent.getParentFile();
			}
		}
		return d;
	}

	@Override
	public boolean dependsOnEclipseProjects()
	{
		return dependsOnIDEProjects;
	}

	@Override
	public void removeEmptyFolders()
	{
		// Skipped when system jars are missing, matching cleanRemote.
		if (!dependsOnIDEProjects)
		{
			removeEmptyFolderHelper(libFolder);
		}
	}

	@Override
	public void runSystemUpdate()
	{
		if (context.isEmbeddedMode())
		{
			logger.error("running in embedded mode, cannot run system update");
			return;
		}
		String s = FileSystem.getFileSeparator();
		try
		{
			// The updater runs in a separate JVM from lib/system/fabric-updater.jar with a 64 MB
			// heap. The UI flag, when set, comes before the lib path argument.
			List<String> command = new LinkedList<>();
			command.add("java");
			command.add("-Xmx64m");
			command.add("-jar");
			command.add(getLibFolderPath()+s+"system"+s+"fabric-updater.jar");
			
			if(showUpdaterUI)
			{
				command.add(ARG_UPDATER_UI_ENABLED);
			}
			command.add(getLibFolderPath());
			
			ProcessBuilder pb = new ProcessBuilder();
			pb.command(command);
			StringBuilder sb = new StringBuilder();
			for (String arg : pb.command())
			{
				sb.append(arg + " ");
			}
			logger.debug("Starting SystemUpdater process: {}", sb);

			pb.start();
			
			if (!context.isEmbeddedMode())
			{
				logger.info("\n\n=== Fabric SytemUpdater started, {} will now exit. ===\n", context);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.error("failed to start SystemUpdater process", e);
			return;
		}
		// Exit shortly after starting the updater so it can replace the system files
		new Thread("System Updater Exit Thread")
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(1000);	
				}
				catch(InterruptedException e){}
				context.exit(0);
			}
		}.start();
	}

	@Override
	public boolean writeFileData(String relativePath, byte[] data, boolean close) throws IOException
	{
		relativePath = FileSystem.makePathPlatformCompatible(relativePath);
		// A file is written over several calls keyed by its platform-compatible relative path. The
		// first call deletes any existing file and opens a stream, later calls append, and the
		// call with close=true closes the stream and drops the entry. Writing the same path again
		// afterwards starts a fresh file.
		FileOutputStream fos = writesInProgress.get(relativePath);
		if( fos == null )
		{
			File f = new File(libFolder, relativePath);
			if (!isInsideLibFolder(f))
			{
				return false;
			}
			if (f.exists() && !f.delete())
			{
				return false;
			}
			if (!f.getParentFile().exists() && !f.getParentFile().mkdirs() && !f.createNewFile())
			{
				return false;
			}
			fos = new FileOutputStream(f);
			writesInProgress.put(relativePath, fos);
		}
		fos.write(data);
		if( close )
		{
			writesInProgress.remove(relativePath);
			fos.close();
		}
		return true;
	}

	public static String createUserFolderPrefix(String appName)
	{
		// The result ends with a separator, so a file name can be appended directly: user,
		// separator, converted app name, separator.
		return USER + FileSystem.getFileSeparator() + FileSystem.makeApplicationNamePlatformCompatible(appName) + FileSystem.getFileSeparator();
	}
	
	/**
	 * @return A sorted copy of the names of all the system jars.
	 */
	public static Set<String> getSystemJarNames()
	{
		// Returns a copy, so callers cannot alter SYSTEM_JARS.
		return new TreeSet<>(SYSTEM_JARS);
	}

	/**
	 * Copies the executable files found under the local <tt>run</tt> folder
	 * into the <tt>update/run</tt> folder of the destination {@link Library}.
	 * 
	 * @param from the source {@link Library} on the client.
	 * @param to the destination {@link Library} on the remote host
	 * @throws IOException upon I/O error
	 */
	public static void updateExecutables(Updateable from, Updateable to)
			throws IOException
	{
		// Should be run from the project folder.
		String baseResolved = FileSystem.resolvePath("run");
		// "run" is resolved against the working directory.
		updateExecutablesHelper(from, to, baseResolved, baseResolved);
	}

	/**
	 * Recursively copies the files under <tt>curResolved</tt> into the
	 * <tt>update/run</tt> folder of the destination {@link Library}, keeping
	 * their paths relative to <tt>baseResolved</tt>.
	 * 
	 * @param from the source {@link Library} on the client.
	 * @param to the destination {@link Library} on the remote host
	 * @param baseResolved the absolute path string of the base folder on
	 *            the source {@link Library}
	 * @param curResolved the absolute path string of the attempted file or
	 *            folder on the source {@link Library}
	 * @throws IOException upon I/O error
	 */
	private static void updateExecutablesHelper(Updateable from,
			Updateable to, String baseResolved, String curResolved)
			throws IOException
	{
		File f = FileSystem.resolvePath(new File(curResolved));
		// Verify the existence of the potential executable file.
		if (f == null)
		{
			return;
		}
		// If we have a file, we have to obtain an input stream.
		if (f.isFile())
		{
			FileInputStream is = null;
			try
			{
				String s = FileSystem.getFileSeparator();
				// The destination is update/run followed by the file's path with the base folder
				// prefix removed.
				String relPath = UPDATE + s + "run" + s
						+ curResolved.replace(baseResolved, "");
				byte[] buffer = new byte[16384];
				int bytesRead = 0;
				boolean closed = false;
				is = new FileInputStream(f);
				// Data goes out in 16384-byte chunks, and the first short read is sent with
				// close=true. For example, 40000 bytes go as 16384, 16384 and then 7232 with
				// close. If the length is an exact multiple of 16384, including 0, no short read
				// occurs and an empty closing write is sent after the loop.
				while ((bytesRead = is.read(buffer)) > 0)
				{
					boolean close = false;
					if (bytesRead < buffer.length)
					{
						buffer = Arrays.copyOf(buffer, bytesRead);
						close = true;
						closed = true;
					}
					to.writeFileData(relPath, buffer, close);
				}
				if (!closed)
				{
					to.writeFileData(relPath, new byte[0], true);
				}
				is.close();
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						logger.error("could not close InputStream on file {}", f, e);
					}
				}
			}
		}
		// If we have a directory, make sure we are recurring...
		else if (f.isDirectory())
		{
			for (File s : f.listFiles())
			{
				updateExecutablesHelper(from, to, baseResolved,
						FileSystem.resolvePath(s.getAbsolutePath()));
			}
		}
	}

	/**
	 * Only files with these extensions are seen by getRelativeFilePaths, and so by cleanRemote and
	 * by update comparisons.
	 */
	private static final String[] VALID_EXTENSIONS =
	{ ".dll", ".jar", ".jnilib", ".so" };

	/**
	 * Entries use the platform separator, for example "system/fabric-client.jar" where the
	 * separator is "/".
	 */
	private static final HashSet<String> SYSTEM_JARS = new HashSet<>();
	static
	{

		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-client.jar");
		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-client-ui.jar");
		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-common.jar");
		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-driver.jar");
		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-embedded.jar");
		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-host.jar");
		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-node.jar");
		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-server.jar");
		SYSTEM_JARS.add(SYSTEM + FileSystem.getFileSeparator() + "fabric-x.jar");
	}

	private static final Logger logger = Loggers.getLogger(Library.class);
	private ExecutionContext context;
	private File libFolder;
	/**
	 * Streams for writes not yet closed, keyed by relative path. The concurrent map lets different
	 * paths be written from several threads.
	 */
	private ConcurrentHashMap<String, FileOutputStream> writesInProgress;
	
	/**
	 * Indicates that we are missing one or more of the supporting system
	 * (Fabric) jar files in the library directory. This boolean
	 * is set to false only when all the system jars in the fabric library are
	 * discovered.
	 */
	private boolean dependsOnIDEProjects;
	
	private boolean showUpdaterUI;
}
