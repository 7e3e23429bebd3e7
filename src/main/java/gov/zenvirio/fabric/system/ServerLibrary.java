/*
 * Pushes files from the server's local lib folder to remote hosts and served clients, sending only
 * files whose MD5 sum differs from the target's, in 16384-byte chunks through writeFileData, with
 * the last chunk flagged to close. Files that isSystemJar accepts are written under an "update"
 * prefix and mark their target as needing a restart. Host updates run in parallel on the server's
 * cached thread pool; the caller's toRestart set is shared between those tasks under its own lock,
 * and host failures are gathered and thrown once every task has been joined. The class also
 * deletes an application's local user folder and cleans every host's folders, and it skips both of
 * these in embedded or test mode.
 */
package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.application.client.ServerClient;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.server.LocalServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Maintains an interface for working with the fabric server's local 
 * (host application server) lib folder in the context of settings made
 * available over the API.
 */
public class ServerLibrary extends Library {
	private static final Logger logger = Loggers.getLogger(ServerLibrary.class);
	/**
	 * Supplies the execution context, the resource allocator and the cached thread pool used by
	 * every method below.
	 */
	private LocalServer server;
	
	public ServerLibrary(LocalServer server) {
		super(server.getExecutionContext(), false);
		this.server = server;
	}
	
	/**
	 * Does nothing unless the settings carry a non-empty relative classpath, and skips hosts that
	 * run on the server's own machine. Tasks add to toRestart while holding its monitor, so other
	 * code that touches the set during the call should lock on it as well.
	 */
	public void updateHostLibraries(Collection<Host> hosts, final HashSet<Host> toRestart, final ApplicationSettings settings) throws HostUpdateException, IOException {
		String relCP = settings.getRelativeClasspath();
		if(relCP == null || relCP.isEmpty()) {
			//nothing to do
			return;
		}
		
		// The futures are kept so that the method waits for every task before it inspects
		// failedHosts.
		LinkedList<Future<?>> futures = new LinkedList<Future<?>>();
		final LinkedList<Host> failedHosts = new LinkedList<Host>();
		for(final Host h : hosts) {
			if(server.getResourceAllocator().isHostRunningOnServerMachine(h)) {
				//continue on.
				continue;
			}
			// Each host gets its own pool task, and an IOException only records that host in
			// failedHosts, so one failing host does not stop the others.
			futures.addLast(server.getCachedThreadPool().submit(new Runnable() {
				public void run() {
					try {
						if(updateHostLibrary(h, settings)) {
							synchronized(toRestart) {
								toRestart.add(h);
							}
						}
					} catch (IOException e) {
						synchronized(failedHosts) {
							failedHosts.add(h);
						}
					}
				}
			}));
			
		}
		// Exceptions from get, including ones a task threw other than IOException, are logged and
		// not rethrown.
		for(Future<?> future : futures) {
			try {
				logger.debug("joining update thread ... ");
				future.get();
				logger.debug("join complete");
			} catch (Exception e) {
				logger.error("Execption occurred during host update", e);
			}
		}
		// This check runs only after all tasks have finished, so failedHosts is complete and no
		// task is still writing to it.
		if(!failedHosts.isEmpty()) {
			throw new HostUpdateException(failedHosts);
		}
	}
	
