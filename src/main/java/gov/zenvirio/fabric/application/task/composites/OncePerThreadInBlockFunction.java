/*
 * Narrows the per-thread decomposition to addresses whose block ID equals the given block. They
 * are collected into a TreeSet, so each address appears once, in ThreadAddress's natural order.
 */
package gov.zenvirio.fabric.application.task.composites;

import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.task.Function;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * A {@link OncePerThreadInBlockFunction} is decomposed into one function per thread
 * of the specified block.
 * */
public abstract class OncePerThreadInBlockFunction<F extends Function> extends OncePerThreadFunction<F>{

	public OncePerThreadInBlockFunction(Collection<ThreadAddress> threads,
			int block) {
		super(derive(threads,block));
	}
	
	public OncePerThreadInBlockFunction(ThreadResourceStateManager mgr, int block) {
		super(derive(mgr.getAllThreads(),block));
	}

	private static Set<ThreadAddress> derive(Collection<ThreadAddress> all, int block){
		Set<ThreadAddress> set = new TreeSet<ThreadAddress>();
		for(ThreadAddress t: all)
			if(t.getBlockID() == block)
				set.add(t);
		// If no address is in the block, this set is empty and the superclass constructor throws
		// IllegalArgumentException.
		return set;
	}
	

	
	

}
