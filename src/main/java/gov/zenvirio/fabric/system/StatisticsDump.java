/*
 * Exported over RMI as a FileStore, the class receives files in chunks and writes them under a
 * stats folder. The first writeFileData call for a path opens a stream and keeps it in openFiles
 * between calls. A call with close set closes the stream and notifies the listeners with the
 * finished file. Paths are made canonical and rejected if they fall outside the folder, and
 * deleteFile refuses every request.
 */
package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.update.FileStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Uses a remote-able file store to receive binary file data and
 * dump that file data to a folder on disk.
 * 
 * Notifies listeners when all file data has been received.
 */
public class StatisticsDump  extends UnicastRemoteObject implements FileStore {
	private static final Logger logger = Loggers.getLogger(StatisticsDump.class);
	private static final long serialVersionUID = 1L;
	private File statsDir;
	private Map<String,FileOutputStream> openFiles;	
	/**
	 * Listeners are notified in the order they were added, and a listener that is added twice is
	 * kept only once.
	 */
	private Set<StatisticsDumpListener> listeners;
	
	public interface StatisticsDumpListener {
		public void fileDumped(File f);
	}
	
	/**
	 * Construct and start listening for stats files on the server
	 * @throws IOException 
	 */
	public StatisticsDump(File folder) throws IOException {
		super();
		
		statsDir = folder;
		openFiles = new HashMap<String, FileOutputStream>();
		listeners = new LinkedHashSet<StatisticsDumpListener>();
		// An existing folder is reused. A folder that cannot be created makes construction fail.
		if (!statsDir.isDirectory() && !statsDir.mkdirs()) {
			throw new IOException("stats directory does not exist and could not be created: " + statsDir);
		}
	}
	
	/**
	 * Runs each listener on the thread that is writing, while holding the listeners lock.
	 */
	protected void fireFileDumped(File f) {
		synchronized(listeners) {
			for(StatisticsDumpListener listener : listeners) {
				listener.fileDumped(f);
			}
		}
	}
	
	public void addListener(StatisticsDumpListener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}
	
	public void close() {
		try {
			// With force set to true, the object is unexported even if remote calls are still in
			// progress.
			UnicastRemoteObject.unexportObject(this, true);
		} catch (NoSuchObjectException e) {
			logger.error("could not unexport StatisticsDump", e);
		}
	}
	
	public void removeListener(StatisticsDumpListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
	
	@Override
	public boolean deleteFile(String relativePath) {
		// Always returns false, so remote callers can never delete stats files.
		return false;
	}

	@Override
	public byte[] getFileMD5Sum(String relativePath) throws IOException {
		return FileSystem.getMD5Sum(resolveInStatsDir(relativePath));
	}
	
	/**
	 * Both paths are made canonical, so ".." segments and symbolic links are resolved before the
	 * check. Path.startsWith compares whole name elements, so for a base "stats", a sibling such
	 * as "stats2" is rejected.
	 */
	private File resolveInStatsDir(String relativePath) throws IOException {
		File base = statsDir.getCanonicalFile();
		File f = new File(base, relativePath).getCanonicalFile();
		if (!f.toPath().startsWith(base.toPath())) {
			throw new IOException("path is outside of the stats directory: " + relativePath);
		}
		return f;
	}
	
	@Override
	public boolean writeFileData(String relativePath, byte[] data, boolean close) throws IOException {
		FileOutputStream fos = null;
		//ensure the relative paths are managed in a thread-safe manner
		synchronized(openFiles) {
			fos = openFiles.get(relativePath);
			if(fos == null) {
				fos = new FileOutputStream(resolveInStatsDir(relativePath));
				openFiles.put(relativePath, fos);
			}
		}
	
		try {
			fos.write(data, 0, data.length);
			if(close) {
				fos.close();
				synchronized(openFiles) {
					openFiles.remove(relativePath);
				}
				// The file given to listeners is built from the raw relative path, not from the
				// canonical one.
				fireFileDumped(new File(statsDir, relativePath));
			}
			return true;
		} catch(IOException e) {
			try {fos.close();} catch(IOException ignored) {}
			synchronized(openFiles) {
				openFiles.remove(relativePath);
			}
			return false;
		}
	}
}
