/*
 * Holds a list of candidate ports, clamped to 1024–65535, and hands out ones that can currently be
 * bound, tested by opening and closing a ServerSocket.
 */
package gov.zenvirio.fabric.network;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedList;

public class PortRange
 {

   public final static int MIN_PORT=1024;
   public final static int MAX_PORT=65535;

   private LinkedList<Integer> available;

   public PortRange(int low, int high)
    {
      low=Math.max(1024,low);
      high=Math.min(65535,high);

      // After clamping the range needs at least two ports; PortRange(80, 1030) keeps 1024 to 1030.
      if (low>=high)
       throw new IllegalArgumentException("invalid range specified (low == "+low+", high == "+high+")");


      available=new LinkedList<Integer>();

      for (int i=low;i<=high;i++)
       available.add(i);

    }


   public void randomize()
    {
      Collections.shuffle(available);
    }


   public int removeNextPortNumber()
    {
      ServerSocket ss;
      int port;

      // A port that fails to bind moves to the end, keeping the size fixed, so each port is tried
      // at most once per call; -1 means none bound.
      for (int i=0;i<available.size();i++)
       {
         port=available.removeFirst();

         try
          {
            ss=new ServerSocket(port);
            ss.close();
            return port;
          }
         catch (IOException ioe)
          { available.addLast(port); }
       }

      return -1;
    }

   public int getNextPortNumber()
    {
      int port=removeNextPortNumber();

      if (port<0) return port;

      // The port is put back at the end so it can be handed out again.
      available.addLast(port);
      return port;
    }



 }
