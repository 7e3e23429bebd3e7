package gov.zenvirio.fabric.statistics;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.server.ClientServer;
import gov.zenvirio.fabric.state.ApplicationChangeMonitor;
import gov.zenvirio.fabric.state.ClientState;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.util.Statistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An application change listener which generates statistics updates every time a monitored state update
 * is caused by application-system activity. Statistics are written as zipped properties entries each time a
 * state update is generated for an application, and at the time of final application shutdown a
 * summary properties file is written.
 */
public class StatisticsCollector implements ApplicationChangeMonitor.AppChangeListener {

	/**
	 * The default statistics folder name.
	 */
	public static final String DEF_STATS_FOLDER_NAME = "stats";
	
	/**
	 * Logger used by class instances.
	 */
	private static final Logger logger = Loggers.getLogger(ApplicationChangeMonitor.class);
	
	/**
	 * The format used when numbering the update entries.
	 */
	private static final String COUNT_FORMAT = "000000000";
	
	/**
	 * The (automatically created) folder to which statistics files will be written.
	 */
	private File outputFolder;
	
	/**
	 * The backing ClientServer used to fetch system properties (which aren't stored in Fabric state).
	 */
	private ClientServer server;
	
	/**
	 * Maps application names to their respective containers which hold all the state for applications which
	 * are currently running.
	 */
	private Map<String,AppContainer> map;
	
	/**
	 * Whether or not new stats files can be created/written to.
	 */
	private final boolean canWrite;
	
	/**
	 * Constructor for StatisticsCollector instances.
	 * 
	 * @param server
	 *            The client server to which this app change listener will be attached.
	 * @param outputFolder
	 *            The (automatically created) folder to which statistics files will be written.
	 */
	public StatisticsCollector(ClientServer server, File outputFolder) {
		
		// instantiate class data
		this.server = server;
		this.outputFolder = outputFolder;
		this.map = new HashMap<String,AppContainer>();
		
		// normalize this variable out, since this is just about every access
		this.canWrite = outputFolder.isDirectory() || outputFolder.mkdirs();
		// canWrite is decided once here. If the folder can't be created, every listener callback
		// returns at once for the life of this collector.
		if (! this.canWrite) {
			logger.error(
				"statistics output folder \"{}\" does not exist and could not be created, no statistics will be gathered.",
				outputFolder
			);
		}
		
	}
	
	/**
	 * Builds a file name from an application name and a Fabric state which corresponds to it.
	 * 
	 * @param name
	 *            The name of the application for which to build a file name.
	 * @param state
	 *            The current state corresponding to the application.
	 * @return A file-name "safe" for the current platform build from the application name.
	 */
	private String fileNameFor(String name, FabricState state) {
		// sample time format: 2015-06-05-13-04-33-822-EDT
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS-z");
		// Illegal file characters are removed from the name, e.g. "my app:1" becomes "myapp1". The
		// driver start time is then appended, so runs with different start times get separate
		// files. The driver state for the name must be present.
		return FileSystem.makeApplicationNamePlatformCompatible(name)+"-"+df.format(new Date(state.getServerState().getDriverState().get(name).runningSince()));
	}
	
	/**
	 * Dumps application statistics from a Fabric state object to an output stream.
	 * 
	 * @param os
	 *            The output stream to dump to.
	 * @param ac
	 *            The app container object holding current and previous iterations of stats results.
	 * @param state
	 *            The Fabric state which will be dumped to the output stream.
	 * @param comment
	 *            The comment to include in the properties file.
	 * @throws IOException after I/O errors.
	 */
	private void dumpStats(OutputStream os, AppContainer ac, FabricState state, String comment) throws IOException {
		dumpStats(os, ac, Statistics.asProperties(ac.appName, state), comment);
	}
	
	/**
	 * Dumps application statistics from a properties object to an output stream.
	 * 
	 * @param os
	 *            The output stream to dump to.
	 * @param ac
	 *            The app container object holding current and previous iterations of stats results.
	 * @param p
	 *            The properties which will be dumped to the output stream.
	 * @param comment
	 *            The comment to include in the properties file.
	 * @throws IOException after I/O errors.
	 */
	private void dumpStats(OutputStream os, AppContainer ac, Properties p, String comment) throws IOException {
		// user.name is added to p itself, so the snapshot kept below carries it too.
		if (ac.user != null) {
			p.setProperty("user.name", ac.user);
		}
		// The sorted copy is only used for writing, so keys come out in ascending string order.
		Properties s = new SortedProperties();
		s.putAll(p);
		s.store(os, comment);
		// The unsorted snapshot is kept as the latest statistics, and appStopped writes it as the
		// summary.
		ac.cur = p;
	}
	
