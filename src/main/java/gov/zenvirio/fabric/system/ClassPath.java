package gov.zenvirio.fabric.system;

import java.io.File;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * The classpath abstraction object.  Contains a string representing
 * the package classpath and the lib folder.  We use an instance of this 
 * object to aid in resolution and decode all relative paths into 
 * absolute paths at runtime.
 */
public class ClassPath {

	/**
	 * The cached path separator.
	 */
	private static String pathSeparator = null;

	/**
	 * The package installation's lib folder on the local machine, in
	 * an absolute format used by the native file system.  This object
	 * is normalized after instantiation.
	 */
	private String libFolder;
	
	/**
	 * The unresolved, relative classpath.  This may contain relative jar paths.
	 */
	private String unresolved;
	
	/**
	 * The decoded, resolved classpath entries.
	 */
	private transient TreeSet<String>resolved;
	
	/**
	 * Constructor.
	 * @param lib a String indicating the path where the lib folder can
	 * reside.
	 * @param cp a String indicating the contents of the relative classpath.
	 */
	public ClassPath( String lib, String cp ) {

		if (cp == null) cp = "";
		
		this.libFolder = lib;
		this.unresolved = cp;
		this.resolved = new TreeSet<String>();

		// The lib folder must exist, otherwise IllegalArgumentException is thrown. Resolution runs
		// eagerly, so the folder is scanned during construction.
		File f = new File(this.libFolder);
		if ( f.exists() ) {
			// decode the path to something absolute
			this.libFolder = FileSystem.resolvePath(this.libFolder);
			this.resolveAll();
		} else {
			throw new IllegalArgumentException("lib folder " + lib + " does not exist");
		}
		
	}
	
	/**
	 * First stage constructor.
	 * @param lib a String indicating the path where the lib folder can
	 * reside.
	 */
	public ClassPath(String lib) {
		this(lib, null);
	}
	
	/**
	 * Resolves relative paths simply by adding the absolute path of the lib folder
	 * to them and then handing the path off to the resolve method to be
	 * formatted properly and entered into the list of resolved paths.
	 */
	private void resolveAll() {
		
		// reset the list
		this.resolved.clear();
		
		LinkedList<String>absoluteUnresolved = new LinkedList<String>();
		
		// get the seperator
		String fsep = FileSystem.getFileSeparator();
		String psep = ClassPath.getPathSeparator();
		
		// replace all forward and back
		String osUCP = this.unresolved.replace("\\", fsep);
		osUCP = osUCP.replace("/", fsep);
		osUCP = osUCP.replace(":", psep);
		osUCP = osUCP.replace(";", psep);
		
		// always add the absolute system dir to be safe
		absoluteUnresolved.addLast(this.libFolder + fsep + "system" + fsep + "*");
		
		// break up the classpath by the os path separator
		String[] splits = osUCP.split(psep);
		
		for(String item : splits) {
			// Every entry is taken relative to the lib folder. The TreeSet sorts the results, so
			// insertion order does not affect the output.
			absoluteUnresolved.addLast(this.libFolder + fsep + item);
		}
	
		// resolve each absolute path
		for ( String item : absoluteUnresolved ) {
			// resolved is a TreeSet, so duplicate entries collapse and entries stay sorted.
			this.resolve(item, this.resolved);
		}

	}
	
	/**
	 * Resolves an absolute path into jar entries, expanding a trailing wildcard
	 * into the contents of its parent folder.
	 * @param absPath The unresolved absolute path
	 * @param resolved The tree this method will append to.
	 */
	private void resolve( String absPath, TreeSet<String> resolved ) {
		
		File f = new File( absPath );
		String lowercaseName = f.getName().toLowerCase();
		// Names ending in .jar (any case) are added, and a name of exactly "*" is expanded.
		// Anything else is dropped.
		if( lowercaseName.endsWith(".jar") ) {
			
			// resolve the canonical path
			String path = FileSystem.resolvePath(absPath);
			
			// handle spaces
			if ( path.contains(" ") ) {
				// Paths containing spaces are wrapped in double quotes, and the quotes are stored
				// as part of the entry.
				path = "\"" + path + "\"";
			}
			
			// it is a jar, just add it as the system independant path
			resolved.add(path);
			
		} else if ( lowercaseName.equals("*") ) {
			
			// scan the parent for .jars
			File parent = f.getParentFile();
			// A wildcard over a missing folder contributes nothing.
			if ( !parent.isDirectory() || !parent.exists() ) {
				// ignore this
				return;
			}
			// Expansion goes only one level deep: a subfolder's name is neither a .jar nor "*", so
			// it is ignored.
			for ( File file : parent.listFiles() ) {
				resolve( FileSystem.resolvePath( parent.getAbsolutePath() ) 
						+ FileSystem.getFileSeparator() + file.getName(), resolved );
			}
			
		}
		
	}
	
