package gov.zenvirio.fabric.util.invocations;

import gov.zenvirio.fabric.application.AddressTableChangeListener;
import gov.zenvirio.fabric.application.address.ThreadAddress;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;

/**
 * Tells each listener of a new thread address table.
 */
public class AddressTableChanged extends Invokable<AddressTableChangeListener, HashMap<ThreadAddress, InetSocketAddress[]>> {

    /**
     * Creates the deferred call.
     *
     * @param argument the argument to hand to each listener
     * @param listeners the listeners to tell
     */
    public AddressTableChanged(HashMap<ThreadAddress, InetSocketAddress[]> argument, Collection<AddressTableChangeListener> listeners) {
        super(argument, listeners, AddressTableChangeListener::threadAddressTableUpdated);
    }
}
