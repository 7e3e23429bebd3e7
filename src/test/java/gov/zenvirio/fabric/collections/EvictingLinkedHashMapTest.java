/*
 * Checks that an EvictingLinkedHashMap built with capacity 2 and true evicts the least recently
 * used key once a third key is put.
 */
package gov.zenvirio.fabric.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class EvictingLinkedHashMapTest {

	@Test
	public void dropsTheLeastRecentlyUsedEntryPastItsCapacity() {
		Map<String, Integer> m = new EvictingLinkedHashMap<String, Integer>(2, true);
		m.put("a", 1);
		m.put("b", 2);
		// Reading a makes it the most recent entry, so putting c evicts b rather than a.
		m.get("a");
		m.put("c", 3);
		assertEquals(2, m.size());
		assertTrue(m.containsKey("a"));
		assertFalse(m.containsKey("b"));
		assertTrue(m.containsKey("c"));
	}
}
