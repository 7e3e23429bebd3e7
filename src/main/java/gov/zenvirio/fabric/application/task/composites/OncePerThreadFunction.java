/*
 * Decomposes a composite into one sub-function per given thread address, copying the addresses
 * into a list at construction. decompose takes as many sub-functions from the base class as there
 * are addresses and pairs them by position, so the collection's iteration order decides which
 * address each sub-function receives.
 */
package gov.zenvirio.fabric.application.task.composites;

import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.task.Function;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A {@link OncePerThreadFunction} is decomposed into one function per given thread,
 * each assigned to that thread's address.
 * */
public abstract class OncePerThreadFunction<F extends Function> extends FinelyCompositeFunction<F>{
	
	private transient List<ThreadAddress> list;
	
	public OncePerThreadFunction(ThreadResourceStateManager mgr){
		this(mgr.getAllThreads());
	}
	
	public OncePerThreadFunction(Collection<ThreadAddress> threads){
		// Rejecting an empty collection guarantees that decompose yields at least one function.
		if(threads.isEmpty())
			throw new IllegalArgumentException("threads was empty");
		this.list = new LinkedList<ThreadAddress>(threads);
	}
	
	@Override
	protected int decompositionSize() {
		return list.size();
	}
	
	@Override
	public List<F> decompose() {
		List<F> l = super.decompose();
		Iterator<F> i = l.iterator();
		for(ThreadAddress t: list)
			i.next().setThreadAddress(t);
		return l;
	}

}
