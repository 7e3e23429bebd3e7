package gov.zenvirio.fabric.installer;

import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.config.ConfigurationContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;

/**
 * The FolderInstallRecipient is an installation target implementation that is intended for two
 * purposes:
 * 
 * <ul>
 * 	<li>Copying the installation to a new, local, Fabric installation.</li>
 * 	<li>Compiling the various installation build components into an inert installation folder
 * 	that may later be provisioned into a Fabric server.</li>
 * </ul>
 * 
 * As such, this class writes the installation data to an underlying File system, attempting to
 * preserve the file structure that is obtained from the InstallProvider.
 * 
 * Upon closing, this class copies any executable scripts located in the run sub-folder directly
 * to the installation root.  When configuring a new server, the installer JAR (if found) is
 * copied to the installation root as well.
 */
public class FolderInstallRecipient implements InstallRecipient {
	
	
	/**
	 * The In-Progress write operations that are currently pending against the folder.  This is
	 * keyed by the relative paths that were provided to this recipient, and permits this receipt
	 * to write individual file pieces piecemeal, then close their streams when the final piece
	 * is received.
	 */
	private HashMap<String, FileOutputStream> writesInProgress;
	
	/**
	 * Marks if this recipient has completed/closed itself, and understands that it can no longer
	 * accept further data writes or it runs the risk of corrupting the target.
	 */
	private boolean isClosed;
	
	/**
	 * The target where all data is to be copied.  This may exist when this recipient is initially
	 * constructed, but that is not required.
	 */
	private File installFolder;
	
	/**
	 * Constructs a new FolderInstallRecipient, using the specified folder as the server install
	 * destination.  This constructor does not check to make sure that the folder specified is
	 * empty, just that it does not exist or is a directory.
	 * 
	 * @param folder The new folder to which the data should be written.
	 * @throws IOException If the current folder exists but is not a directory, making it
	 * impossible to write any data to that folder.
	 */
	public FolderInstallRecipient(File folder) throws IOException {
		// A missing folder is accepted; it is created on the first file write.
		if(folder.exists() && !folder.isDirectory()) {
			throw(new IOException());
		}
		this.installFolder = folder;
		this.writesInProgress = new HashMap<String, FileOutputStream>();
		this.isClosed = false;
	}
	