	/**
	 * This is the relative classpath.  This may contain relative jar paths.
	 * @return the unresolved classpath.
	 */
	public String getUnresolved() {
		return this.unresolved;
	}
	
	/**
	 * Returns the decoded, resolved classpath.
	 * @return the resolved classpath.
	 */
	public String getResolved() {
		
		StringBuilder sb = new StringBuilder();
		
		boolean first = true;
		for ( String item : this.resolved ) {
			if ( first && this.resolved.size() > 1 ) {
				
				// first item, do not add a prefix
				first = false;
				sb.append(item);
				
			} else {
			
				// prefix with the path separator for the os
				sb.append( ClassPath.getPathSeparator() + item );
				
			}
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Returns the resolved classpath relative to the lib folder.
	 * 
	 * @return the resolved relative classpath
	 */
	public String getResolvedRelative() {
		
		// get the lib folder with a trailing separator
		String lib = this.libFolder;
		// The lib prefix is stripped together with its trailing separator, e.g.
		// /opt/f/lib/system/a.jar becomes system/a.jar.
		if ( !lib.endsWith(FileSystem.getFileSeparator()) ) {
			lib += FileSystem.getFileSeparator();
		}
		
		// build the relative path list and return it as a string
		TreeSet<String>relative = new TreeSet<String>();
		for ( String s : this.resolved ) {
			relative.add(s.replace(lib, ""));
		}
		
		boolean notFirst = false;
		StringBuilder sb = new StringBuilder();
		for ( String s : relative ) {
			if ( notFirst ) {
				sb.append(ClassPath.getPathSeparator());
			}
			sb.append(s);
			notFirst = true;
		}
		
		return sb.toString();
		
	}
	
	@Override
	public String toString() {
		return getResolved();
	}

	/**
	 * Iterates the cp while adding the given prefix to each entry.
	 * @param prefix The prefix to add to each entry.
	 * @param relCP The classpath to decorate.
	 * @return The classpath.
	 */
	public static String prefixRelativeClasspaths(String prefix, String relCP) {
		
		// A null classpath is returned unchanged.
		if (relCP == null) {
			return relCP;
		}

		// pay attention, this code runs on the server!
		String pathSep = ClassPath.getPathSeparator();
		
		// accept both colon and semicolon separators
		String relcp = relCP.replace(":", pathSep);
		relcp = relcp.replace(";", pathSep);
		
		String[] split = relcp.split(pathSep);
		
		// build the classpath
		StringBuilder sb = new StringBuilder();
		// The output is always joined with ";" whatever the platform. For example, prefix "lib/"
		// with "a.jar:b.jar" gives "lib/a.jar;lib/b.jar".
		for ( int i=0; i < split.length; i++ ) {
			if ( i > 0 ) {
				sb.append(";");
			}
			sb.append(prefix + split[i]);
		}
		
		return sb.toString();
		
	}
	
	/**
	 * A static method to normalize the path separator.
	 * @return a string representing the path separator for the jvm.
	 */
	public static String getPathSeparator() {
		// The separator is cached on first use. Concurrent first calls can only store the same
		// value twice.
		if ( pathSeparator == null ) {
			String sep = System.getProperty("path.separator");
			pathSeparator = sep;
		}
		return pathSeparator;
	}
	
	/**
	 * Returns the current system classpath.
	 * 
	 * @return The output of calling getProperty("java.class.path").
	 */
	public static String getSystemClasspath() {
		return System.getProperty("java.class.path");
	}
	
	/**
	 * Makes sure that paths that are separated by the incorrect token end up
	 * being correct.
	 * @param absolute The absolute path.
	 * @return The absolute path with the correct seperators.
	 */
	public static String validatePathSeparators(String absolute) {
		// Both ':' and ';' become the platform path separator.
		absolute = absolute.replace(":", ClassPath.getPathSeparator());
		absolute = absolute.replace(";", ClassPath.getPathSeparator());
		return absolute;
	}

}
