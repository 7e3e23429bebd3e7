package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.system.platform.Platform;

/**
 * Represents a collection of static utility methods for managing unit conversion
 * for memory and bandwidth statistics. Provides static memory methods for displaying
 * text representations of the total, free and/or used physical memory, java heap space
 * and hard drive space in human-readable format.
 */
public class Memory
{

	// Memory Symbols
	public static final long BYTES_PER_KILOBYTE = 1024;
	/**
	 * Memory units are binary: each step is 1024 times the last, so 1 TB is 1,099,511,627,776
	 * bytes.
	 */
	public static final long BYTES_PER_MEGABYTE = 1024 * BYTES_PER_KILOBYTE;
	public static final long BYTES_PER_GIGABYTE = 1024 * BYTES_PER_MEGABYTE;
	public static final long BYTES_PER_TERABYTE = 1024 * BYTES_PER_GIGABYTE;
	
	// Capacity Symbols
	public static final long BITS_PER_KILOBIT = 1000;
	/**
	 * Bandwidth units are decimal: each step is 1000 times the last.
	 */
	public static final long BITS_PER_MEGABIT = 1000 * BITS_PER_KILOBIT;
	public static final long BITS_PER_GIGABIT = 1000 * BITS_PER_MEGABIT;
	public static final long BITS_PER_TERABIT = 1000 * BITS_PER_GIGABIT;

	/**
	 * Returns a human readable version of the specified bytes expressed in the
	 * largest unit (KB, MB, GB, TB) possible such that the value is >= 1.0
	 * @param bytes The byte value to display.
	 * @return The human readable version of the specified bytes.
	 */
	public static String showMem(long bytes)
	{
		// Picks the largest unit whose value is at least 1. For example, 1536 gives "1.5 KB".
		// Negative values fall through to showB.
		if(bytes >= BYTES_PER_KILOBYTE){
			if(bytes >= BYTES_PER_MEGABYTE){
				if(bytes >= BYTES_PER_GIGABYTE){
					if(bytes >= BYTES_PER_TERABYTE){
						return showTB(bytes);
					}else{
						return showGB(bytes);
					}
				}else{
					return showMB(bytes);
				}
			}else{
				return showKB(bytes);
			}
		}else{
			return showB(bytes);
		}
	}
		
	/**
	 * Returns a human readable value for the specified number of bytes in 
	 * units of B.
	 * @param bytes The byte value to display.
	 * @return The human readable value for the specified number of bytes in 
	 * units of B.
	 */
	public static String showB(long bytes){
		return bytes + " B";
	}

	/**
	 * Returns a human readable value for the specified number of bytes in 
	 * units of KB limited to 2 decimal places.
	 * @param bytes The byte value to display.
	 * @return The human readable value for the specified number of bytes in 
	 * units of KB limited to 2 decimal places.
	 */
	public static String showKB(long bytes){
		// Truncates rather than rounds: 1535 bytes is 1.499 KB, times 100 is 149.9, cast to 149,
		// giving "1.49 KB". Above about 21 million KB, the int cast saturates at
		// Integer.MAX_VALUE.
		return ((int)((bytes / (double)Memory.BYTES_PER_KILOBYTE) * 100)) / 100.0 + " KB";
	}

	/**
	 * Returns a human readable value for the specified number of bytes in 
	 * units of MB limited to 2 decimal places.
	 * @param bytes The byte value to display.
	 * @return The human readable value for the specified number of bytes in 
	 * units of MB limited to 2 decimal places.
	 */
	public static String showMB(long bytes){
		return ((int)((bytes / (double)Memory.BYTES_PER_MEGABYTE) * 100)) / 100.0 + " MB";
	}

	/**
	 * Returns a human readable value for the specified number of bytes in 
	 * units of GB limited to 2 decimal places.
	 * @param bytes The byte value to display.
	 * @return The human readable value for the specified number of bytes in 
	 * units of GB limited to 2 decimal places.
	 */
	public static String showGB(long bytes){
		return ((int)((bytes / (double)Memory.BYTES_PER_GIGABYTE) * 100)) / 100.0 + " GB";
	}

	/**
	 * Returns a human readable value for the specified number of bytes in 
	 * units of TB limited to 2 decimal places.
	 * @param bytes The byte value to display.
	 * @return The human readable value for the specified number of bytes in 
	 * units of TB limited to 2 decimal places.
	 */
	public static String showTB(long bytes){
		return ((int)((bytes / (double)Memory.BYTES_PER_TERABYTE) * 100)) / 100.0 + " TB";
	}

