package gov.zenvirio.fabric.logging;

import gov.zenvirio.fabric.logging.filters.AllowedPackagesFilter;
import gov.zenvirio.fabric.logging.filters.ExcludedPackagesFilter;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.Library;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A static container class that serves as a registry for logger objects to use a centralized appender. 
 * The class also has some auxiliary logging utility methods.
 */
public class Loggers{
	
        /** 
         * Property to enable or disable console logging. If the property is not set, console 
         * logging is enabled.
         */
	public static final String PROP_CONSOLE_LOGGING_ENABLED = "fabric.console.logging.enabled";
	
	/** 
	 * A filter that only allows logs from the fabric package, so that logs from other 
	 * packages are filtered out of the fabric log file. 
	 */
	private static final Filter DEFAULT_FABRIC_LOG_FILTER = new AllowedPackagesFilter( "gov.zenvirio.fabric" );
	/**
	 * Added to every application log file, while the filter above goes on the fabric log file, so
	 * the two kinds of file are split by package.
	 */
	private static final Filter DEFAULT_APP_LOG_FILTER = new ExcludedPackagesFilter( "gov.zenvirio.fabric" );
	
	/** String key value of the property that can be set for FABRIC to log to a specific level. */
	public static final String PROP_LOG_LEVEL = "fabric.log.level";
	
    /**
     * Used as an ordered set: keys are the appenders and values are always null. Order is
     * registration order, with the console first when it is enabled at startup.
     */
    private static final Map<Appender, Object> appenders;
    /**
     * Keyed by class name through ClassComparator, so same-named classes from different class
     * loaders share one Logger.
     */
    private static final Map<Class<?>, Logger> loggers;
    
    private static final ConsoleAppender console;
    
    private static Level level;
    
    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";
    
    private static final Library lib;
    
    private static final Set<String> files;

    static{
	    // Order matters: appenders and console must exist before setConsoleLoggingEnabled below
	    // uses them. An unrecognized level property falls back to Info.
	    appenders = new LinkedHashMap<Appender, Object>();
	    loggers = new TreeMap<Class<?>, Logger>( new ClassComparator() );
	    console = new ConsoleAppender();
	    level = Level.fromString( PropertySource.getDefault().getString( PROP_LOG_LEVEL, "info" ) );
    	lib = new Library( ExecutionContext.DEFAULT, false ){};
	    files = new HashSet<String>();
	    
	    Loggers.setConsoleLoggingEnabled( 
	    		PropertySource.getDefault().getBoolean( PROP_CONSOLE_LOGGING_ENABLED, true ) );
	}
	
        /** Enables or disables console logging. */
	public static void setConsoleLoggingEnabled( boolean enabled ){
		synchronized ( appenders ) {
			// Idempotent: enabling twice, or disabling when the console is absent, changes
			// nothing.
			if( enabled && !appenders.containsKey( console ) ){
				appenders.put( console, null );
			}else if( !enabled && appenders.containsKey( console ) ){
				appenders.remove( console );
			}
		}
	}

	/** Sets the new filtering level by which loggers will emit data. */
	public static void setLevel( Level newLevel ){
		// A null level is ignored and the current level is kept.
		if( newLevel == null ){
			return;
		}
		level = newLevel;
	}
	
	/** Adds a logging appender to the associated loggers. */
	private static void addAppender( Appender a ){
		synchronized (appenders) {
			appenders.put( a, null );
		}
	}
	
	/** 
     * Completely closes all appenders and frees any resources. The behavior of 
     * any log operations after closing this stream is undefined. 
     */
	public static void close(){
		
		// Appenders stay registered after closing, so later messages still reach them and each
		// appender decides what to do with them.
		for( Appender a : appenders.keySet() ){
			a.close();
		}
	}
	
	/**
	 * Returns a date format object that can be used to convert {@link Date} objects
	 * to strings and vice versa. All loggers emit date/time inforation in the same format,
	 * that is {@link Loggers#DATE_FORMAT}.
	 * @return A date format object with the specified format string.
	 */
	public static DateFormat getDateFormat(){
		// A new instance every call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat( DATE_FORMAT );
	}
	
	/**
	 * Returns the minimum {@link Level} at which any loggers will emit content.
	 * @return The logging level.
	 */
	public static Level getLevel(){
		return level;
	}
	
	/**
	 * Obtains a {@link Logger} for the specified class.
	 * 
	 * @param loggerClass The class to create a logger for.
	 * @return The logger assigned for the specified logger class.
	 */
	public static Logger getLogger( Class<?> loggerClass ){
		synchronized (loggers) {
			// The same Logger is returned for a class on every call. A null class fails inside
			// ClassComparator.
			Logger l = loggers.get( loggerClass );
			if( l == null ){
				Logger fl = new Logger( loggerClass );
				loggers.put( fl.getLoggedClass(), fl );
				l = fl;
			}
			return l;
		}		
	}
	