	/**
	 * Returns true if at least one system jar was sent. With settings, it sends the application's
	 * classpath entries. With null settings, it sends every file under system, support and user.
	 */
	public boolean updateHostLibrary(Host h, ApplicationSettings settings) throws HostUpdateException, IOException {
		boolean mustRestart = false;
		HashSet<String> loc = new HashSet<String>();
		if(settings != null) {
			//these are paths relative to the server
			String appName = settings.getApplicationName();
			String relCP = settings.getRelativeClasspath();
			// An empty classpath returns false without contacting the host.
			if(relCP == null || relCP.isEmpty()) return mustRestart;
			//normalize paths
			relCP = relCP.replace(":", ClassPath.getPathSeparator()).replace(";", ClassPath.getPathSeparator());
			//keep only paths that exist in the server's folder
			for(String r : relCP.split(ClassPath.getPathSeparator())) {
				//pre-pend appFolder
				String appFolder = createUserFolderPrefix(appName);
				// Each entry is prefixed with the application's user folder, so an entry "a.jar"
				// becomes the prefix followed by "a.jar".
				r = appFolder + r;
				//construct a classpath
				ClassPath cp = new ClassPath(getLibFolderPath(), r);
				// A single entry can resolve to several paths, so the result is split again.
				r = cp.getResolvedRelative();
				for(String s : r.split(ClassPath.getPathSeparator())) {
					// Entries that do not exist under the lib folder are dropped without a
					// warning.
					if(new File(getLibFolderPath(),s).exists()) {
						//include by relative path
						loc.add(s);
					}
				}
			}
		} else {
			//walk the entire local path
			String folders[] = {"system", "support", "user"};
			
			loc.addAll(super.getRelativeFilePaths(folders));
		}
		
		
		// loc is a set, so a path that several classpath entries resolve to is sent only once.
		for(String relPath : loc) {
			byte[] lmd5 = super.getFileMD5Sum(relPath);
			byte[] rmd5 = h.getFileMD5Sum(relPath);
			
			// Arrays.equals also treats two null sums as equal.
			if(Arrays.equals(lmd5, rmd5)) {
				//file is the same, don't bother.
				continue;
			} 			
			
			File f = new File(super.getLibFolderPath(), relPath);
			boolean system = isSystemJar(relPath);
			
			byte buffer[] = new byte[16384];
			int bufferBytesRead = 0;
			long totalBytesRead = 0;
			long fileSize = f.length();
			FileInputStream from = new FileInputStream(f);
			String rp = relPath;
			// A system jar is sent to "update" plus the separator plus its path, not to its own
			// path.
			if(system) {
				rp = "update" + FileSystem.getFileSeparator() + relPath;
			} 
			while((bufferBytesRead = from.read(buffer)) > 0) {
				boolean close = false;
				totalBytesRead += bufferBytesRead;
				// The chunk that brings the total up to the file size is trimmed and marked as the
				// last one. For example, a 20000-byte file is sent as 16384 bytes with close
				// false, then 3616 bytes with close true.
				if(totalBytesRead >= fileSize) {
					buffer = Arrays.copyOf(buffer, bufferBytesRead);
					close = true;
				}
				h.writeFileData(rp, buffer, close);
			}			
			// For an empty file the loop never runs, so a single empty write with close set
			// creates the file on the host.
			if(totalBytesRead==0) h.writeFileData(rp, new byte[0], true);
			from.close();
			//each file update also performs a clean of the remote explicit paths...			
			cleanRemote(h, "support", "system", "user");
			// The calls to cleanRemote on support, system and user just above run again after
			// every file that is sent.
			mustRestart = mustRestart || system;
		}
		
		return mustRestart;
	}
	
