package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.system.Library;

/** 
 * Queued remove application call. 
 */
class QueueRemoveApplication extends ResourceAllocatorQueueable {
	/** application to remove */
	private ApplicationSettings app;
	
	/** 
	 * create new queued remove application call 
	 * 
	 * @param a  application to remove
	 */
	QueueRemoveApplication(ApplicationSettings a) {
		super(Priority.RemoveApplication);
		app = a;
	}

	@Override
	void executeImpl(ResourceAllocator r) {
		// Allocator state is removed first. Then the local libraries go, along with this
		// application's user folder prefix on every host.
		r.removeApplicationImpl(app);
		
		// also remove application libraries, locally and on all hosts
		r.getLocalServer().getServerLibrary().removeLocalLibraries(app);
		r.getLocalServer().getServerLibrary().cleanAllHostLibraries(Library.createUserFolderPrefix(app.getApplicationName()));
	}
}
