/*
 * Gets the process id from the C library's getpid through JNA, keeping Default's memory lookups.
 */
package gov.zenvirio.fabric.system.platform;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class Mac extends Default {

	private CLibrary cLib;

	Mac() {
        cLib = Native.loadLibrary("c", CLibrary.class);
	}

	@Override
	int getPIDImpl() {
		return cLib.getpid();
	}

	private interface CLibrary extends Library {

		int getpid();
	}
}
