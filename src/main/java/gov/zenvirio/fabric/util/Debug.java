package gov.zenvirio.fabric.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for certain debugging utilities.
 * 
 *
 */
public class Debug {
	
	
	private static boolean serializableAndAssignable(Class<?> _assignee, Class<?> _from) {
		return Serializable.class.isAssignableFrom(_from) && _assignee.isAssignableFrom(_from);
	}
	
	/**
	 * Appends the declared fields of _c, then those of each superclass, because getDeclaredFields
	 * omits inherited ones; stops when the superclass is null.
	 */
	private static void getAllFields(
			Class<?> _c, 
			List<Field> _l) {
		
		if (_c == null) return;
		
		_l.addAll(Arrays.asList(_c.getDeclaredFields()));
		
		getAllFields(_c.getSuperclass(), _l);
		
	}
	
	private static List<Field> getAllFields(Class<?> _c) {
		
		List<Field> l = new LinkedList<>();
		
		getAllFields(_c, l);
		
		return l;
		
	}
	
	
	/**
	 * Represents an attribute (the leaves in the tree) or a composite (an object that contains a leaf).
	 * 
	 *
	 */
	private static class Path {
		
		/**
		 * The name of the field or map key for this path.
		 */
		private final String name;
		
		/**
		 * The class.
		 */
		private final Class<?> cls;
		
		/**
		 * The value.
		 */
		private final Object value;
		
		private Path(String _n, Class<?> _vc, Object _v) {
			
			super();
			
			name = _n;
			
			// The runtime class of a non-null value wins over the declared class _vc.
			cls = _v != null ? _v.getClass(): _vc;
			
			value = _v;
			
		}
		
		@Override
		public String toString() {
			return (name != null? name:"")
					+ (name != null? ":":"")
					+ (cls != null ? cls.getCanonicalName():"");
		}
		
	}
	
	
	/**
	 * Depth-first search. When it finds a non-Serializable object, it prepends one Path per level
	 * while unwinding, so _path ends root-first with the offending object last. _traversed is a
	 * HashSet, so objects that are equal by equals are visited only once.
	 */
	private static Object findFirstNonSerializable(
			String _name,
			Object _value, 
			LinkedList<Path> _path, 
			Set<Object> _traversed, 
			int _maxRefs) 
	throws IllegalAccessException {
		
		// Null and already visited values count as serializable; this also breaks reference
		// cycles.
		if (_value == null || _traversed.contains(_value)) return null;
		
		Class<?> valueClass = _value.getClass();
		
		_traversed.add(_value);
		
		if (valueClass.isPrimitive()) return null;
		
		if(!Serializable.class.isAssignableFrom(valueClass)) {
			_path.addFirst(new Path(_name, valueClass, _value));
			return _value;
		}
		
		// Past _maxRefs visited objects the search returns null, the same answer as when
		// everything is serializable.
		if (_traversed.size() > _maxRefs) return null;
		
		Object ns = null;
		
		if (serializableAndAssignable(Iterable.class, valueClass)) {
			
			int idx = 0;
			
			@SuppressWarnings("unchecked")
			Iterable<Object> i = (Iterable<Object>)_value;
			
			for (Iterator<Object> it = i.iterator(); it.hasNext();) {
				Object o = it.next();
				if (o == null) {
					// Null elements still advance idx so names match positions, e.g. "[2]" is the
					// third element.
					idx++;
					continue;
				}
				if ((ns = findFirstNonSerializable("[" + idx++ + "]", o, _path, _traversed, _maxRefs)) != null) {
					
					_path.addFirst(new Path(_name, valueClass, _value));
					
                    return ns;
                    
				}				
			}
			
		}
		
		else if (serializableAndAssignable(Map.class, valueClass)) {
			
			@SuppressWarnings("unchecked")
			Map<Object, Object> m = (Map<Object, Object>)_value;
			
			for (Iterator<? extends Map.Entry<Object, Object>> it = m.entrySet().iterator(); it.hasNext();) {
				
				Map.Entry<Object, Object> e = it.next();
				
				// Keys are checked before values; the Path name is only "key" or "value", not
				// which entry.
				if ((ns = findFirstNonSerializable("key", e.getKey(), _path, _traversed, _maxRefs)) != null) {
					
					_path.addFirst(new Path(_name, valueClass, _value));
					
                    return ns;
                    
				}
				
				if ((ns = findFirstNonSerializable("value", e.getValue(), _path, _traversed, _maxRefs)) != null) {
					
					_path.addFirst(new Path(_name, valueClass, _value));
					
                    return ns;
                    
				}
				
			}
			
		}
		
		else if (valueClass.isArray()) {
			
			// Arrays of primitives are always serializable
			if (valueClass.getComponentType().isPrimitive()) return null;
			
			int l = Array.getLength(_value);
			
			for (int i = 0; i < l; i++) {
				if ((ns = findFirstNonSerializable("[" + i + "]", Array.get(_value, i), _path, _traversed, _maxRefs)) != null) {
					_path.addFirst(new Path(_name, valueClass, _value));
					return ns;
				}
			}
			
		}
		
		else {
			
			for (Field f : getAllFields(valueClass)) {
				
				int m = f.getModifiers();
				
				// Default serialization does not write static or transient fields, so they are not
				// searched.
				if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
				
				f.setAccessible(true);
				
				Object v = f.get(_value);
				
				if (v == null) continue;
				
				Class<?> c = v.getClass();
				
				// Numbers and Strings are treated as leaves and not searched.
				if (
					!c.isPrimitive() 
						&& 
					!Number.class.isAssignableFrom(c) 
						&& 
					!String.class.isAssignableFrom(c)
					
				) {
					
					if ((ns = findFirstNonSerializable(f.getName(), v, _path, _traversed, _maxRefs)) != null) {
						
						_path.addFirst(new Path(_name, valueClass, _value));
						
						return ns;
						
					}

				}
			
			}
			
		}
		
		return ns;
		
	}
	
