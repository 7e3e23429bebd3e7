package gov.zenvirio.fabric.application.address;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple class for defining the address of a thread within a set of
 * replicated application nodes.
 *<p>
 * Threads are uniquely identified by the combination of their owner's block identifer
 * and their own thread identifier within the owner.
 * Threads within the same block are assumed to be running on the same processor.
 * Threads belonging to different blocks are assumed to be running on separate
 * processors. These assumptions are simply guides for use in testing objects performing
 * thread address management on external components.
 */
public final class ThreadAddress
  implements Comparable<ThreadAddress>, Externalizable
{
  /**
   * A special ThreadAddress denoting the client thread.
   */
  public static final ThreadAddress CLIENT = new ThreadAddress(Integer.MAX_VALUE, Integer.MAX_VALUE);
  
  
  /**
   * Cached on the first hashCode call. It is transient because writeExternal sends only the two
   * IDs.
   */
  private static final long serialVersionUID = 1L;
  
  
  private transient boolean hashComputed = false;
  private transient int hash;
  
  /**
   * These are written and read by writeExternal and readExternal, in the order block ID then
   * thread ID.
   */
  private transient int blockID = -1;
  private transient int threadID = -1;
  
  /**
   * Creates an unresolved address (block and thread ID of -1).
   */
  public ThreadAddress()
  {
    // Externalizable needs a public no-arg constructor. The -1 pair stays unresolved until
    // readExternal fills in the real IDs.
    this(-1, -1);
  }
  
  
  /**
   * Creates a new ThreadAddress with the given values.
   */
  public ThreadAddress(int block, int thread)
  {
    blockID = block;
    threadID = thread;
    this.hash = 0;
  }
  
  
  /**
   * This writes 8 bytes, block ID then thread ID. readExternal must read them in the same order.
   */
  public void writeExternal(ObjectOutput s) throws IOException
  {
    s.writeInt(blockID);
    s.writeInt(threadID);
  }
  
  
  public void readExternal(ObjectInput s) throws IOException
  {
    blockID = s.readInt();
    threadID = s.readInt();
  }
  
  
  /**
   * Gets this address' block identifier.
   * @see #getThreadID()
   */
  public int getBlockID()
  {
    return this.blockID;
  }
  
  
  /**
   * Gets this address' thread identifer within it's block.
   * @see #getBlockID()
   */
  public int getThreadID()
  {
    return this.threadID;
  }
  
  
  /**
   * Returns true if this ThreadAddress is a <tt>resolved</tt> address (e.g.
   * both block and thread ID are non-negative) and false otherwise.
   */
  public boolean isResolved()
  {
    return (blockID >= 0) && (threadID >= 0);
  }
  
  
  /**
   * Compares this address with another address.
   *<p>
   * @return a negative value if this address precedes n,
   *         zero if the addresses are equal, and a positive value if this address follows n.
   *<p>
   * Address ordering is lexical by Block ID first and then by Thread ID. Comparison of
   * addresses can fail if passed a null argument.
   */
  public int compareTo(ThreadAddress n)
  {
    // Integer.compare avoids the overflow that subtraction would hit, for example
    // Integer.MAX_VALUE (CLIENT) against -1.
    int d = Integer.compare(blockID, n.blockID);
    if (d != 0) {
      return d;
    }
    return Integer.compare(threadID, n.threadID);
  }
  
  
  public boolean equals(Object o)
  {
    if (!(o instanceof ThreadAddress)) {
      return false;
    }
    // Addresses are equal exactly when both IDs match, so hashCode must depend on both IDs.
    return this.compareTo((ThreadAddress)o) == 0;
  }
  
  
  public int hashCode()
  {
    if (!this.hashComputed) {
      // Block 3, thread 7 hashes the string "3:7". The colon keeps (1,23) and (12,3) from both
      // producing "123".
      this.hash = (blockID + ":" + threadID).hashCode();
      this.hashComputed = true;
    }
    return this.hash;
  }
  
  
  public String toString()
  {
    // Any address whose IDs are both Integer.MAX_VALUE prints as the client.
    if (this.equals(CLIENT)) {
      return "Thread(Client)";
    }
    
    StringBuffer sb = new StringBuffer("Thread(");
    sb.append(blockID);
    sb.append(',');
    sb.append(threadID);
    sb.append(')');
    return sb.toString();
  }
  
  
  /**
   * Thread IDs run from 0 to threads-1, all in block blk. For example (2,3) gives
   * (2,0),(2,1),(2,2). A zero or negative count gives an empty list.
   */
  public static List<ThreadAddress> createAddressList(int blk, int threads)
  {
    LinkedList<ThreadAddress> addresses = new LinkedList<ThreadAddress>();
    for (int i = 0; i < threads; i++) {
      addresses.addLast(new ThreadAddress(blk, i));
    }
    return addresses;
  }
  
  
  public static List<ThreadAddress> createAddressList(int block)
  {
    // The thread count follows the processor count, so 8 processors give thread IDs 0 to 7.
    return createAddressList(block, Runtime.getRuntime().availableProcessors());
  }
}
