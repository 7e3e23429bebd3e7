package gov.zenvirio.fabric.application.task.composites;

import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.task.Function;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A {@link OncePerNodeFunction} is decomposed into one function per node,
 * each assigned to one thread of that node.
 * */
public abstract class OncePerNodeFunction<F extends Function> extends OncePerThreadFunction<F>{
	
	
	public OncePerNodeFunction(ThreadResourceStateManager mgr){
		super(deriveThreadAddresses(mgr.getAllThreadsByNode()));
	}
	
	//Picks the first thread of every non-empty node.
	private static Collection<ThreadAddress> deriveThreadAddresses(Map<ThreadResourceStateManager.PhysicalAddressArray, Set<ThreadAddress>> map)
		 throws IllegalArgumentException{
		// The TreeSet orders addresses by their natural ordering, so functions are assigned in
		// that order rather than map order.
		Set<ThreadAddress> set = new TreeSet<ThreadAddress>();
		for(Set<ThreadAddress> s: map.values())
			if(!s.isEmpty())
				set.add(s.iterator().next());
		return set;
	}

}
