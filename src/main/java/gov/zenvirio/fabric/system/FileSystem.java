package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The file system utility class.
 */
public class FileSystem {
	
	private static final Logger logger = Loggers.getLogger(FileSystem.class);
	
	/**
	 * The file separator for the operating system.
	 */
	private static String fileSeparator = null;
	
	/**
	 * The list of characters that are illegal to use 
	 * within an application name, so that names
	 * are cross-platform compatible.
	 */
	private static String[] illegalFilenameCharacters = {
		"<",">",":"," ","|","*",
		"/","?","\0","\t","\n",
		"\r","\t","\f","\b",";",
		"\\","\"","'",
	};
	
	/**
	 * The fabric working directory names.
	 * These are names of folders and files used by fabric.
	 */
	public static final String CFG_FOLDER_NAME = "cfg";
	public static final String INS_FOLDER_NAME = "ins";
	public static final String LIB_FOLDER_NAME = "lib";
	public static final String LOG_FOLDER_NAME = "log";
	public static final String RUN_FOLDER_NAME = "run";
	public static final String USER_FOLDER_NAME = "user";
	public static final String SYSTEM_FOLDER_NAME = "system";
	public static final String SUPPORT_FOLDER_NAME = "support";
	public static final String RUN_WINDOWS_FOLDER_NAME = "windows";
	public static final String RUN_UNIX_FOLDER_NAME = "unix";
	public static final String LOG_PROPERTIES = "fabric.log4j";
	public static final String FABRIC_PROPERTIES = "fabric.properties";
	
	/**
	 * Determines which file separator to user based
	 * on the os. We can't bundle and run properly across platforms
	 * without this.
	 * @return a String that will allow users to decode the 
	 * independant paths properly for the os.
	 */
	public static String getFileSeparator() {
		// Read from file.separator and cached on first use.
		if ( fileSeparator == null ) {
			String sep = System.getProperty("file.separator");
			fileSeparator = sep;
		}
		return fileSeparator;
	}
	
	/**
	 * Convenience method to copies the contents of from to to.  If from
	 * is a file, then only the file is copied.  If symbolic links are on the
	 * file system, then they are treated as actual copies.  Copies the entire
	 * directory tree otherwise.
	 * @param from a File representing the src.
	 * @param origFrom The original File representing the source root.
	 * @param origTo An original File representing the destination.
	 * @throws IOException after I/O errors.
	 */
	private static void copyImpl(File from, File origFrom, File origTo) throws IOException {
		
		// check the file
		if (from == null || origFrom == null || origTo == null) {
			// Any null argument makes the copy do nothing.
			return;
		}
		
		// The relative part is the canonical source path minus the root's canonical path. For
		// example, root /a/src and file /a/src/x/y.txt give /x/y.txt, which is placed under
		// origTo.
		String relPath = from.getCanonicalPath().replace(origFrom.getCanonicalPath(), "");
		
		// check for a directory
		if (from.isDirectory()) {
			
			File newDir = new File(origTo, relPath);
			
			// A missing target directory is created, and an existing one is reused.
			if (! newDir.isDirectory() && ! newDir.mkdirs()) {
				throw new IOException("could not create directory: "+newDir);
			}
			
			// copy the children
			for ( File f : from.listFiles() ) {
				// Children are copied recursively. Entries that are neither a file nor a directory
				// are skipped.
				copyImpl( f, origFrom, origTo );
			}
			
		} else if ( from.isFile() ) {
			
			File to = new File(origTo, relPath);
			FileChannel source = null;
			FileChannel destination = null;
			FileInputStream fis = null;
			FileOutputStream fos = null;
		
			try {
				source = (fis = new FileInputStream(from)).getChannel();
				// An existing target file is truncated and overwritten.
				destination = (fos = new FileOutputStream(to)).getChannel();
				// The content is copied in a single transferFrom call sized to the source.
				destination.transferFrom(source, 0, source.size());
			} finally {
				// Every resource is closed even if an earlier close fails. The last close failure
				// is rethrown, and it replaces any exception from the copy itself.
				IOException x = null;
				try {
					if ( source != null ) {
						source.close();
					}
				} catch ( IOException e ) {
					x = e;
				}
				try {
					if ( destination != null ) {
						destination.close();
					}
				} catch ( IOException e ) {
					x = e;
				}
				try {
					if ( fis != null ) {
						fis.close();
					}
				} catch ( IOException e ) {
					x = e;
				}
				try {
					if ( fos != null ) {
						fos.close();
					}
				} catch ( IOException e ) {
					x = e;
				}
				if ( x != null ) {
					throw x;
				}
			}
		
		}

		
	}
	
	/**
	 * Copies the from path to the to path.
	 * @param from a File representing the src.
	 * @param to a File representing the destination.
	 * @throws IOException after I/O errors.
	 */
	public static void copy(File from, File to) throws IOException {

		FileSystem.copyImpl(from, from, to);		
		
	}
	
