package gov.zenvirio.fabric.state;

import java.io.IOException;

/**
 * Listener noticing state change information concerning the entire
 * distributed computing environment.
 */
public interface FabricStateChangeListener extends java.rmi.Remote {
    /**
     * Event fired whenever the state of the fabric changes.
     * @param state the new state of the fabric
     * @throws java.io.IOException if the listener fails to handle the change
     */
    public void fabricStateChanged(FabricState state) throws IOException;
}
