/*
 * Gives each distinct host IP its own block and hands out thread numbers within it from a per-host
 * pool of free IDs. nodeAdded grows the host's pool by the node's thread count,
 * getNodeThreadAddresses draws that many IDs and records them under the node's ID, and nodeRemoved
 * puts them back. A node's host must be added before its addresses are requested.
 */
package gov.zenvirio.fabric.application.address.rules;

import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.node.Node;
import gov.zenvirio.fabric.application.node.NodeID;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * For each physical network address, this class will assign a unique
 * block number. Each thread of a node on that host is then assigned a free
 * thread number within the host's block; thread numbers returned by removed
 * nodes are reused.
 */
public class OneBlockPerHost
  extends ThreadAddressAssignmentRules
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Block numbers are handed out in order of first appearance of each host, starting at 0.
   */
  private volatile int nextBlockID = 0;
  
  private HashMap<InetAddress, BlockInfo> ipsToBlocks = new HashMap<InetAddress, BlockInfo>();
  
  /**
   * Keyed by node ID so that nodeRemoved can find which thread numbers to give back.
   */
  private HashMap<NodeID, List<ThreadAddress>> takenAddresses = new HashMap<NodeID, List<ThreadAddress>>();
  
  
  public synchronized void nodeAdded(Node n)
  {
    InetAddress nodeIP = n.getFabricComponentID().getAddress().getAddress();
    BlockInfo info = ipsToBlocks.get(nodeIP);
    if (info == null) {
      // Example: a first node with 2 threads on a new host gets block 0 with free IDs {0,1}; a
      // later 3-thread node on that host adds IDs 2, 3 and 4.
      info = new BlockInfo(nextBlockID, n.getThreadCount());
      ipsToBlocks.put(nodeIP, info);
      nextBlockID++;
    } else {
      info.addThreads(n.getThreadCount());
    }
  }
  
  
  public synchronized void nodeRemoved(Node n)
  {
    BlockInfo b = ipsToBlocks.get(n.getFabricComponentID().getAddress().getAddress());
    List<ThreadAddress> l = takenAddresses.remove(n.getFabricComponentID());
    // A node whose addresses were never requested has nothing recorded, so nothing is returned to
    // the pool.
    if ((l == null) || (b == null)) {
      return;
    }
    for (ThreadAddress t : l) {
      b.returnThreadID(t.getThreadID());
    }
  }
  
  
  public synchronized List<ThreadAddress> getNodeThreadAddresses(Node n)
  {
    int threads = n.getThreadCount();
    InetAddress nodeIP = n.getFabricComponentID().getAddress().getAddress();
    BlockInfo info = ipsToBlocks.get(nodeIP);
    List<ThreadAddress> list = new LinkedList<ThreadAddress>();
    for (int i = 0; i < threads; i++) {
      // pollFirst takes the lowest free ID, so returned numbers are reused before higher ones; the
      // pool must still hold at least one ID for each thread.
      ThreadAddress t = new ThreadAddress(info.blockID, info.takeThreadID().intValue());
      list.add(t);
    }
    takenAddresses.put(n.getFabricComponentID(), list);
    return list;
  }
  
  public boolean equals(Object o)
  {
    if (!(o instanceof OneBlockPerHost)) {
      return false;
    }
    OneBlockPerHost r = (OneBlockPerHost)o;
    synchronized (this) {
      synchronized (r) {
        return (nextBlockID == r.nextBlockID) && ipsToBlocks.equals(r.ipsToBlocks) && takenAddresses.equals(r.takenAddresses);
      }
    }
  }
  
  public int hashCode() {
    StringBuilder sb = new StringBuilder();
    sb.append(nextBlockID);
    sb.append(',');
    sb.append(ipsToBlocks.hashCode());
    sb.append(',');
    sb.append(takenAddresses.hashCode());
    return sb.toString().hashCode();
  }
  
  private static class BlockInfo
    implements java.io.Serializable
  {
    private static final long serialVersionUID = 1L;
    private TreeSet<Integer> availableThreadIDs;
    private int blockID;
    private int totalThreads;
    
    private BlockInfo(int bID, int threads)
    {
      this.availableThreadIDs = new TreeSet<Integer>();
      this.blockID = bID;
      this.totalThreads = 0;
      addThreads(threads);
    }
    
    private void addThreads(int threads)
    {
      // New IDs continue from the current total, so they never overlap earlier ones.
      for (int tID = this.totalThreads; tID < this.totalThreads + threads; tID++) {
        this.availableThreadIDs.add(tID);
      }
      this.totalThreads += threads;
    }
    
    private Integer takeThreadID()
    {
      return this.availableThreadIDs.pollFirst();
    }
    
    private void returnThreadID(Integer threadID)
    {
      this.availableThreadIDs.add(threadID);
    }
  }
}
