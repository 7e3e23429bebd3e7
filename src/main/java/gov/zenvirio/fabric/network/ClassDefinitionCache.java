package gov.zenvirio.fabric.network;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.collections.EvictingLinkedHashMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provides a simple class caching mechanism in front of a remote
 * repository. Classes will be cached on a per-ClientID basis.
 *
 */
public class ClassDefinitionCache implements NetworkClassRepository {

	/**
	 * Size passed to each client's evicting map of class definitions.
	 */
	private static final int CAPACITY = 32;
	
	private Map<ClientID,Map<String,byte[]>> classCache;
	private Map<ClientID,Map<String,byte[]>> resourceCache;
	
	private NetworkClassRepository remoteRepository;
	
	public ClassDefinitionCache(NetworkClassRepository remote) {
		
		classCache = new HashMap<>();
		resourceCache = new HashMap<>();
		remoteRepository = remote;
		
	}
	
	/**
	 * Clears all class definitions for all clients from this cache.
	 */
	public void clear() {
		
		// Only class entries are removed. The resource cache is left as it is.
		synchronized (classCache) {
			classCache.clear();	
		}
		
	}
	
	/**
	 * Clears all class definitions for the specified client from this cache.
	 */
	public void clear(ClientID id) {
		
		synchronized (classCache) {
			classCache.remove(id);
		}
		
	}
	
	/**
	 * Gets the client addresses for which class definitions are stored in
	 * this cache.
	 */
	public Set<ClientID> getAllClientAddresses() {
	
		HashSet<ClientID> set = new HashSet<>();
		
		synchronized (classCache) {
			set.addAll(classCache.keySet());	
		}
	
		return set;
		
	}
	
	@Override
	public byte[] findClassDefinition(String name, ClientID addr) throws ClassNotFoundException, IOException {

		// Get cache for specified address
		Map<String,byte[]> map = null;
		// The per-client map is created under the outer lock, so two threads can't install
		// different maps for one client. The outer lock is released before the map's own lock is
		// taken, so the two are never nested.
		synchronized (classCache) {
			map = classCache.get(addr);
			if (map == null) {
				map = new EvictingLinkedHashMap<String,byte[]>(CAPACITY,true);
				classCache.put(addr, map);
			}
		}
		
		// Get bytes
		byte[] definition = null;
		synchronized (map) {
			definition = map.get(name);
		}
		
		// Return if we got a class
		if (definition != null) {
			return definition;
		}
		
		// Otherwise, call the delegate
		definition = remoteRepository.findClassDefinition(name, addr);
		// The delegate runs outside any lock, so two threads missing the same name may both fetch
		// it. The last put wins.
		synchronized(map) {
			map.put(name, definition);
		}
		return definition;
		
	}
	
	@Override
	public byte[] findResource(String name, ClientID addr) throws IOException {

		// Get cache for specified address
		Map<String,byte[]> map = null;
		synchronized (resourceCache) {
			map = resourceCache.get(addr);
			if (map == null) {
				// Resource entries are kept in a plain map and are never evicted.
				map = new HashMap<String,byte[]>();
				resourceCache.put(addr, map);
			}
		}
		
		// Get bytes
		byte[] resource = null;
		synchronized (map) {
			resource = map.get(name);
		}
		
		// Return if we got a resource
		if (resource != null && map.containsKey(name)) {
			return resource;
		}
		
		// Otherwise, call the delegate
		resource = remoteRepository.findResource(name, addr);
		synchronized(map) {
			map.put(name, resource);
		}
		return resource;
		
	}
	
}