	/**
	 * Deletes all the contents of the path represented by the argument.
	 * The path may not exist prior to the call.
	 * @param f a File to delete.
	 */
	public static void delete(File f) {	
		
		// check to see if the file exists
		if ( f == null || !f.exists() ) {
			// A null or missing path is ignored.
			return;
		}
		
		// if the file is a directory, iterate through the sub-files
		// and delete them all as well
		if ( f.isDirectory() ) {
			// Children are deleted first because File.delete only removes an empty directory.
			for ( File sub : f.listFiles() ) {
				FileSystem.delete( sub );
			}
		}
		
		// now that the data has been removed, remove the driectory itself
		f.delete();
		
	}
	
	/**
	 * Generates an MD5 checksum for the given file.
	 * @param f The file to checksum.
	 * @return a byte array containing the md5sum, or null if the file does not exist.
	 * @throws IOException after I/O errors.
	 */
	public static byte[] getMD5Sum( File f ) throws IOException {
		
    	byte[] md5sum = null;
    	InputStream is = null;
    	try {
    		MessageDigest digest = MessageDigest.getInstance("MD5");
    		// A missing file returns null. An unavailable MD5 algorithm is logged and also yields
    		// null.
    		if (! f.exists()) {
    			return null;
    		}
    		is = new FileInputStream(f);
    		byte[] buffer = new byte[8192];
    		int read = 0;
    		// Reads in 8 KiB blocks until read reports end of stream. Read errors propagate to the
    		// caller.
    		while ( (read = is.read(buffer)) > 0 ) {
    			digest.update(buffer, 0, read);
    		}
    		md5sum = digest.digest();
    	} catch (NoSuchAlgorithmException e) {
    		logger.error("could not retrieve MD5-sum algorithm", e);
    	} finally {
    		if ( is != null ) {
    			try {
    				is.close();
    			} catch (IOException e) {
    				logger.error("could not close InputStream for file {}", f, e);
    			}
    		}
    	}
    	
    	return md5sum;
    	
	}
	
	/**
	 * Resolves the canonical path for a file.
	 * @param f The file to resolve the path for.
	 * @return The canonical file path.
	 */
	public static File resolvePath(File f) {
		return new File(FileSystem.resolvePath(f.getPath()));
	}
	
	/**
	 * Resolves the canonical path for the file path supplied
	 * as an argument.
	 * @param p The path String.
	 * @return The canonical path.
	 */
	public static String resolvePath(String p) {
		
		// first, we must make the string path platform compatible
		p = FileSystem.makePathPlatformCompatible(p);
		
		// Separators were normalized first, so mixed slash styles resolve. The canonical form
		// removes "." and ".."; if that fails, the absolute path is used.
		File f = new File(p);
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			// fall back on the absolute path
			return f.getAbsolutePath();
		}
		
	}
	
	/**
	 * Converts both slash styles in a string path
	 * to the separator of the current platform.
	 * @param path a String path.
	 * @return a String path using the platform separator.
	 */
	public static String makePathPlatformCompatible(String path) {
		path = path.replace("\\", FileSystem.getFileSeparator());
		path = path.replace("/", FileSystem.getFileSeparator());
		return path;
	}
	
	/**
	 * Returns a file-system cross-platform "safe" file-name for the application name supplied.
	 * Illegal characters enumerated in {@link #illegalFilenameCharacters} are removed.
	 * 
	 * @param appName
	 *            The name of the application to make file name "safe".
	 * @return A file-name "safe" application name.
	 */
	public static String makeApplicationNamePlatformCompatible(String appName) {
		for (String ch : illegalFilenameCharacters) {
			// Illegal characters are removed, not replaced, e.g. "my app:v1" becomes "myappv1".
			appName = appName.replace(ch, "");
		}
		return appName;
	}
	
	/**
	 * Finds the physical location of the log4j configuration file
	 * in the standard development environment.
	 * @return The development log4j path if it exists, otherwise the default path under the working directory.
	 */
	public static String findLogConfigurationFilePath() {
		
		File logCfg;
		File cwd = new File(FileSystem.resolvePath("."));
		
		// first check eclipse development paths
		logCfg = new File(cwd, ".." + FileSystem.getFileSeparator() + "Fabric" + FileSystem.getFileSeparator() + 
				CFG_FOLDER_NAME + FileSystem.getFileSeparator() + LOG_PROPERTIES);
		// A sibling Fabric/cfg/fabric.log4j beside the working directory takes precedence over
		// cfg/fabric.log4j below it.
		if ( logCfg.exists() ) {
			return FileSystem.resolvePath(logCfg.getPath());
		}
		
		// fall back on default
		logCfg = new File(cwd, CFG_FOLDER_NAME + FileSystem.getFileSeparator() + LOG_PROPERTIES);
		// This path is returned whether or not the file exists.
		return FileSystem.resolvePath(logCfg.getPath());
	}
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private FileSystem() {
	}
	
}
