package gov.zenvirio.fabric.state;

/**
 * abstract implementation of interface ApplicationState
 */
abstract public class AbstractApplicationState extends AbstractState implements ApplicationState {
    private static final long serialVersionUID = 1L;

    /**
     * create the state of an application entity
     * @param started time running started at
     */
    protected AbstractApplicationState(long started) {
	super(started);
    }
}
