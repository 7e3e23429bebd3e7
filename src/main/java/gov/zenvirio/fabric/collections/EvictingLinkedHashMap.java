package gov.zenvirio.fabric.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link LinkedHashMap} that drops its eldest entry once it holds more
 * entries than its capacity. Not synchronized.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class EvictingLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final int capacity;

	/**
	 * Creates an empty map.
	 *
	 * @param capacity the most entries the map keeps
	 * @param accessOrder true to order entries from least to most recently accessed,
	 *        false for insertion order
	 */
	public EvictingLinkedHashMap(int capacity, boolean accessOrder) {
		super(16, 0.75f, accessOrder);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > capacity;
	}
}
