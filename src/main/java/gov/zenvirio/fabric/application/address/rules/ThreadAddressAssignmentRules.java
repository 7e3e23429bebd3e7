package gov.zenvirio.fabric.application.address.rules;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.driver.NodeStatusListener;
import gov.zenvirio.fabric.application.node.Node;

import java.io.Serializable;
import java.util.List;

/**
 * Assigns ThreadAddress objects to new nodes that are added
 * to the managed collection.
 *<p>
 * This abstract class defines a set of convenience static functions
 * to instantiate pre-defined concrete subclasses of this class.
 */
public abstract class ThreadAddressAssignmentRules
  implements NodeStatusListener, Serializable
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Returns the addresses for a node. Each rule decides whether these come from nodeAdded or are
   * taken during this call.
   */
  public abstract List<ThreadAddress> getNodeThreadAddresses(Node n);
  
  /**
   * Abstract so that every rule set must define its own equality and hash. FixedBlockSize uses
   * identity; OneBlockPerHost compares its state.
   */
  public abstract boolean equals(Object o);
  
  public abstract int hashCode();
  
  /**
   * Creates an instance that gives each host its own block address and assigns each
   * thread on that host a thread number within that block.
   * As nodes are removed, their thread numbers become available for reassignment.
   */
  public static OneBlockPerHost oneBlockPerHost() {
    return new OneBlockPerHost();
  }
  
  /**
   * Creates an instance that assigned ThreadAddresses as follows: A fixed number
   * of threads, determined by the local threadsPerBlock argument, will receive
   * a unique block ID. That block ID will be assigned until the threadsPerBlock
   * value is reached. Then the block ID is increased by 1 and the process begins
   * anew.
   * As nodes are removed, their thread addresses become available for reassignment.
   */
  public static FixedBlockSize fixedBlockSize(int threadsPerBlock) {
    // Throws IllegalArgumentException when threadsPerBlock is less than 1.
    return new FixedBlockSize(threadsPerBlock);
  }
}
