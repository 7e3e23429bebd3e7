/*
 * Holds an immutable snapshot of JVM heap figures (maximum, committed total, free). Snapshots come
 * from sampling the local JVM, summing several snapshots, raising the maximum, or reading back the
 * three-element array that toArray writes. Every instance passes through the three-argument
 * constructor, which logs inconsistent input and then raises total and maximum so that max >=
 * total >= free holds afterwards.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.Memory;

import java.io.Serializable;
import java.util.List;

public final
class HeapSpaceState implements Serializable {

    private static final Logger logger = Loggers.getLogger(HeapSpaceState.class);
    private static final long serialVersionUID = 1L;
    private final long heapFree;
    private final long heapTotal;
    private final long heapMax;

    private
    HeapSpaceState() {
        // Arguments go in (max, total, free) order to match the public constructor, so a local
        // sample with odd figures is also logged and corrected.
        this(Memory.getHeapSpaceMaximum(), Memory.getHeapSpaceTotal(), Memory.getHeapSpaceFree());
    }

    public
    HeapSpaceState(long max, long total, long free) {

        // Invalid values are reported, then the Max/Total values are
        // coerced upward so they are consistent.

        if (max < total || total < free || max < free) {

            String maxm = Memory.showMem(max);
            String totm = Memory.showMem(total);
            String freem = Memory.showMem(free);

            logger.error(
                    "JVM has reported invalid memory state:"
                    + "\nMax Heap: " + maxm
                    + "\nTotal Heap: " + totm
                    + "\nFree Heap: " + freem, new IllegalArgumentException()
            );

            // Free is kept as given. Total is raised to at least free first, then max to at least
            // the new total. Example: max 100, total 80, free 90 gives total 90 and max 100; max
            // 100, total 120, free 50 gives max 120.
            total = Math.max(total, free);
            max = Math.max(max, total);

        }

        this.heapFree = free;
        this.heapTotal = total;
        this.heapMax = max;

    }

    public
    long getHeapSpaceFree() {
        return this.heapFree;
    }

    public
    long getHeapSpaceUsed() {
        return this.heapTotal - this.heapFree;
    }

    public
    long getHeapSpaceTotal() {
        return this.heapTotal;
    }

    public
    long getHeapSpaceMaximum() {
        return this.heapMax;
    }

    public
    long[] toArray() {
        return new long[]{this.heapMax, this.heapTotal, this.heapFree};
    }

    public
    HeapSpaceState add(HeapSpaceState add) {
        return new HeapSpaceState(
                this.heapMax + add.heapMax,
                this.heapTotal + add.heapTotal,
                this.heapFree + add.heapFree
        );
    }

    public static
    HeapSpaceState local() {
        return new HeapSpaceState();
    }

    /**
     * An empty list yields all zeros, which passes the consistency check unchanged.
     */
    public static
    HeapSpaceState aggregate(List<HeapSpaceState> heaps) {

        long freeSum = 0;
        long totalSum = 0;
        long maxSum = 0;

        for (HeapSpaceState heap : heaps) {
            freeSum += heap.heapFree;
            totalSum += heap.heapTotal;
            maxSum += heap.heapMax;
        }

        return new HeapSpaceState(maxSum, totalSum, freeSum);

    }

    public static
    HeapSpaceState fromArray(long[] array) {
        // Elements past index 2 are ignored, so a longer array is accepted.
        if (array == null || array.length < 3) return null;
        return new HeapSpaceState(array[0], array[1], array[2]);
    }

    public static
    HeapSpaceState maximized(long maxHeapSpace, HeapSpaceState heap) {
        // Only raises the maximum. When the requested value is not larger, the same instance is
        // returned rather than a copy.
        if (maxHeapSpace > heap.getHeapSpaceMaximum()) {
            return new HeapSpaceState(maxHeapSpace, heap.getHeapSpaceTotal(), heap.getHeapSpaceFree());
        } else {
            return heap;
        }
    }

}
