package gov.zenvirio.fabric.util.invocations;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * A deferred call that tells every listener of a collection about one argument.
 * The call is made later, on another thread, by {@link #invoke()}.
 *
 * @param <L> the listener type
 * @param <A> the argument type
 */
public abstract class Invokable<L, A> {

    private static final Logger logger = Loggers.getLogger(Invokable.class);

    private final A argument;

    private final Collection<L> listeners;

    private final Call<L, A> call;

    /**
     * Tells one listener about the argument.
     *
     * @param <L> the listener type
     * @param <A> the argument type
     */
    protected interface Call<L, A> {
        /**
         * @param listener the listener to call
         * @param argument the argument
         * @throws IOException if the listener could not be reached
         */
        void call(L listener, A argument) throws IOException;
    }

    /**
     * Creates a deferred call.
     *
     * @param argument the argument to hand to each listener
     * @param listeners the live listener collection, guarded by its own monitor
     * @param call how one listener is told
     */
    protected Invokable(A argument, Collection<L> listeners, Call<L, A> call) {
        this.argument = argument;
        this.listeners = listeners;
        this.call = call;
    }

    /**
     * Calls each listener with the argument, holding the collection's monitor.
     * A listener that throws {@link IOException} is logged and removed; any other
     * exception is logged, and the remaining listeners are still called.
     */
    public void invoke() {
        synchronized (listeners) {
            Iterator<L> i = listeners.iterator();
            while (i.hasNext()) {
                L l = i.next();
                try {
                    call.call(l, argument);
                } catch (IOException e) {
                    logger.error("exception occurred on listener {}, removing listener", l, e);
                    i.remove();
                } catch (RuntimeException e) {
                    logger.error("exception occurred on listener {}", l, e);
                }
            }
        }
    }
}
