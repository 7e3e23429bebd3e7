package gov.zenvirio.fabric.application.driver;

import java.io.IOException;

/**
 * Thrown when a connection a Driver has with a Client is disrupted
 * 
 *
 */
public class DriverConnectionException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * As an IOException, this is also caught by any code that handles IOException.
     */
    public DriverConnectionException () {

        super();
    }

    public DriverConnectionException (
            final String message
    ) {

        super(message);
    }

    public DriverConnectionException (final String message, final Exception cause) {

        super(message, cause);
    }
}
