/*
 * IOException subtype that carries another IOException as its cause.
 */
package gov.zenvirio.fabric.system;

import java.io.IOException;

public class ServerUpdateException extends IOException {
	private static final long serialVersionUID = 1L;
	
	public ServerUpdateException(IOException cause) {
		super(cause);
	}
}
