package gov.zenvirio.fabric.application.task.composites;

import gov.zenvirio.fabric.application.task.CompositeFunction;
import gov.zenvirio.fabric.application.task.Function;

import java.util.LinkedList;
import java.util.List;

/**
 * A {@literal finely composite function} is simplified into one minimum support per thread. 
 * Thus, it will decompose into a finer level of granularity.
 * 
 * */
public abstract class FinelyCompositeFunction<F extends Function> 
extends 
	CompositeFunction<F>{
	
	protected abstract int decompositionSize();
	protected abstract F decomposeNextFunction();
	@Override
	public List<F> decompose() {
		List<F> l = new LinkedList<F>();
		// decompositionSize() is re-read on every pass, so it must not change while decomposing.
		// Subclasses pair the functions with addresses in this same order.
		for(int i=0; i<decompositionSize();i++)
			l.add(decomposeNextFunction());
		return l;
	}
}