	/**
	 * Sends system and support files, but not user files, to every client whose sum differs, on
	 * the calling thread. All failures are collected into one exception that is thrown after every
	 * file has been handled.
	 */
	public void updateClientLibraries(Collection<ServerClient> clients, HashSet<ServerClient> toRestart) throws ServedClientUpdateException, IOException {
		List<String> loc = super.getRelativeFilePaths("system", "support");
		
		ServedClientUpdateException e = null;
		
		
		
		for (String relPath : loc) {
			// The set is rebuilt for each file, so a client whose write failed for one file is
			// still tried for the next file.
			HashSet<ServerClient> toUpdate = new HashSet<ServerClient>();
			byte[] lmd5 = super.getFileMD5Sum(relPath);

			for (ServerClient sc : clients) {
				byte[] rmd5 = sc.getFileMD5Sum(relPath);
				if (Arrays.equals(lmd5, rmd5)) {
					// file is the same, don't bother.
					continue;
				}
				else {
					toUpdate.add(sc);
				}

			}
			
			// When no client needs the file, the file is not opened at all.
			if (toUpdate.isEmpty()) {
				// file is the same, don't bother.
				continue;
			}

			boolean system = isSystemJar(relPath);

			byte buffer[] = new byte[16384];
			int bytesRead = 0;
			
			File f = new File(super.getLibFolderPath(), relPath);
			long fileSize = f.length();
			long totalBytesRead = 0;
			FileInputStream from = new FileInputStream(f);
			String rp = relPath;
			if(system) {
				rp = "update" + FileSystem.getFileSeparator() + relPath;
			} 
			while ((bytesRead = from.read(buffer)) > 0) {
				boolean close = false;
				// A full chunk shares the buffer with every client. A copy is made only for a
				// short read.
				byte[] data = buffer;
				totalBytesRead += bytesRead;
				if (bytesRead < buffer.length) {
					data = Arrays.copyOf(buffer, bytesRead);
				}
				if (totalBytesRead >= fileSize) {
					close = true;
				}
				for (Iterator<ServerClient> it = toUpdate.iterator(); it.hasNext();) {
					ServerClient sc = it.next();
					try {
						sc.writeFileData(rp, data, close);
						// A client is put in toRestart only after the closing chunk of a system
						// jar reaches it.
						if(close && system) {
							toRestart.add(sc);
						}
					} catch (IOException io) {
						// Removing the client from toUpdate means the remaining chunks of this
						// file are not sent to it.
						it.remove();
						toRestart.remove(sc);
						if(e == null) {
							e = new ServedClientUpdateException(sc);
						} else {
							e.addFailedServedClient(sc);
						}						
					}
				}
			}
			from.close();
		}
		
		if(e != null) throw e;
	}
	
	/**
	 * Wraps a single client in a list and reports whether it received a system jar.
	 */
	public boolean updateClientLibrary(ServerClient client) throws ServedClientUpdateException, IOException {
		List<ServerClient> list = new LinkedList<ServerClient>();
		list.add(client);
		HashSet<ServerClient> toRestart = new HashSet<ServerClient>();
		updateClientLibraries(list, toRestart);
		return toRestart.contains(client);
	}
	
	/**
	 * Deletes the application's user folder under the lib folder. It returns early in embedded or
	 * test mode, or when the application has no relative classpath.
	 */
	public void removeLocalLibraries(ApplicationSettings app) {
		ExecutionContext ctx = server.getExecutionContext();
		if(ctx.isEmbeddedMode() || ctx.isTestMode()) {
			//do not remove embedded mode libs!!!
			return;
			
		}
		String cp = app.getRelativeClasspath();
		if(cp == null || cp.isEmpty()) {
			return;
		}
		
		File userLib = new File(getLibFolderPath(), createUserFolderPrefix(app.getApplicationName()));
		FileSystem.delete(userLib);
		
		logger.debug("removed local libraries for application {}", app.getApplicationName());
	}
	
	/**
	 * Runs cleanRemote with the given folders on every host the allocator knows, including hosts
	 * on the server machine, in parallel. It waits for all of them and logs each failure.
	 */
	public void cleanAllHostLibraries(final String ... baseFolders) {
		ExecutionContext ctx = server.getExecutionContext();
		if(ctx.isEmbeddedMode() || ctx.isTestMode()) {
			//do not clean embedded mode libs!!!
			return;
		}
		
		List<Future<?>> fs = new LinkedList<Future<?>>();
		for(final Host h : server.getResourceAllocator().getAllHosts()) {
			fs.add(server.getCachedThreadPool().submit(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					cleanRemote(h, baseFolders);
					return null;
				}
				
			}));
		}
		for(Future<?> f : fs) {
			try {
				f.get();
			} catch(Exception e) {
				logger.error("exception occurred during host library clean", e);
			}
		}
	}
}