	/**
	 * Returns boolean of whether the subject contains the search phrase, ignoring case.
	 * @param subj
	 * @param phrase
	 */
	private static boolean containsIgnoreCase( String subj, String phrase ){
		return subj.toLowerCase().contains( phrase.toLowerCase() );
	}
	
	private static boolean isLogFileActive( File f ) throws IOException{
		synchronized( files ){
			for( String file : files ){
				// Compares canonical paths, so different spellings of the same file under "log"
				// still match.
				if( new File( "log", file ).getCanonicalFile().equals( f.getCanonicalFile() ) ){
					return true;
				}
			}
			return false;
		}
	}
	
	/** 
	 * Adds a log file to the active logging, with custom filters that may be used
	 * to remove any extraneous output from the file. If the log file is already active 
	 * (regardless of the associated filters) then the call is ignored. Otherwise an 
	 * existing file of that name is replaced.
	 * 
	 * @param file An application log file to which logging messages that make it past 
	 * the filters should be written. The file path should be relative to the log folder.
	 * @param filters A list of filters though which all logged messages must pass before 
	 * being added to the file.
	 */
	public static void addLogFile( String file, Filter...filters ){
		try{
			synchronized( files ){
				// Duplicates are detected by the exact string, so another spelling of the same
				// path adds a second appender.
				if( files.contains( file ) ){
					return;
				}
				File f = new File( "log", file );
				
				if( f.exists() ){
					// The old file is removed; FileOutputStream would truncate it anyway. The
					// parent is never null, since it is at least "log".
					f.delete();
				}else{
					f.getParentFile().mkdirs();
				}
				
				FileAppender fAppender = new FileAppender( f );
				//filter out fabric log messages
				fAppender.addFilter( DEFAULT_APP_LOG_FILTER );
				// Caller filters come after the package filter, in the given order. They run on
				// the AsyncAppender's worker thread, not the logging thread.
				for( Filter filter : filters ){
					fAppender.addFilter( filter );
				}
				
				addAppender( new AsyncAppender( fAppender ) );
				// Recorded only after the appender exists, so a failed open leaves the name free
				// for a later retry.
				files.add( file );
			}
			
		}catch( IOException e ){
			e.printStackTrace();
		}
		
	}
	
	/** 
	 * If the context is a non-embedded, out-of-IDE, live context, then an appender to
	 * the specified file name will be constructed for use with the Fabric package.
	 * 
	 * @see {@link ExecutionContext#isEmbeddedMode()} for details about embedded 
	 * mode. 
	 * 
	 * @see {@link Library#dependsOnEclipseProjects()} for details about Eclipse mode.
	 */
	public static void addFabricLogFile( ExecutionContext context, String file ){
		// If any of these three checks holds, no fabric log file is created.
		if( context.isEmbeddedMode() || context.isTestMode() || lib.dependsOnEclipseProjects() ){
			return;
		}
		
		try{
			synchronized( files ){
				if( files.contains( file ) ){
					return;
				}
				File f = new File( "log", file );
				
				if( f.exists() ){
					f.delete();
				}else{
					f.getParentFile().mkdirs();
				}
				FileAppender fAppender = new FileAppender( f );
				fAppender.addFilter( DEFAULT_FABRIC_LOG_FILTER );
				addAppender( new AsyncAppender( fAppender ) );
				files.add( file );
			}
			
		}catch( IOException e ){
			e.printStackTrace();
		}
		
	}
	
	/** 
	 * Returns a sorted tree set of paths that are relative to the log folder for 
	 * the active set of log files.
	 * 
	 * @return The set of active log files.
	 */
	public static TreeSet<String> getActiveLogFilePaths(){
		TreeSet<String> set = new TreeSet<String>();
		synchronized (files) {
			// A sorted copy, so callers cannot change the active set.
			set.addAll( files );
		}
		return set;
	}
	
