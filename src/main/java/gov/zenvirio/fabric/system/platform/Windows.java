package gov.zenvirio.fabric.system.platform;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;

/**
 * No constructor loads natives. Kernel32 is first touched in the probes in getInstance, where a
 * LinkageError triggers the Default fallback.
 */
public class Windows extends Default {

	@Override
	int getPIDImpl() {
		return Kernel32.INSTANCE.GetCurrentProcessId();
	}

	/**
	 * Get the total physical memory of the current system.
	 * @return the total physical memory
	 */
	@Override
	long getPhysicalMemoryTotalImpl() {
		// A false return leaves the structure unfilled, so the reflective Default path is used
		// instead.
		WinBase.MEMORYSTATUSEX mem = new WinBase.MEMORYSTATUSEX();
		if (!Kernel32.INSTANCE.GlobalMemoryStatusEx(mem)) {
			// fall back to default implementation
			return super.getPhysicalMemoryTotalImpl();
		}
          // ullTotalPhys is an unsigned 64-bit count, converted here to a signed long.
          return mem.ullTotalPhys.longValue();
	}

	/**
	 * Get the free physical memory of the current system.
	 * @return the total free physical memory
	 */
	@Override
	long getPhysicalMemoryFreeImpl() {
		WinBase.MEMORYSTATUSEX mem = new WinBase.MEMORYSTATUSEX();
		if (!Kernel32.INSTANCE.GlobalMemoryStatusEx(mem)) {
			// fall back to default implementation
			return super.getPhysicalMemoryFreeImpl();
		}
          return mem.ullAvailPhys.longValue();
	}
}
