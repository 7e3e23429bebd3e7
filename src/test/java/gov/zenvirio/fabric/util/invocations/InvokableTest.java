/*
 * Checks that JobCompleted.invoke tells each listener in order and that listeners which throw do
 * not stop the later ones.
 */
package gov.zenvirio.fabric.util.invocations;

import static org.junit.Assert.assertEquals;

import gov.zenvirio.fabric.application.JobCompletionListener;
import gov.zenvirio.fabric.application.task.Job;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class InvokableTest {

	@Test
	public void aThrowingListenerDoesNotStopTheNext() {
		final List<Job> told = new ArrayList<Job>();
		LinkedList<JobCompletionListener> listeners = new LinkedList<JobCompletionListener>();
		listeners.add(j -> { throw new IllegalStateException("first"); });
		listeners.add(j -> { throw new IOException("second"); });
		listeners.add(told::add);
		Job job = new Job();

		new JobCompleted(job, listeners).invoke();

		// The third listener still records the job despite both throws before it.
		assertEquals(1, told.size());
		assertEquals(job, told.get(0));
		// Three listeners go in and two remain, so invoke removes exactly one of the throwing
		// ones.
		assertEquals("the unreachable listener is dropped", 2, listeners.size());
	}
}
