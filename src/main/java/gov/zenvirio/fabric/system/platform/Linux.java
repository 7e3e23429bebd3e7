/*
 * Reads total and free physical memory by running the free command in byte mode and parsing its
 * text output. When parsing fails, it switches to the Unix native-library lookups. parseMemStats
 * returns an array indexed by Column ordinal. Once a parse fails, parseFailure stays set, so later
 * calls skip the subprocess. The pid comes from Unix.
 */
package gov.zenvirio.fabric.system.platform;

import gov.zenvirio.fabric.system.Memory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Linux extends Unix {

	/**
	 * The constants follow the order of the first three numbers after the "mem:" label; their
	 * ordinals index both the split tokens and the result array.
	 */
	private static enum Column {
		total, used, free
	}

	/**
	 * Volatile so one thread's failure is seen by the others; nothing resets it.
	 */
	private volatile boolean parseFailure = false;

	Linux() {
		super();
	}

	private long[] parseMemStats() {
		try {
			ProcessBuilder pb = new ProcessBuilder();
			pb.command("free", "-b");
			Process p = pb.start();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line;
			long[] mem = new long[Column.values().length];
			mem[0] = -1L;
			boolean parsed = false;
			while ((line = br.readLine()) != null) {
				line = line.toLowerCase();
				// Lowercasing lets "Mem:" match. For "mem: 8000 3000 5000 0 ...", a[0..2] gives
				// total 8000, used 3000 and free 5000; a short or non-numeric line leaves parsed
				// false.
				if (line.startsWith("mem:")) {
					String[] a = line.replace("mem:", "").trim().split("\\s+");
					try {
						for (Column c : Column.values()) {
							mem[c.ordinal()] = Long.parseLong(a[c.ordinal()]);
						}
						parsed = true;
					} catch (Exception e) {
						// ignored; without a parsed mem line the caller falls back
					}
				} else if (line.startsWith("-/+ buffers/cache:")) {
					// This line holds only used and free, so each is found at ordinal minus one.
					// For "-/+ buffers/cache: 2000 6000", used becomes 2000 and free 6000. A good
					// line ends the loop, while a bad one keeps reading.
					String[] a = line.replace("-/+ buffers/cache:", "").trim().split(
							"\\s+");
					try {
						long used = Long.parseLong(a[Column.used.ordinal() - 1]);
						long free = Long.parseLong(a[Column.free.ordinal() - 1]);
						mem[Column.used.ordinal()] = used;
						mem[Column.free.ordinal()] = free;
					} catch (Exception e) {
						continue;
					}
					break;
				}
			}
			try {
				br.close();
			} catch (IOException e) {
				// ignored
			}
			// Only the mem line decides success; a command that fails to start also ends up
			// returning null.
			if (parsed) {
				return mem;
			}
		} catch (Exception e) {
			// fall through failure
		}
		return null;
	}

	@Override
	long getPhysicalMemoryTotalImpl() {
		// One failed parse sends both total and free to the Unix lookups for the rest of this
		// object's life.
		if (!parseFailure) {
			long[] mem = parseMemStats();
			if (mem != null) {
				return mem[Column.total.ordinal()];
			} else {
				parseFailure = true;
			}
		}
		return super.getPhysicalMemoryTotalImpl();
	}

	@Override
	long getPhysicalMemoryFreeImpl() {
		if (!parseFailure) {
			long[] mem = parseMemStats();
			if (mem != null) {
				return mem[Column.free.ordinal()];
			} else {
				parseFailure = true;
			}
		}
		return super.getPhysicalMemoryFreeImpl();
	}

	public static void main(String[] args) {
		Linux linux = new Linux();
		long[] mem = linux.parseMemStats();
		System.out.println("parse failure? " + linux.parseFailure);
		for (Column c : Column.values()) {
			System.out.println(c + ": " + Memory.showMem(mem[c.ordinal()]));
		}
	}
}
