package gov.zenvirio.fabric.state;

import java.io.Serializable;

/**
 * State refreshes every 5000 ms, which is 5 seconds. Transient fields need populateTransientFields
 * after deserialization.
 */
public interface State extends Serializable {

    /**
     * The milliseconds interval between State updates.
     */
    long STATE_UPDATE_INTERVAL = 5000L;

    /**
     * Sets the transient, non-serialized fields of the state.
     */
    void populateTransientFields();

    /**
     * Returns the time since which the entity represented by this state has been running.
     *
     * @return the running-since time of this state's represented entity.
     */
    long runningSince();

}
