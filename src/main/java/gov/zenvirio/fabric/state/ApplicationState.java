package gov.zenvirio.fabric.state;

/**
 * the state of an application
 *
 */
public interface ApplicationState extends State {

    /**
     * 
     * @return the unique name of the application
     */
    public String getApplicationName();
}
