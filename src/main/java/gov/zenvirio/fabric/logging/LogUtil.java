package gov.zenvirio.fabric.logging;

import gov.zenvirio.fabric.system.FileSystem;

import java.io.File;

/** Provides a utility set of static methods for log files. */
public class LogUtil{
	
	/** The property used by Log4j to determine logging configuration. */
	public static final String PROP_LOG_CONFIG = "log4j.configuration";
	
	/** Deletes log files older than 1 week. */
	public static void cleanLogFolder(){
		try{
			// Relative to the working directory. A missing folder means there is nothing to clean.
			File folder = new File( "log" );
			
			if( !folder.isDirectory() ){
				return;
			}
		
			long now = System.currentTimeMillis();
			
			// One week in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000.
			long maxAge = 1000l * 60l * 60l * 24l * 7l;
			
			// listFiles returns null on an I/O error; the resulting exception is caught below.
			// Subdirectories are left alone.
			for( File file : folder.listFiles() ){
				if( file != null && file.isFile() ){
					long modTime = file.lastModified();
					
					if( now - modTime > maxAge ){
						if( !file.delete() ){
							// A file that cannot be deleted now is retried when the JVM exits.
							file.deleteOnExit();
						}
					}
				}
			}
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	/** 
	 * Creates a standardized log file name.
	 * 
	 * @param appName The application name.
	 * @param nodeID The node number.
	 * @param suffixes Optional set of objects whose {@code toString()} values signify 
	 * other unique file indicators, for instance a version number or a task ID.
	 * 
	 * @return A log file name that may be appended to the "log" folder.
	 */
	public static String createNodeLogFileName( String appName, int nodeID, Object...suffixes ){
			
		// E.g. nodeID 3 with suffixes ("v2", null, 7) gives "node-<name>-3-v2-7.log"; null
		// suffixes are skipped.
		StringBuilder sb = new StringBuilder( "node-" );
		sb.append( FileSystem.makeApplicationNamePlatformCompatible( appName ) );
		sb.append( '-' );
		sb.append( nodeID );
		if( suffixes != null && suffixes.length > 0 ){
			for( Object s : suffixes ){
				if( s != null ){
					sb.append( '-' );
					sb.append( s.toString() );
				}
			}
		}
		sb.append( ".log" );
			
		return sb.toString();
		
	}
	
	/** 
	 * Explicitly sets log configuration properties if they have not been set before.
	 */
	public static void initializeLoggingProperties(){
		if( System.getProperty( PROP_LOG_CONFIG ) == null ){
			// A value already set, on the command line or earlier in the process, is left
			// unchanged.
			System.setProperty( PROP_LOG_CONFIG, "file:" + FileSystem.findLogConfigurationFilePath() );
		}
	}
	
	
	private LogUtil(){ }

}