	/**
	 * Find the first non-{@link Serializable} member reachable through the aggregation (has-a) relationship of an object.
	 * 
	 * @param _value The object.
	 * @param _maxRefs The maximum number of references to traverse before aborting search.
	 * 
	 * @return The first non-<code>Serializable</code> object or <code>null</code> if all objects are serializable.
	 * 
	 * @throws IllegalAccessException 
	 */
	public static Object findFirstNonSerializable(Object _value, int _maxRefs) 
	throws IllegalAccessException {
		return findFirstNonSerializable(null, _value, new LinkedList<Path>(), new HashSet<Object>(), _maxRefs);
	}
	
	/**
	 * Shows the path from the root object to the first non-{@link java.io.Serializable} object.
	 * 
	 * @param _root
	 * 
	 * @return
	 */
	public static String showPathToFirstNonSerializableMember(Object _root) {
		// The default limit 1048576 is 2^20 visited objects.
		return showPathToFirstNonSerializableMember(_root,  1048576);
	}
	
	/**
	 * Shows the path from the root object to the first non-{@link java.io.Serializable} object.
	 * 
	 * @param _root
	 * @param _maxRefs The maximum number of references to traverse before aborting search.
	 * @return
	 */
	public static String showPathToFirstNonSerializableMember(Object _root, int _maxRefs) {
		
		LinkedList<Path> path = new LinkedList<>();
		
		try {
			findFirstNonSerializable(null, _root, path, new HashSet<Object>(), _maxRefs);
		} catch (IllegalAccessException x) {
			return "IllegalAccessException occurred while finding path to first non-Serializable member, "
					+ "the path cannot be shown.";
		}
		
		// Also reached when the root is null or the _maxRefs limit ended the search first.
		if (path.isEmpty()) return "No non-Serializable members found.";
		
		int i = 0;
		
		StringBuilder s = new StringBuilder();
		
		for (Path p : path) {
			
			if (i < 1) {
				// The first entry is the root; its name is null, so only its class is shown.
				s.append(p.value.getClass().getCanonicalName());
			}
			
			else {
				
				// Indentation grows one space per level: the entry at i = 3 gets two spaces before
				// " → ".
				for (int j = 0; j < i - 1; j++) s.append(' ');
				
				s.append(" \u2192 ");
				
				s.append(p.toString());
			}
			
			// The last entry is the non-Serializable object itself.
			if (i == path.size() - 1) s.append(" (not Serializable)");
			
			s.append('\n');
			
			i++;
			
		}
		
		return s.toString();
		
	}
		
}
