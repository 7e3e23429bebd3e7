/*
 * Checks that ThreadResourceStateManager follows each new full address table, dropping threads
 * that leave it and adding ones that join, while a thread present throughout stays.
 */
package gov.zenvirio.fabric.application;

import static org.junit.Assert.assertEquals;

import gov.zenvirio.fabric.application.address.ThreadAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.Test;

public class ThreadResourceStateManagerTest {

	/**
	 * Every thread in these tables maps to this one loopback address, so all belong to the
	 * loopback host name.
	 */
	private static final InetSocketAddress[] NODE = { new InetSocketAddress(InetAddress.getLoopbackAddress(), 5000) };

	private static HashMap<ThreadAddress, InetSocketAddress[]> table(ThreadAddress... threads) {
		HashMap<ThreadAddress, InetSocketAddress[]> t = new HashMap<ThreadAddress, InetSocketAddress[]>();
		for (ThreadAddress a : threads) {
			t.put(a, NODE);
		}
		return t;
	}

	@Test
	public void aNodeKeepsItsRunningThreadsWhenSomeStopOrStart() {
		ThreadAddress t0 = new ThreadAddress(0, 0), t1 = new ThreadAddress(0, 1), t2 = new ThreadAddress(0, 2);
		ThreadResourceStateManager m = new ThreadResourceStateManager();
		String host = InetAddress.getLoopbackAddress().getHostName();

		m.threadAddressTableUpdated(table(t0, t1));
		// t1 is missing from this table, so only t0 may remain.
		m.threadAddressTableUpdated(table(t0));
		assertEquals(new TreeSet<ThreadAddress>(Arrays.asList(t0)), m.getThreadsForHostname(host));

		// t2 joins beside t0.
		m.threadAddressTableUpdated(table(t0, t2));
		assertEquals(new TreeSet<ThreadAddress>(Arrays.asList(t0, t2)), m.getThreadsForHostname(host));
	}
}
