package gov.zenvirio.fabric.collections;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An unbounded, thread-safe FIFO {@link BlockingQueue} backed by a hash index:
 * {@link #contains(Object)} and {@link #remove(Object)} take constant time, and an
 * element already queued is not queued again ({@link #offer(Object)} returns false
 * and leaves the order as it is). Null elements are refused.
 *
 * @param <E> the element type
 */
public class HashedLinkedBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

	private final LinkedHashSet<E> elements = new LinkedHashSet<E>();

	/**
	 * Appends the element unless it is already queued.
	 *
	 * @return true if the element was added, false if it was already queued
	 */
	@Override
	public synchronized boolean offer(E e) {
		if (e == null) {
			throw new NullPointerException();
		}
		if (!elements.add(e)) {
			return false;
		}
		notifyAll();
		return true;
	}

	/**
	 * Appends the element unless it is already queued.
	 *
	 * @return true if the element was added, false if it was already queued
	 */
	@Override
	public boolean add(E e) {
		return offer(e);
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) {
		return offer(e);
	}

	@Override
	public void put(E e) {
		offer(e);
	}

	@Override
	public synchronized E poll() {
		Iterator<E> i = elements.iterator();
		if (!i.hasNext()) {
			return null;
		}
		E e = i.next();
		i.remove();
		return e;
	}

	@Override
	public synchronized E poll(long timeout, TimeUnit unit) throws InterruptedException {
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		long left;
		while (elements.isEmpty() && (left = deadline - System.nanoTime()) > 0) {
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return poll();
	}

	@Override
	public synchronized E take() throws InterruptedException {
		while (elements.isEmpty()) {
			wait();
		}
		return poll();
	}

	@Override
	public synchronized E peek() {
		return elements.isEmpty() ? null : elements.iterator().next();
	}

	@Override
	public synchronized int size() {
		return elements.size();
	}

	@Override
	public int remainingCapacity() {
		return Integer.MAX_VALUE;
	}

	@Override
	public synchronized boolean contains(Object o) {
		return elements.contains(o);
	}

	@Override
	public synchronized boolean remove(Object o) {
		return elements.remove(o);
	}

	@Override
	public synchronized boolean removeAll(Collection<?> c) {
		return elements.removeAll(c);
	}

	/**
	 * @return an iterator over a snapshot of the queue, in FIFO order
	 */
	@Override
	public synchronized Iterator<E> iterator() {
		return Collections.unmodifiableList(new ArrayList<E>(elements)).iterator();
	}

	@Override
	public int drainTo(Collection<? super E> c) {
		return drainTo(c, Integer.MAX_VALUE);
	}

	@Override
	public synchronized int drainTo(Collection<? super E> c, int maxElements) {
		int n = 0;
		E e;
		while (n < maxElements && (e = poll()) != null) {
			c.add(e);
			n++;
		}
		return n;
	}
}
