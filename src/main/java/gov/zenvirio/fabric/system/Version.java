package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Immutable data structure for representing application version information.
 * 
 * <p>Use {@link #getInstance()} to get at the singleton instance.</p>
 * 
 */
public class Version {
	/**
	 * Shared by toString, property output and timestamp parsing.
	 */
	public static final String MVN_TIMESTAMP_FORMAT = "yyyyMMdd-HHmm";
	
	private static final Logger logger = Loggers.getLogger(Version.class);
	private static final String PROP_ARTIFACTS = "fabric.artifacts";
	private static final String PROP_ARTIFACT = "artifact";
	private static final String PROP_VERSION = "version";
	private static final String PROP_TIMESTAMP = "timestamp";
	private static final String DEFAULT_VERSION = "DEV-SNAPSHOT";
	private static final String DEFAULT_TIMESTAMP = "00000000-0000";
	
	/**
	 * Representation of the version information for a single fabric component or artifact.
	 * 
	 * <p>This information is comprised of a version String and a time stamp both of which should
	 * come in the form of Maven compatible version and time stamp values. Maven expects versions
	 * to be in the form {@code x.y.z-SNAPSHOT} and time stamps to be of the form 
	 * {@code "yyyyMMdd-HHmm"}.</p>
	 * 
	 * <p>Instances are immutable and values cannot be changed after construction.</p>
	 *  
	 */
	public static class Info implements Comparable<Info> {
		private final String artifact;
		private final String version;
		private final long timestamp;
		/**
		 * Equality requires the same artifact, version and timestamp, which are exactly the fields
		 * in the hashed string, so hashCode agrees with equals.
		 */
		private final int hashcode;
		
		private Info(String artifactName, String versionName, long timeMillis) {
			if (artifactName == null) {
				throw new NullPointerException("artifact was null");
			}
			if (versionName == null) {
				throw new NullPointerException("version was null");
			}
			
			this.artifact = artifactName;
			this.version = versionName;
			this.timestamp = timeMillis;
			hashcode = (artifactName + "/" + versionName + "/" + timeMillis).hashCode();
		}
		
		/**
		 * Returns the non-null name of this module or artifact. 
		 */
		public String getArtifact() {
			return artifact;
		}
		
		/**
		 * Returns a non-null identifier representing the version for this fabric module/artifact.
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * Build time of this artifact
		 */
		public long getTimestamp() {
			return timestamp;
		}
		
		private String toProperties(Properties p) {
			p.setProperty(getArtifact() + "." + PROP_VERSION, getVersion());
			p.setProperty(getArtifact() + "." + PROP_TIMESTAMP, fmt().format(new Date(getTimestamp())));
			return getArtifact();
		}
		
		/**
		 * Sort by artifact, then version, then timestamp
		 */
		@Override
		public int compareTo(Info other) {
			int c = artifact.compareTo(other.artifact);
			if(c != 0) return c;
			c = version.compareTo(other.version);
			if(c != 0) return c;
			// Casting the long difference straight to int would truncate it. A difference of
			// 4294967296 would become 0, but signum yields 1.
			return (int) Math.signum((timestamp - other.timestamp));
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality goes through compareTo, keeping it consistent with TreeSet ordering.
			return (o instanceof Info) && compareTo((Info) o) == 0;
		}
		
		@Override
		public int hashCode() {
			return hashcode;
		}

		@Override
		public String toString() {
			return getArtifact() + "-" + getVersion()
					+ " " + new SimpleDateFormat(MVN_TIMESTAMP_FORMAT).format(new Date(getTimestamp()));
		}
		
		/**
		 * Construct the details of a Version from Properties.
		 * 
		 * @return a version details instance for the given artifact info, or null
		 * if the properties or the artifact name are null.
		 */
		public static Info fromProperties(String artifact, Properties p) {
			if(p == null || artifact == null) return null;
			//read the properties from the properties file...
			String pfx = artifact + ".";				
			String version = p.getProperty(pfx + PROP_VERSION, DEFAULT_VERSION);
			String timestamp = p.getProperty(pfx + PROP_TIMESTAMP, DEFAULT_TIMESTAMP);
			
			//parse the timestamp from the string format defined by Maven
			long time = System.currentTimeMillis();
			try {
				time = fmt().parse(timestamp).getTime();
			} catch(ParseException e) {
				//ignore
			}
			return new Info(artifact, version, time);
		}
	}
	
	/**
	 * Built once during class initialization by scanning the classpath for version files.
	 */
	private static final Version instance = createSingleton();
	
	/**
	 * Ordered by Info.compareTo. The same artifact found in two versions gives two entries.
	 */
	private final TreeSet<Info> registered = new TreeSet<Info>();
	
	/**
	 * Populate the given properties instance with values from this Version instance.
	 * 
	 * @param p the properties instance to populate with this Version's details
	 * @return the properties instance pased to this instance's toProperties method
	 */
	private Properties toPropertiesImpl(Properties p) {
		/*
		 * Format is:
		 * 		fabric.artifacts=<artifactId1>,artifactId2>
		 * 
		 * with sub-properties for each artifact:
		 * 
		 * 		<artifactId>.version=<version>
		 * 		<artifactId>.timestamp=<build date>
		 */
		if(registered.isEmpty()) return p;
		// The empty check above is required because it.next() below would throw on an empty list.
		List<String> artifacts = new LinkedList<String>();
		for(Info info : registered) {
			// Two entries for one artifact write the same keys. The later one in sort order wins,
			// and the name appears twice in the list.
			artifacts.add(info.toProperties(p));
		}
		Iterator<String> it = artifacts.iterator();
		String v = it.next();
		while(it.hasNext()) {
			v += "," + it.next();
		}		
		p.setProperty(PROP_ARTIFACTS, v);
		return p;
	}
	
	/**
	 * Look through this classpath for a non-null artifact name. This is done to make it
	 * easier to register artifact information as this instance is created. 
	 */
		
	private boolean register(Class<?> registrar, String versionFile) {
		// Tries the classpath root first, then a path relative to Version's package.
		InputStream is = registrar.getResourceAsStream("/" + versionFile);
		if (is == null) {
			is = registrar.getResourceAsStream("../" + versionFile);
			if (is == null)
				return false;
		}

		Properties p = new Properties();

		try {
			p.load(is);
		} catch (IOException e) {
			return false;
		}

		String artifact = p.getProperty(PROP_ARTIFACT);
		// Files without an artifact name are not registered.
		if (artifact == null) {
			return false;
		}

		DateFormat fmt = fmt();

		String version = p.getProperty(PROP_VERSION, DEFAULT_VERSION);

		String timestamp = p.getProperty(PROP_TIMESTAMP, DEFAULT_TIMESTAMP);
		// maven replaces property values w/ variable references when properties
		// aren't available...
		// so we check to see if that's happened for this value here, and need
		// to substitute w/ a default.
		if ("${maven.build.timestamp}".equals(timestamp)) {
			// An unfilled build placeholder is replaced with the default before parsing.
			timestamp = DEFAULT_TIMESTAMP;
		}
		// parse the timestamp from the string format defined by Maven
		long time;
		try {
			time = fmt.parse(timestamp).getTime();
		} catch (ParseException e) {
			time = System.currentTimeMillis();
		}
		// Returns false when an equal Info is already registered.
		return registered.add(new Info(artifact, version, time));
	}

	
	/*
	 * 
	 * Public methods for interacting with the version of this system.
	 * 
	 */
	/**
	 * Sets this fabric version information within the given properties.
	 * @return the given properties
	 */
	public Properties toProperties(Properties p) {
		return toPropertiesImpl(p);
	}
	
	/**
	 * Copy version details to a new Properties object, not
	 * affecting the system properties.
	 * @return properties describing version of the fabric software
	 */
	public Properties toProperties() {
		return toPropertiesImpl(new Properties());
	}
	
	public void log() {
		// Conflicting versions are logged at error level instead of info.
		boolean verified = verify();
		String msg = show();
		if(verified) logger.info(msg);
		else logger.error(msg);
	}
	
	/**
	 * @return a map of artifact names to sets of unique versions which were detected for each artifact.
	 */
	public Map<String, Set<String>> toVersionMap() {
		Map<String, Set<String>> versionMap = new TreeMap<String, Set<String>>();
		for(Info info : registered) {
			Set<String> versions = versionMap.get(info.getArtifact());
			if(versions == null) {
				versions = new TreeSet<String>();
				versionMap.put(info.getArtifact(), versions);
			}
			versions.add(info.getVersion());
		}
		return versionMap;
	}
	
	/**
	 * Verify that this instance contains once instance of an artifact (test for multiple
	 * versions of Fabric being on the classpath).
	 * 
	 * @return true if no registered artifact was found in more than one version,
	 * false otherwise
	 */
	public boolean verify() {
		Map<String, Set<String>> versionMap = toVersionMap();
		Set<String> versions = new HashSet<String>();
		boolean error = false;
		// Stops at the first artifact found in more than one version.
		for(Set<String> artifactVersions : versionMap.values()) {
			if(artifactVersions.size() > 1) {
				versions.addAll(artifactVersions);
				error = true;
				break;
			}
		}
		if(!error && versions.size() > 1) error = true;
		return !error;
	}
	
	/**
	 * @return a human readable list of version information for all of the artifacts found
	 * by a particular instance of this class. Will also include a detailed error 
	 * message if the versions do not match throughout the entire classpth.
	 */
	public String show() {
		boolean error = !verify();
		
		StringBuilder msg = new StringBuilder();
		if(error) {			
			msg.append("Multiple Fabric versions detected on local classpath:\n");
		} else {
			msg.append("Fabric component versions:\n\n");
		}
		
		Map<String, Set<String>> versionMap = toVersionMap();
		
		for(String artifact : versionMap.keySet()) {
			Set<String> versions = versionMap.get(artifact);
			
			msg.append(" - ").append(artifact).append(":");
			
			Iterator<String> it = versions.iterator();
			// Every set from toVersionMap holds at least one version, so next() always succeeds.
			msg.append(it.next());
			
			while(it.hasNext()) {
				msg.append(",").append(it.next());
			}
			
			msg.append("\n");			
		}
		
		return msg.toString();
	}
	
	/**
	 * Parses the versions registered with this class and returns a very concise 
	 * one-line string. Will indicate if the registered versions fail verification,
	 * and if the versions detected contain the string {@code snapshot}. 
	 * 
	 * @return the concise version string
	 */
	public String showConcise() {
		
		boolean dev = false;
		
		// MAX_VALUE marks a part that was never parsed. Any parsed value lowers it through min.
		int unset = Integer.MAX_VALUE;
		int major = unset;
		int minor = unset;
		int update = unset;
		
		Map<String, Set<String>> versionMap = toVersionMap();
		
		for(String artifact : versionMap.keySet()) {
			Set<String> versions = versionMap.get(artifact);
			
			for (String ver : versions) {
				ver = ver.toLowerCase();
				if (ver.contains("snapshot")) {
					dev = true;
				}
				// For example, "1.4.2-SNAPSHOT" becomes "1.4.2" and sets dev. Each part takes its
				// minimum independently, so "1.9.0" and "2.0.5" together give "1.0.0".
				ver = ver.replace("-", "").replace("snapshot", "");
				String[] parts = ver.split("\\.");
				try {
					major = Math.min(major, Integer.parseInt(parts[0]));
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					// ignore
				}
				try {
					minor = Math.min(minor, Integer.parseInt(parts[1]));
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					// ignore
				}
				try {
					update = Math.min(update, Integer.parseInt(parts[2]));
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					// ignore
				}
			}
		}
		
		StringBuilder result = new StringBuilder();
		
		// The number is shown only when all three parts parsed from at least one version.
		if (major != unset && minor != unset && update != unset) {
			result.append(major).append(".").append(minor).append(".").append(update);
		}
		
		if (dev) {
			result.append(" ").append("[DEV]");
		}
		
		if(!verify()) {
			result.append(" [!]");
		}
		
		return result.toString();
	}
	
	// -- Static

	/**
	 * Construct a version type by looking for all resources on the current
	 * classpath which include version information.
	 * 
	 * @return version detected for this instance
	 */
	private static Version createSingleton() {
		Version v =  new Version();
		//names of version files on the classpath
		String[] versionFiles = new String[] {
			"fabric-common.version",
			"fabric-client.version",
			"fabric-client-ui.version",
			"fabric-driver.version",
			"fabric-embedded.version",
			"fabric-host.version",
			"fabric-node.version",
			"fabric-samples.version",
			"fabric-server.version",
			"fabric-x.version"
		};
		// Missing or unreadable files are skipped silently.
		for(String s : versionFiles) {
			v.register(Version.class, s);
		}		
		return v;
	}
	
	private static DateFormat fmt() {
		// A new formatter per call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(MVN_TIMESTAMP_FORMAT);
	}
	
	public static Version getInstance() {
		return instance;
	}
}
