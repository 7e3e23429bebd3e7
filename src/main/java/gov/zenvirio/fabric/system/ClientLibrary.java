package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.config.PropertySource;

/**
 * The client lib folder object.
 */
public class ClientLibrary extends Library {

	/**
	 * The logger for this library.
	 */
	private static final Logger logger = Loggers.getLogger(ClientLibrary.class);

	/**
	 * The property for the client library location.
	 */
	public static final String PROP_CLIENT_LIBRARY_LOCATION = "fabric.client.library.path";
	
	/**
	 * Default constructor.
	 * @param c the execution context to retrieve resources for.
	 */
	public ClientLibrary(ExecutionContext c) {
		// getClientLibraryPath is static because it runs in the super() argument, before this
		// instance exists. The IDE warning is only shown outside test and embedded mode.
		super( c, getClientLibraryPath(c), true );

		// if we are running in test mode or embedded, no worries!
		if ( !c.isTestMode() && !c.isEmbeddedMode() ) {
			
			// check to see if we depend on eclipse
			if ( this.dependsOnEclipseProjects() ) {
				
				// show the warning message
				this.showWarningMessage();
				
			}

		}

	}
	
	/**
	 * Show the eclipse warning.
	 */
	private void showWarningMessage() {
	
		// we're using eclipse, warn the user that there may be synch problems with out of date jars
		logger.warn("\n\nFabric System Update has determined that your application is\n" +
			"likely being run from within an IDE and cannot be updated\n" +
			"at this time.  Your application will continue to run but may\n" +
			"experience problems if your locally-installed Fabric\n" +
			"dependencies are out of sync with the Fabric Server you are\n" +
			"connecting to.\n");
		
	}
	
	/**
	 * A convenience method to get the client library path.
	 * @param c the context.
	 * @return the configured library path, or null.
	 */
	private static String getClientLibraryPath( ExecutionContext c ) {
		
		// The path stays null in test or embedded mode, and also when the property is unset.
		String path = null;
		
		// the lib path is only read outside of test and embedded mode
		if ( !c.isTestMode() && !c.isEmbeddedMode() ) {
			path = PropertySource.getDefault().getString(PROP_CLIENT_LIBRARY_LOCATION, null);			
		}
		
		return path;
		
	}
	
}
