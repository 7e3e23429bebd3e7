/*
 * Holds a snapshot of the machine's total and free physical memory together with a heap snapshot.
 * From these it derives memory used outside the heap and free memory left after the heap's
 * remaining growth room. The heap is serialized as a long array while the HeapSpaceState itself is
 * transient and rebuilt lazily on first access.
 */
package gov.zenvirio.fabric.state;

import gov.zenvirio.fabric.system.Memory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public
class PhysicalMemoryState implements Serializable {

    /**
     * Length of HeapSpaceState's array form, measured at class load by sampling the local heap;
     * fromArray needs two more elements than this.
     */
    private static final int HEAP_ARRAY_LENGTH = HeapSpaceState.local().toArray().length;
    private static final long serialVersionUID = 1L;
    private final long physicalMemoryTotal;
    private final long physicalMemoryFree;
    private final long[] heapStats;
    private transient HeapSpaceState heap;

    private
    PhysicalMemoryState(long total, long free, HeapSpaceState heapState) {
        this.physicalMemoryTotal = total;
        this.physicalMemoryFree = free;
        // heapState must not be null, since its array form is taken here.
        this.heapStats = heapState.toArray();
        this.heap = heapState;
    }

    public
    long getPhysicalMemoryTotal() {
        return this.physicalMemoryTotal;
    }

    public
    long getPhysicalMemoryFree() {
        return this.physicalMemoryFree;
    }

    public
    HeapSpaceState getHeapSpaceState() {
        if (this.heap == null) {
            this.heap = HeapSpaceState.fromArray(this.heapStats);
        }
        return this.heap;
    }

    public
    long[] toArray() {
        long[] array = new long[2 + this.heapStats.length];
        array[0] = this.physicalMemoryTotal;
        array[1] = this.physicalMemoryFree;
        for (int i = 0; i < this.heapStats.length; i++) {
            array[i + 2] = this.heapStats[i];
        }
        return array;
    }

    public
    long getNonFabricUsedMemory() {
        HeapSpaceState h = this.getHeapSpaceState();
        // Physical used memory minus heap used. Example: total 16000, free 6000, heap total 4000,
        // heap free 1000 gives 10000 - 3000 = 7000.
        return this.physicalMemoryTotal - this.physicalMemoryFree - h.getHeapSpaceTotal() + h.getHeapSpaceFree();
    }

    public
    long getPhysicalMemoryFreeUnreserved() {

        HeapSpaceState state = this.getHeapSpaceState();

        // Subtracts the room the heap may still grow into (maximum minus used), floored at zero.
        // Example: free 6000, heap max 8000, used 3000 gives 6000 - 5000 = 1000.
        return Math.max(0,
                this.getPhysicalMemoryFree() - (state.getHeapSpaceMaximum() - state.getHeapSpaceUsed())
        );

    }

    public static
    PhysicalMemoryState fromArray(long[] array) {
        if (array == null || array.length < 2 + HEAP_ARRAY_LENGTH) {
            return null;
        }

        long total = array[0];
        long free = array[1];
        // The layout matches toArray: physical total, physical free, then heap max, heap total,
        // heap free.
        long[] heapValues = Arrays.copyOfRange(array, 2, array.length);

        return new PhysicalMemoryState(total, free, HeapSpaceState.fromArray(heapValues));
    }

    public static
    PhysicalMemoryState local() {
        return new PhysicalMemoryState(
                Memory.getPhysicalMemoryTotal(),
                Memory.getPhysicalMemoryFree(),
                HeapSpaceState.local()
        );
    }

    public static
    PhysicalMemoryState aggregate(PhysicalMemoryState base, List<HeapSpaceState> heaps) {
        // Appends base's heap to the caller's list itself, so the list must be modifiable and
        // keeps the extra entry; the physical figures come from base alone.
        heaps.add(base.getHeapSpaceState());
        return new PhysicalMemoryState(
                base.getPhysicalMemoryTotal(),
                base.getPhysicalMemoryFree(),
                HeapSpaceState.aggregate(heaps)
        );
    }

    public static
    PhysicalMemoryState aggregate(long total, long free, List<HeapSpaceState> heaps) {
        return new PhysicalMemoryState(total, free, HeapSpaceState.aggregate(heaps));
    }

    public static
    PhysicalMemoryState create(long pMemTotal, long pMemFree, long heapMax, long heapTotal, long heapFree) {
        // construct array in correct order for creation of a HeapSpaceState
        HeapSpaceState h = HeapSpaceState.fromArray(new long[]{heapMax, heapTotal, heapFree});
        return new PhysicalMemoryState(pMemTotal, pMemFree, h);
    }

}
