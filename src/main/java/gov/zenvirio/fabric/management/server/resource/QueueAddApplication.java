package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.system.HostUpdateException;

import java.io.IOException;
import java.util.HashSet;

/** Queued addApplication call implementation.*/ 
class QueueAddApplication extends ResourceAllocatorQueueable {

	/**handles logging */
	private final static Logger logger = Loggers.getLogger(QueueAddApplication.class);

	/** original form of application */
	private ApplicationSettings orig;
		
	/** form of application returned by the allocator */
	private ApplicationSettings modified;

	/** contains the IOException that occurred while adding the application */
	private IOException exception;

	/** contains the ResourceAcquisitionException that occurred */
	private ResourceAcquisitionException rae;

	/**
	 * create new queued addApplication instance
	 * 
	 * @param a  application to start
	 */
	QueueAddApplication(ApplicationSettings a) {
		super(Priority.AddApplication);
		orig = a;
		exception = null;
		rae = null;
	}

	@Override
	void executeImpl(ResourceAllocator r) {
		try {
			// Host libraries are pushed before the application starts, except in Eclipse-project,
			// test or embedded mode.
			if (!r.getLocalServer().getServerLibrary().dependsOnEclipseProjects() && !r.getLocalServer().getExecutionContext().isTestMode() && !r.getLocalServer().getExecutionContext().isEmbeddedMode()) {
				try { 
					r.getLocalServer().getServerLibrary().updateHostLibraries(r.getAllHosts(), new HashSet<>(), orig);
				} catch (HostUpdateException e) {
					// Hosts that failed the update are removed with removeHostImpl directly, since
					// this already runs on the allocator thread.
					for(Host h : e.getFailedHosts()) 
						r.removeHostImpl(h);
				} catch (IOException e) {
					// Other I/O errors in the update are only logged, and the application is still
					// added.
					logger.error("error occurred in host library update", e);
				}
			}
			
			// Errors are kept in fields rather than thrown, because this runs on the allocator
			// thread. waitForApplicationToStart rethrows them on the caller's thread.
			modified = r.addApplicationImpl(orig);
		} catch (IOException e) {
			exception = e;
		} catch (ResourceAcquisitionException e) {
			rae = e;
		}
	}

	/** blocks until execution completes
	 * @return the application as returned by the allocator
	 * @throws InterruptedException if the current thread was interrupted awaiting completion
	 * @throws ResourceAcquisitionException if an error occurred during application startup
	 * @throws IOException  if an I/O error occurred during application startup
	 */
	public ApplicationSettings waitForApplicationToStart() throws InterruptedException, ResourceAcquisitionException, IOException {
		waitForExecution();
		// At most one of the two fields is set, since addApplicationImpl fails with a single
		// exception.
		if (exception != null)
			throw exception;
		if (rae != null)
			throw rae;
		return modified;
	}
}
