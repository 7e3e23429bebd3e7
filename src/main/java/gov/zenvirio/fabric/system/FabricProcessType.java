package gov.zenvirio.fabric.system;

import java.io.File;
import java.util.TreeSet;

/**
 * The list of all Fabric Processes that are allowed to be running on
 * a Fabric system.
 */
public enum FabricProcessType {
	Node, Host, Driver, Server, Client;
	
	/**
	 * Given a file, this method will determine the FabricProcessType
	 * that uses it.
	 * @param f The file that is used by a particular FabricProcessType.
	 * @return the FabricProcessType that uses the file.
	 */
	public static FabricProcessType getFabricProcessTypeForFile(File f) {
		String name = f.getName().toLowerCase();
		for (FabricProcessType t : FabricProcessType.values() ) {
			// Matches on a case-insensitive name prefix in declaration order, and the first match
			// wins, e.g. "node-3.log" gives Node. Returns null when nothing matches.
			if ( name.startsWith( t.name().toLowerCase() ) ) {
				return t;
			}
		}
		return null;
	}
	
	/**
	 * A convenience generator that converts an array of FabricProcessType
	 * objects to a set. 
	 * @param ts The array of FabricProcessTypes.
	 * @return The set generated.
	 */
	public static TreeSet<FabricProcessType> fromArray(FabricProcessType...ts) {
		// The TreeSet orders types by declaration order and drops duplicates.
		TreeSet<FabricProcessType>set = new TreeSet<FabricProcessType>();
		
		for (FabricProcessType t : ts) {
			set.add(t);
		}
		
		return set;
	}
}
