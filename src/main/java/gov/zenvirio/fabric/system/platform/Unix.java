package gov.zenvirio.fabric.system.platform;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class Unix extends Default {

	private CLibrary cLib;
	private Integer physPageSize;

	Unix() {
		// Set before libc is loaded so JNA uses its bundled native library rather than one on the
		// system path.
		System.setProperty("jna.nosys", "true");
		cLib = Native.loadLibrary("c", CLibrary.class);
		// The page size is read once and reused by both memory methods.
		physPageSize = cLib.getpagesize();
	}

	@Override
	int getPIDImpl() {
		return cLib.getpid();
	}

	/**
	 * Get the total physical memory of the current system.
	 * @return the total physical memory
	 */
	@Override
	long getPhysicalMemoryTotalImpl() {
		return cLib.get_phys_pages()*physPageSize;
	}

	/**
	 * Get the free physical memory of the current system.
	 * @return the total free physical memory
	 */
	@Override
	long getPhysicalMemoryFreeImpl() {
		// Cast before multiplying so the product cannot wrap in int. For example, 1,048,576 pages
		// of 4096 bytes is 4 GiB, past Integer.MAX_VALUE.
		return (long)cLib.get_avphys_pages()*physPageSize;
	}

	private interface CLibrary extends Library {

		int getpid();

		int getpagesize();

		long get_phys_pages();

		int get_avphys_pages();
	}
}