	/**
	 * Copies a single file from a source to a target.  This is not suited for recursive file
	 * copy operations; it copies exactly one file, sending data from the source until the source
	 * has no more data to provide.  This function does nothing if the source is not a file or
	 * the destination file already exists.
	 * 
	 * @param src The file from which data should be read.
	 * @param dest The file to which the data from the source file should be written.
	 */
	private void copyFileShallow(File src, File dest) {
		// Does nothing if the source is not a regular file, and never overwrites an existing
		// destination. Errors are printed, not thrown.
		if(src.isFile()) {
			if(!dest.exists()) {
				try {
					
					byte[] buffer = new byte[16384];
					FileInputStream fis = new FileInputStream(src);
					FileOutputStream fos = new FileOutputStream(dest);
					int read;
					while((read=fis.read(buffer, 0, buffer.length))>0) { fos.write(buffer, 0, read); }
					fis.close(); fos.close();
					
				} catch(Exception e) { e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * Determines what executable file extensions to copy to the root of the installation.
	 * 
	 * For Windows, this will provide the extensions {@code .bat} and {@code .exe}.  All other
	 * operating systems and/or platforms will return the extension {@code .sh}.
	 * 
	 * @return A list of extensions that should be checked for when looking for executable
	 * start up scripts.
	 */
	private String[] getRunFileExtensions() {
		// The os.name match ignores case and must agree with getRunFolder, so the extensions suit
		// the chosen run sub-folder.
		String osName = System.getProperty("os.name").toLowerCase();
		if(osName.startsWith("windows")) {
			return(new String[] {".bat", ".exe"} );
		}
		return(new String[] {".sh"});
	}
	
	/**
	 * Obtains a reference to the run sub-folder residing in the installation root.  The name of
	 * the sub-folder that is obtained is based on the current value of the {@code os.name}
	 * property, and is intended to navigate to either the {@code unix} or {@code windows}
	 * sub-folder based on the current platform(s).
	 * 
	 * @return A File reference to the run sub-folder appropriate for the current platform.
	 */
	private File getRunFolder() {
		String osName = System.getProperty("os.name").toLowerCase();
		if(osName.startsWith("windows")) {
			return(new File(installFolder, "run" + FileSystem.getFileSeparator() + "windows"));
		}
		return(new File(installFolder, "run" + FileSystem.getFileSeparator() + "unix"));
	}
	
	@Override
	public void close() {
		
		/*
		 * Copy any executables (or executable scripts) to the installation root for convenience.
		 */
		File folder = getRunFolder();
		// listFiles is null when the run folder is missing, and then no scripts are copied.
		File[] scripts = folder.listFiles();
		if(scripts!=null) {
			String[] exts = getRunFileExtensions();
			for(File f : scripts) {
				if(f.isFile()) {
					for(String ext : exts) {
						// Extensions are matched ignoring case. The break keeps a file that
						// matches several extensions from being handled more than once.
						if(f.getName().toLowerCase().endsWith(ext)) {
							copyFileShallow(f, new File(installFolder, f.getName()));
							break;
						}
					}
				}
			}
		}
		
		//Stop accepting writes and close any streams still open
		synchronized(writesInProgress) {
			// isClosed is set under the same lock as writeFileData, so no write can open a new
			// stream after this point. Later writes return false.
			isClosed = true;
			for(FileOutputStream fos : writesInProgress.values()) {
				try { fos.close(); } catch(IOException e) { e.printStackTrace(); }
			}
		}
		
	}

	@Override
	public void configureNewServer(int port) throws IOException {
		
		File installer = new File(installFolder, "lib" + FileSystem.getFileSeparator() + "system" + FileSystem.getFileSeparator() + "fabric-installer.jar");
		// The installer JAR is copied to the root only if it exists and the root has no file by
		// that name.
		copyFileShallow(installer, new File(installFolder, installer.getName()));
		
		ConfigurationContainer c = null;
		
		File cfg = new File(installFolder, "cfg" + FileSystem.getFileSeparator() + "fabric.properties");
		if(!cfg.exists()) {
			// If the file cannot be created, the failure is reported instead of writing the
			// configuration.
			if(!cfg.createNewFile()) {
				throw(new IOException());
			}
		}
		c = new ConfigurationContainer(cfg);
		
		// Falls back to the loopback address if the local host name cannot be resolved.
		String host = "127.0.0.1";
		try { host = InetAddress.getLocalHost().getHostName(); } catch(Exception e) {}
		c.setPropertyString("fabric.server.host", host);
		c.setPropertyInt("fabric.server.port", port);
		c.writeConfigurationFile();
		
	}

	/**
	 * Determines whether the given file resolves to a location beneath the installation folder.
	 * 
	 * @param f The file to be checked.
	 * @return {@code true} if the file lies within the installation folder.
	 * @throws IOException If the canonical paths could not be determined.
	 */
	private boolean isInsideInstallFolder(File f) throws IOException {
		File base = installFolder.getCanonicalFile();
		File target = f.getCanonicalFile();
		// Canonical paths resolve ".." segments and symbolic links before the comparison. The root
		// itself is rejected, so "a/../b" is accepted but ".." and "." are not.
		return(!target.equals(base) && target.toPath().startsWith(base.toPath()));
	}

	@Override
	//No-op
	public void nextCopyStarted(String message) {}

	@Override
	//No-op.  No need to do anything with this.
	public void setCopySteps(int steps) {}

	@Override
	public boolean writeFileData(String relativePath, byte[] data, boolean close) throws IOException {
		// Writes and close share this lock, so chunks for one path are never interleaved with the
		// stream being closed.
		synchronized(writesInProgress) {
			if(isClosed) {
				return(false);
			} else {
				// The platform-converted path is used as the map key, so every chunk of one file
				// finds the same open stream.
				relativePath = FileSystem.makePathPlatformCompatible(relativePath);
				FileOutputStream fos = writesInProgress.get(relativePath);
				if(fos==null) {
					File f = new File(installFolder, relativePath);
					// Paths that resolve outside the install folder are refused before anything is
					// deleted or created.
					if(!isInsideInstallFolder(f)) return(false);
					// An existing file is deleted and rewritten, not appended to.
					if(f.exists()) { if(!f.delete()) return(false); }
					if(!f.getParentFile().exists())  { if(!f.getParentFile().mkdirs()) { if(!f.createNewFile()) { return(false); } } }
					fos = new FileOutputStream(f);
					writesInProgress.put(relativePath, fos);
				}
				fos.write(data);
				if(close) {
					// The stream is removed on the closing chunk. A later write to the same path
					// starts the file over.
					writesInProgress.remove(relativePath);
					fos.close();
				}
				return(true);
			}
		}
	}

}
