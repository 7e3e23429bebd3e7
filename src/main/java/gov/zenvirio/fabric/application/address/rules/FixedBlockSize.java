package gov.zenvirio.fabric.application.address.rules;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.node.Node;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Assigns ThreadAddresss as follows: A fixed number of threads, determined by the
 * local threadsPerBlock argument, will receive a unique block ID. That block ID
 * will be assigned until the threadsPerBlock value is reached. Then the block ID
 * is increased by 1 and the process begins anew.
 * As nodes are removed, their thread addresses become available for reassignment.
 */
public class FixedBlockSize
  extends ThreadAddressAssignmentRules
{
  private static final long serialVersionUID = 1L;
  
  /**
   * This counter is shared by all instances and guarded by the class lock. It gives each instance
   * its hashCode.
   */
  private static int nextID = 0;
  
  private final Map<Node, Set<ThreadAddress>> nodesToAddresses;
  /**
   * A TreeSet, so first() yields the lowest freed address, by block and then thread.
   */
  private final TreeSet<ThreadAddress> reuseable;
  
  private final int threadsPerBlock;
  
  private final int myID;
  
  private int currentBlock;
  
  private int currentID;

  
  /**
   * Creates new FixedBlockSize instance with a fixed number of threads that
   * will be assigned a unique block ID.
   * @param threadsPerBlock Must be greater than 0.
   * @throws IllegalArgumentException
   *           Thrown if threadsPerBlock is less than 1.
   */
  public FixedBlockSize(int threadsPerBlock)
  {
    if (threadsPerBlock < 1) {
      throw new IllegalArgumentException("threadsPerBlock must be greater than 0 (was " + threadsPerBlock + ")");
    }
    this.threadsPerBlock = threadsPerBlock;
    nodesToAddresses = new HashMap<Node, Set<ThreadAddress>>();
    reuseable = new TreeSet<ThreadAddress>();
    currentBlock = 0;
    currentID = 0;
    
    // The class lock is needed because nextID is static; instance locks would not exclude other
    // instances.
    synchronized (getClass()) {
      myID = nextID;
      // The counter wraps to 0 instead of overflowing. IDs can repeat, which only affects
      // hashCode.
      if (nextID == Integer.MAX_VALUE) {
        nextID = 0;
      } else {
        nextID++;
      }
    }
  }
  
  public synchronized void nodeAdded(Node n)
  {
    int threadsToAdd = n.getThreadCount();
    
    // A negative count records nothing. Zero records an empty set.
    if (threadsToAdd < 0) {
      return;
    }
    Set<ThreadAddress> assigned = new TreeSet<ThreadAddress>();
    // Freed addresses are handed out lowest first, before any new ones are created.
    while ((!reuseable.isEmpty()) && (threadsToAdd > 0)) {
      ThreadAddress low = reuseable.first();
      reuseable.remove(low);
      assigned.add(low);
      threadsToAdd--;
    }
    while (threadsToAdd > 0) {
      ThreadAddress t = new ThreadAddress(currentBlock, currentID);
      assigned.add(t);
      threadsToAdd--;
      
      currentID++;
      // With threadsPerBlock 4, addresses run (0,0)..(0,3), then (1,0).
      if (currentID == threadsPerBlock) {
        currentBlock++;
        currentID = 0;
      }
    }
    nodesToAddresses.put(n, assigned);
  }

  public synchronized void nodeRemoved(Node n)
  {
    Set<ThreadAddress> s = nodesToAddresses.remove(n);
    if (s != null) {
      // Removing an unknown node does nothing.
      reuseable.addAll(s);
    }
    
  }
  
  public synchronized List<ThreadAddress> getNodeThreadAddresses(Node n)
  {
    // This returns a copy in ascending address order, or an empty list for an unknown node.
    List<ThreadAddress> addresses = new LinkedList<ThreadAddress>();
    Set<ThreadAddress> assigned = nodesToAddresses.get(n);
    if (assigned != null) {
      addresses.addAll(assigned);
    }
    return addresses;
  }
  
  public boolean equals(Object o)
  {
    // Identity equality. It matches hashCode, since equal objects are the same instance and share
    // myID.
    return this == o;
  }
  
  public int hashCode() {
    return myID;
  }

}
