package gov.zenvirio.fabric.state;

/**
 * abstract implementation of interface State
 */
abstract public class AbstractState implements State {
    private static final long serialVersionUID = 1L;
    
    /** time running started at */
    final private long runningSince;
    
    /**
     * create state representing an uptime
     * @param started time running started at
     */
    protected AbstractState(long started) {
	// The start time is fixed once set here, and ClientState.clone carries it over by passing
	// runningSince() back into its constructor.
	runningSince = started;
    }

    @Override
    public long runningSince() {
	return runningSince;
    }
}