	/**
	 * Returns the number of megabytes corresponding to the specified number of bytes.
	 * @param bytes A byte count.
	 * @return The number of megabytes corresponding to the specified number of bytes.
	 */
	public static int getMB(long bytes){
		// Integer division truncates, so 1,572,864 bytes (1.5 MB) gives 1.
		return (int)(bytes / BYTES_PER_MEGABYTE);
	}

	/**
	 * Gets the total amount of physical memory or RAM the system running the current
	 * <tt>java</tt> process has available.
	 * @return The total amount of physical memory or RAM the system running the current
	 * <tt>java</tt> process has available.
	 */
	public static long getPhysicalMemoryTotal()
	{
		return Platform.getInstance().getPhysicalMemoryTotal();
	}

	/**
	 * Gets the amount of free physical memory or RAM left on the system.
	 * @return The amount of free physical memory or RAM left on the system.
	 */
	public static long getPhysicalMemoryFree()
	{
		return Platform.getInstance().getPhysicalMemoryFree();
	}

	/**
	 * Returns the total amount of heap space for the current <tt>java</tt> process.
	 * @return The total amount of heap space for the current <tt>java</tt> process.
	 */
	public static long getHeapSpaceTotal()
	{
		return Runtime.getRuntime().totalMemory();
	}

	/**
	 * Returns the total amount of free heap space available for the current <tt>java</tt> process.
	 * @return The total amount of free heap space available for the current <tt>java</tt> process.
	 */
	public static long getHeapSpaceFree()
	{
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * Returns the maximum amount of heap space allowed for the current <tt>java</tt> process
	 * @return The maximum amount of heap space for the current <tt>java</tt> process.
	 */
	public static long getHeapSpaceMaximum()
	{
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * Returns text describing the provided <tt>long</tt> as <em>n baud</em>.
	 * @param n A bits per second bandwidth value.
	 * @return The text described the bandwidth.
	 */
	public static String showBps(long n){
		// Used for values below 1000 bits per second.
		return n + " baud";
	}

	/**
	 * Returns text describing the provided <tt>long</tt> as bits per second,
	 * expressed in Kbps, limited to 2 decimal places.
	 * @param n A bits per second bandwidth value.
	 * @return The text described the bandwidth.
	 */
	public static String showKbps(long n){
		// Truncates: 1999 bits gives 1.999, then 199.9, cast to 199, giving "1.99 Kbps".
		return ((int)((n / (double)BITS_PER_KILOBIT) * 100)) / 100.0 + " Kbps";
	}

	/**
	 * Returns text describing the provided <tt>long</tt> as bits per second,
	 * expressed in Mbps, limited to 2 decimal places.
	 * @param n A bits per second bandwidth value.
	 * @return The text described the bandwidth.
	 */
	public static String showMbps(long n){
		return ((int)((n / (double)BITS_PER_MEGABIT) * 100)) / 100.0 + " Mbps";
	}

	/**
	 * Returns text describing the provided <tt>long</tt> as bits per second,
	 * expressed in Gbps, limited to 2 decimal places.
	 * @param n A bits per second bandwidth value.
	 * @return The text described the bandwidth.
	 */
	public static String showGbps(long n){
		return ((int)((n / (double)BITS_PER_GIGABIT) * 100)) / 100.0 + " Gbps";
	}

	/**
	 * Returns text describing the provided <tt>long</tt> as bits per second,
	 * expressed in Tbps, limited to 2 decimal places.
	 * @param n A bits per second bandwidth value.
	 * @return The text described the bandwidth.
	 */
	public static String showTbps(long n){
		return ((int)((n / (double)BITS_PER_TERABIT) * 100)) / 100.0 + " Tbps";
	}

	/**
	 * Returns text describing the provided <tt>long</tt> as bits per second,
	 * expressed in the largest possible unit (Kbps, Mbps, Gbps, Tbps).
	 * @param n A bits per second bandwidth value.
	 * @return The text described the bandwidth.
	 */
	public static String showBandwidth(long n){
		// Mirrors showMem with decimal thresholds. For example, 2,500,000 gives "2.5 Mbps".
		if(n >= BITS_PER_KILOBIT){
			if(n >= BITS_PER_MEGABIT){
				if(n >= BITS_PER_GIGABIT){
					if(n >= BITS_PER_TERABIT){
						return showTbps(n);
					}else{
						return showGbps(n);
					}
				}else{
					return showMbps(n);
				}
			}else{
				return showKbps(n);
			}
		}else{
			return showBps(n);
		}
	}

	/**
	 * Static utilities only, so no instances are created.
	 */
	private Memory(){}
}