	/** 
	 * Reads the specified number of characters from the end of the given file, using a 
	 * ring buffer. If the file does not exist or is empty, then {@code null} is returned.
	 * 
	 * @param filename The name of the file, relative to the log folder.
	 * @param charsToRead The number of characters to read from the file.
	 * 
	 * @return The current character set of the file.
	 */
	public static char[] readLogFile( String filename, int charsToRead ){
		// Only the last charsToRead characters are kept. Line breaks become '\n', and one is added
		// after the last line. E.g. "ab\ncd" with charsToRead 4 returns "\ncd\n". Zero or negative
		// charsToRead, or a missing file, returns null.
		LinkedList<Character> characters = new LinkedList<Character>();
		
		BufferedReader fr;
		try {
			fr = new BufferedReader( new FileReader( 
					new File( "log", filename ) ) );
			String line = null;
			while( (line = fr.readLine() )!= null ){
				for( int i = 0; i < line.length(); ++i ){
					characters.addLast( line.charAt( i ) );
				}
				characters.addLast( '\n' );
				
				// Trimming after each line keeps memory near charsToRead plus one line, but the
				// whole file is still read.
				while( characters.size() > charsToRead ){
					characters.removeFirst();
				}
			}
			fr.close();
		} catch ( IOException e ) {
			//empty storage is the default response
		}
		
		if( characters.isEmpty() ){
			return null;
		}
		
		char[] chars = new char[ characters.size() ];
		int index = 0;
		
		for( Character c : characters ){
			if( c == null ){
				c = '\uFFFF';
			}
			chars[ index ] = c.charValue();
			
			++index;
		}
		
		return chars;
	}
	
	/**
	 * Searches a given file for a certain word or phrase and returns a SearchResult object if 
	 * found.
	 * 
	 * @param searchPhrase The word or phrase to search for.
	 * @param f The file to look into.
	 * @return A {@link SearchResult} object or null if not found.
	 */
	public static SearchResult searchFile( String searchPhrase, File f ){
		// Only the last match is returned. Its prior-match count tells how many earlier lines
		// matched, e.g. 2 for the third match.
		SearchResult result = null;
		OutputType output = OutputType.getOutputTypeForFile( f );
		FabricProcessType type = FabricProcessType.getFabricProcessTypeForFile( f );
		
		BufferedReader reader = null;
		String prevLine = null;
		String curLine = null;
		String nextLine = null;
		boolean checkNextLine = true;
		
		try{
			long lastModified = f.lastModified();
			boolean active = isLogFileActive( f );
			
			reader = new BufferedReader( new FileReader( f ) );
		
			// An empty file returns null without reading.
			if( !reader.ready() ){
				return result;
			}
			
			curLine = reader.readLine();
	
			if( containsIgnoreCase( curLine, searchPhrase ) ){
				//found first line
				result = new SearchResult( 
							type, 
							output, 
							f.getName(), 
							prevLine, 
							curLine, 
							nextLine, 
							lastModified, 
							result == null ? 0 : result.getPriorMatchesInFile() + 1,
							active 
						);	
			}
			if( !reader.ready() ){
				return result;
			}
			
			prevLine = curLine;
	
			curLine = reader.readLine();
			// Reads one line ahead so a match can carry the following line as context. curLine is
			// checked only after its successor has been read.
			while( reader.ready() ){
				// read a line in advance, if we find the current line we can then check the next as well
				nextLine = reader.readLine();
		
				if( containsIgnoreCase( curLine, searchPhrase ) ){
					result = new SearchResult( 
									type, 
									output, 
									f.getName(), 
									prevLine, 
									curLine, 
									nextLine, 
									lastModified, 
									result == null ? 0 : result.getPriorMatchesInFile() + 1,
									active
								);
				}
				
				prevLine = curLine;
				curLine = nextLine;
			}
			//we've reached the end of the file, our current line should be the last line
			reader.close();
			// The loop never checks the last line it reads, so that line is checked here.
			if( checkNextLine && curLine != null && containsIgnoreCase( curLine, searchPhrase ) ){
				// curLine is the last line, so we cannot get context, but if the text is found, set it as subject
				result = new SearchResult( 
								type, 
								output, 
								f.getName(), 
								prevLine, 
								curLine, 
								nextLine, 
								lastModified, 
								result == null ? 0 : result.getPriorMatchesInFile() + 1,
								active
							);
			}
		}catch( IOException e ){
			//on an I/O error, return whatever was found so far
		}finally{
			try{
				if( reader != null ){
					reader.close();
				}
			}catch( IOException ignore ){
				//ignore, we are exiting now anyway
			}
		}
		
		return result;

	}
	
	/** 
	 * Returns the list of pending output appenders to which the logging output
	 * should be written.
	 * @return A list of appenders.
	 */
	static List<Appender> getAppenders(){
        // Returns a copy, so callers can iterate without holding the lock while appenders are
        // added or removed.
        synchronized( appenders ){
        	return new LinkedList<Appender>( appenders.keySet() );
        }
	}
	
	private static class ClassComparator implements Comparator<Class<?>>{
		@Override
		public int compare( Class<?> c1, Class<?> c2 ){
			// Orders by fully qualified class name.
			return c1.getName().compareTo( c2.getName() );
		}
		
	}
}
