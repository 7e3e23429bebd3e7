package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Monitors application additions and removals by implementing {@link FabricStateChangeListener} and
 * respecting the immutable Fabric State contract.
 * 
 * 
 */
public class ApplicationChangeMonitor implements FabricStateChangeListener {
    /**
     * Listener calls happen while the listeners lock is held, so a slow listener holds up every
     * other notification and state change.
     */
    private final static Logger logger = Loggers.getLogger(ApplicationChangeMonitor.class);
    /**
     * Maps each known application name to the last FabricState that contained it. It is guarded by
     * the listeners lock, not its own.
     */
    private Map<String, FabricState> apps = new TreeMap<String, FabricState>();
    private List<AppChangeListener> listeners = new LinkedList<AppChangeListener>();

    /**
     * 
     * Allows a client to listen for changes in applications as Fabric Monitor notices
     * changes in the Fabric States
     */
    public static interface AppChangeListener {
	/**
	 * executed whenever an application has been dropped from subsequent Fabric States
	 * @param name application name
	 * @param finalState the final Fabric State with the name of the application
	 */
	void appStopped(String name, FabricState finalState);

	/**
	 * executed whenever an application has been added in to subsequent Fabric States
	 * @param name application name
	 * @param newState the new Fabric State with the name of the application
	 */
	void appStarted(String name, FabricState newState);

	/**
	 * executed whenever an new Fabric State is created
	 * @param name application name
	 * @param newState the new Fabric State
	 */
	void appUpdated(String name, FabricState newState);
    }

    /**
     * fire {@link AppChangeListener#appStopped(String, FabricState)} against
     * all registered listeners
     * @param name application name
     * @param state the final Fabric State for the application
     */
    protected void fireAppStopped(String name, FabricState state) {
	// An exception from one listener is logged and the loop goes on to the next, so every listener
	// is still called.
	synchronized (listeners) {
	    for (AppChangeListener l : listeners) {
		try {
		    l.appStopped(name, state);

		} catch (Exception e) {
		    logger.error("error occurred during fireAppStopped, removing offending listener \"{}\"", l, e);
		}
	    }
	}
    }

    /**
     * fire {@link AppChangeListener#appStarted(String, FabricState)} against all registered listeners
     * @param name application name
     * @param state the first Fabric State containing the new application
     */
    protected void fireAppStarted(String name, FabricState state) {
	synchronized (listeners) {
	    for (AppChangeListener l : listeners) {
		try {
		    l.appStarted(name, state);

		} catch (Exception e) {
		    logger.error("error occurred during fireAppStarted, removing offending listener \"{}\"", l, e);
		}
	    }
	}
    }

    /**
     * fire {@link AppChangeListener#appUpdated(String, FabricState)} against all registered listeners
     * @param name application name
     * @param state the new Fabric State
     */
    protected void fireAppUpdated(String name, FabricState state) {
	synchronized (listeners) {
	    for (AppChangeListener l : listeners) {
		try {
		    l.appUpdated(name, state);

		} catch (Exception e) {
		    logger.error("error occurred during fireAppUpdated, removing offending listener \"{}\"", l, e);
		}
	    }
	}
    }

    /**
     * register a application listener to be notified when the Fabric State contains a new or dropped application
     * @param l callback
     * @return self
     */
    public ApplicationChangeMonitor addAppChangeListener(AppChangeListener l) {
	// Listeners are called in the order they were added. Adding the same one twice makes it fire
	// twice.
	synchronized (listeners) {
	    listeners.add(l);
	}
	return this;
    }

    @Override
    public void fabricStateChanged(FabricState state) {
	// This read happens before the lock is taken. Only the comparison against apps and the firing
	// are serialized.
	Set<String> curApps = state.getApplicationNames();
	synchronized (listeners) {
	    // This is a snapshot of the previous names. The removal loop below deletes from apps, and
	    // iterating a copy avoids changing the map under its own iterator.
	    Set<String> prevApps = new TreeSet<String>(apps.keySet());

	    // all current apps that were updated
	    for (String app : curApps) {
		if (prevApps.contains(app)) {
		    apps.put(app, state);
		    this.fireAppUpdated(app, state);
		}
	    }

	    // removed
	    for (String app : prevApps) {
		if (!curApps.contains(app)) {
		    // apps still holds the last state that listed the application, so appStopped receives
		    // that state and not the new one.
		    FabricState appState = apps.remove(app);
		    fireAppStopped(app, appState);
		}
	    }

	    // created
	    for (String app : curApps) {
		if (!prevApps.contains(app)) {
		    ApplicationState appState = state.getClientState(app);
		    // An application without a client state is not recorded. It is treated as new again on
		    // every later state until one has a client state.
		    if (appState != null) {
			apps.put(app, state);
			fireAppStarted(app, state);
		    }
		}
	    }
	}
    }

}