	/*
	 * (non-Javadoc)
	 * @see gov.zenvirio.fabric.state.ApplicationChangeMonitor.AppChangeListener#appStarted(java.lang.String, gov.zenvirio.fabric.state.FabricState)
	 */
	@Override
	public void appStarted(String name, FabricState state) {
		if (! this.canWrite) {
			return;
		}
		try {
			// The zip file is opened outside the lock; only the map insertion is guarded.
			String fileName = fileNameFor(name, state);
			FileOutputStream fos = new FileOutputStream(new File(outputFolder, fileName+".zip"));
			ZipOutputStream zos = new ZipOutputStream(fos);
			// keep a container reference around so we can access app name, state data, user data, etc
			synchronized (map) {
				AppContainer ac = new AppContainer(name, zos);
				ac.fileName = fileName;
				// This lookup may find no user yet. appUpdated retries it while the user is still
				// null.
				ac.populateUsername(state);
				map.put(name, ac);
			}
		} catch (IOException e) {
			logger.error("error creating zipped stats file for application \"{}\"", name, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see gov.zenvirio.fabric.state.ApplicationChangeMonitor.AppChangeListener#appUpdated(java.lang.String, gov.zenvirio.fabric.state.FabricState)
	 */
	@Override
	public void appUpdated(String name, FabricState state) {
		if (! canWrite) {
			return;
		}
		// All zip writes happen under the map lock, so updates from different threads never
		// interleave entries in one stream.
		synchronized (map) {
			AppContainer ac = map.get(name);
			// a state without the driver's state holds no statistics: keep the last ones for the summary
			if (ac == null || ac.closed || state.getServerState() == null || state.getServerState().getDriverState(name) == null) {
				return;
			}
			ac.populateUsername(state);
			// On a write failure the container is closed but left in the map. Its closed flag
			// makes later updates skip it until appStopped removes it.
			try {
				DecimalFormat df = new DecimalFormat(COUNT_FORMAT);
				// Entries are numbered from zero with nine digits, e.g. 000000000.properties then
				// 000000001.properties. putNextEntry closes the previous entry.
				ZipEntry ze = new ZipEntry(df.format(ac.updateCount++)+".properties");
				ac.output.putNextEntry(ze);
				dumpStats(ac.output, ac, state,"real-time statistics");
			} catch (IOException e) {
				// signal to remove
				ac.close();
				// log
				logger.error("error occurred during stats update for application \"{}\", removing from further updates.", name, e);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see gov.zenvirio.fabric.state.ApplicationChangeMonitor.AppChangeListener#appStopped(java.lang.String, gov.zenvirio.fabric.state.FabricState)
	 */
	@Override
	public void appStopped(String name, FabricState state) {
		if (! canWrite) {
			return;
		}
		// remove from app map and write the summary file
		AppContainer ac;
		synchronized (map) {
			// Once the container is removed under the lock, no update can reach it, so closing it
			// and writing the summary run without the lock.
			ac = map.remove(name);
		}
		if (ac == null) {
			// app either never started or failed to initialize
			return;
		}
		// close the zipped real-time stats
		ac.close();
		// write the summary stats file
		FileOutputStream fos = null;
		// If no update ever succeeded there is no snapshot, so only the zip file remains and no
		// summary file is written.
		if (ac.cur == null) {
			return;
		}
		try {
			// The summary shares the zip file's base name but uses a .properties extension.
			fos = new FileOutputStream(new File(outputFolder, ac.fileName+".properties"));
			dumpStats(fos, ac, ac.cur, "summary statistics");
		} catch (IOException e) {
			logger.error("exception occurred during summary statistics write for application \"{}\"", name, e);
		} finally {
			if (fos != null) {
				try {
					// A close failure here is ignored; a failed write has already been logged
					// above.
					fos.close();
				} catch (IOException ioe) {
					// don't care
				}
			}
		}
		
	}
	
	/**
	 * The basic outer container which holds the main and summary stats properties objects for a particular application.
	 */
	private class AppContainer {
		/**
		 * There is one container per running application, created in appStarted and removed in
		 * appStopped. The non-volatile fields are used under the map lock or after removal from
		 * the map.
		 */
		private String appName;
		private String user;
		private ZipOutputStream output;
		private String fileName;
		private Properties cur;
		private volatile int updateCount;
		private volatile boolean closed;
		
		private AppContainer(String name, ZipOutputStream out) {
			appName = name;
			user = null;
			cur = null;
			output = out;
			updateCount = 0;
			closed = false;
		}
		
		private void populateUsername(FabricState state) {

			// check the user name
			if (user != null) {
				// Once a user name is found it is never fetched again. While it is null, each call
				// retries.
				return;
			}
			
			// get the client state
			ClientState cs = state.getClientState(appName);
			if (cs == null) {
				return;
			}

			try {

				// get the system properties
				Properties p = server.getSystemProperties(cs.getClientID());
				if (p == null) {
					return;
				}

				// read the user name
				user = p.getProperty("user.name");

			} catch (IOException e) {
				logger.error("error retrieving user name for application \"{}\"", appName, e);
			}
		}
		
		private void close() {
			if (closed) {
				// already closed
				return;
			}
			try {
				// Flush errors are ignored so that the close below is still attempted.
				output.flush();
			} catch (IOException e) {
				// don't care
			}
			try {
				// closed is set before close(), so even a failing close stops any further writes.
				closed = true;
				output.close();
			} catch (IOException e) {
				logger.error("could not close output stream for application \"{}\"", appName, e);
			}
		}
		
	}
	
	/**
	 * The sorted properties class used to write more human-friendly statistic files.
	 */
	private static class SortedProperties extends Properties {

		/**
		 * The unique serial version ID.
		 */
		private static final long serialVersionUID = 1L;

		/*
		 * (non-Javadoc)
		 * @see java.util.Properties#keys()
		 */
		@Override
		public Enumeration<Object> keys() {
			// Returns the keys sorted by their string form. Every key is cast to String, so a
			// non-String key throws ClassCastException.
			Enumeration<Object> keysEnum = super.keys();
			Vector<Object> keyList = new Vector<Object>();
			while (keysEnum.hasMoreElements()) {
				 keyList.add((String) keysEnum.nextElement());
			}
			Collections.sort(keyList, new Comparator<Object>(){
				@Override
				public int compare(Object o1, Object o2) {
					return o1.toString().compareTo(o2.toString());
				}
			});
			return keyList.elements();
		}
	}

}
