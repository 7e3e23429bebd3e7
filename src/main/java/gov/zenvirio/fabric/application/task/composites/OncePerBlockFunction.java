/*
 * Decomposes a composite into one sub-function per distinct block, each bound to an address whose
 * thread ID equals the given one. The constructor filters the threads once and keeps the first
 * matching address it meets for each block ID. decompose then asks the base class for as many
 * sub-functions as there are kept addresses and assigns the addresses to them in list order.
 */
package gov.zenvirio.fabric.application.task.composites;

import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.task.Function;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A {@link OncePerBlockFunction} is decomposed into one function per block,
 * each assigned to the first thread in that block with the given thread ID.
 * */
public abstract class OncePerBlockFunction<F extends Function> extends FinelyCompositeFunction<F>{
	
	private transient List<ThreadAddress> list;
	private transient int threadId;
	
	public OncePerBlockFunction(ThreadResourceStateManager mgr, int threadID){
		this(mgr.getAllThreads(), threadID);
	}
	
	public OncePerBlockFunction(Collection<ThreadAddress> threads, int threadID){
		if(threads.isEmpty())
			throw new IllegalArgumentException("threads was empty");
		this.list = new LinkedList<ThreadAddress>();
		this.threadId = threadID;
		Set<Integer> s = new HashSet<Integer>();
		// Suppose the addresses are (block 1, thread 0), (block 1, thread 0) and (block 2, thread
		// 0), and the ID is 0; then the first and third are kept.
		for(ThreadAddress a: threads)
			if(a.getThreadID()==threadId)
				if(!s.contains(a.getBlockID())){
					list.add(a);
					s.add(a.getBlockID());
				}
		// This check means decompositionSize is never zero.
		if(this.list.isEmpty())
			throw new IllegalArgumentException("no blocks with threadID "+threadID); 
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
