package gov.zenvirio.fabric.application.address;

import gov.zenvirio.fabric.application.messages.ThreadMessage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Manages the messaging queues for a collection of threads. Provides
 * polling and blocking delivery of messages based on ThreadAddress.
 */
public class ThreadMailbox<T>
{
  /**
   * This map is filled only in the constructor, and later calls only read it. Addresses not passed
   * in never get a mailbox. Duplicate addresses collapse into one queue.
   */
  private final Map<ThreadAddress, BlockingQueue<T>> mail;
  
  /**
   * Constructs a new ThreadMailbox that will manage the mail queues of
   * the given list of ThreadAddress threads.
   * @param threads list of thread addresses
   * @param prioritized If true, messages will be delivered according to priority
   *        instead of FIFO. 
   */
  public ThreadMailbox(List<ThreadAddress> threads, boolean prioritized)
  {
    super();
    
    mail = new HashMap<ThreadAddress, BlockingQueue<T>>();
    
    for (ThreadAddress addr : threads) {
      BlockingQueue<T> q = null;
      if (prioritized) {
        // PriorityBlockingQueue orders messages by their natural ordering, so T must be
        // Comparable. Otherwise put fails with ClassCastException.
        q = new PriorityBlockingQueue<T>();
      } else {
        q = new LinkedBlockingQueue<T>();
      }
      mail.put(addr, q);
    }
  }
  
  
  /**
   * Gets the specified mailbox for the given ThreadAddress.
   * @param address
   * @return Null if the mailbox cannot be located.
   */
  public BlockingQueue<T> getMailbox(ThreadAddress address)
  {
    return mail.get(address);
  }
  
  
  /**
   * Places a message into a mailbox.
   * @return True if the message was successfully delivered, false
   * if the mailbox could not be found.
   */
  public boolean put(ThreadAddress address, T message)
  {
    Queue<T> q = getMailbox(address);
    if (q == null) {
      return false;
    }
    // Both queue kinds are unbounded, so add neither blocks nor rejects a message because of
    // capacity.
    q.add(message);
    return true;
  }
  
  
  /**
   * Retrieves the head of the specified mailbox queue, waiting (if necessary) up to the
   * specified wait time for an element to become available.
   * @return Null if the specified mailbox cannot be found.
   * @throws IllegalArgumentException Thrown if timeout &lt; 1.
   * @throws InterruptedException Thrown if interrupted while waiting.
   */
  public T poll(ThreadAddress mailbox, long timeout)
    throws InterruptedException
  {
    // The timeout is in milliseconds. Zero is rejected rather than treated as an immediate poll;
    // use poll(mailbox) for that.
    if (timeout < 1) {
      throw new IllegalArgumentException("timeout < 1 ms");
    }
    
    BlockingQueue<T> q = getMailbox(mailbox);
    if (q == null) {
      return null;
    }
    // This also returns null when the timeout elapses, which looks the same as a missing mailbox.
    return q.poll(timeout, TimeUnit.MILLISECONDS);
  }

  /**
   * Retrieves the head of the specified mailbox queue for immediate processing.
   * If the mailbox does not exist or currently empty, null is returned.
   */
  public T poll(ThreadAddress mailbox)
  {
    BlockingQueue<T> q = getMailbox(mailbox);
    if (q == null) {
      return null;
    }
    // Null means either no such mailbox or an empty one.
    return q.poll();
  } 


  /**
   * Gets the current size of the specified mailbox.
   */
  public int size(ThreadAddress mailbox)
  {
    BlockingQueue<T> q = getMailbox(mailbox);
    if (q == null) {
      // An unknown mailbox reports 0, the same as an empty one.
      return 0;
    } else {
      return q.size();
    }
  }

  
  /**
   * Retrieves the head of the specified mailbox queue, waiting until the queue
   * becomes populated, if necessary.
   * @return Null if the specified mailbox cannot be found.
   * @throws InterruptedException
   */
  public T take(ThreadAddress mailbox)
    throws InterruptedException
  {
    BlockingQueue<T> q = getMailbox(mailbox);
    if (q == null) {
      return null;
    }
    // This blocks with no time limit until a message arrives or the thread is interrupted.
    return q.take();
  } 
  
  
  public boolean containsMailbox(ThreadAddress address)
  {
    return mail.containsKey(address);
  }
  
  
  public List<ThreadAddress> getThreadAddresses()
  {
    // This returns a copy in HashMap iteration order, not address order.
    return new LinkedList<ThreadAddress>(mail.keySet());
  }
  
  
  public static ThreadMailbox<ThreadMessage> createClientSideMailbox()
  {
    // A single FIFO mailbox for CLIENT.
    List<ThreadAddress> address = new LinkedList<ThreadAddress>();
    address.add(ThreadAddress.CLIENT);
    return new ThreadMailbox<ThreadMessage>(address, false);
  }

}
