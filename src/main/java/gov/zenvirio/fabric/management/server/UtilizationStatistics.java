/*
 * Keeps per-application usage history as the fabric state changes: a time-weighted average of
 * thread utilization and the largest client, driver and per-thread heap figures seen. On each
 * state change it compares the applications it already tracks with those in the new state. It
 * drops applications that have vanished, updates those still present, and creates a baseline entry
 * for new ones. The getters answer from this map, with fixed sentinel values for applications that
 * are not tracked.
 */
package gov.zenvirio.fabric.management.server;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.state.ClientState;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.FabricStateChangeListener;
import gov.zenvirio.fabric.state.ServerState;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class UtilizationStatistics implements FabricStateChangeListener
{
   private static Logger logger = Loggers.getLogger(UtilizationStatistics.class);
   /**
    * Keyed by application name; an entry exists only for applications whose client and driver
    * states were both present when the application was first seen.
    */
   private Map<String, UsageData> usage = new TreeMap<>();

   /**
    * Returns the applications in prev that are absent from cur; copies are used so neither
    * argument is changed.
    */
   private Set<String> removedApps(Set<String> prev, Set<String> cur)
   {
      Set<String> p = new TreeSet<>(prev);
      Set<String> c = new TreeSet<>(cur);
      c.retainAll(p);
      p.removeAll(c);
      return p;
   }

   private Set<String> retainedApps(Set<String> prev, Set<String> cur)
   {
      Set<String> p = new TreeSet<>(prev);
      Set<String> c = new TreeSet<>(cur);
      c.retainAll(p);

      for (Iterator<String> i = c.iterator(); i.hasNext(); )
      {
         if (!p.contains(i.next()))
            i.remove();
      }
      return c;
   }

   private Set<String> addedApps(Set<String> prev, Set<String> cur)
   {
      Set<String> c = new TreeSet<>(cur);
      c.removeAll(prev);
      return c;
   }

   /**
    * An untracked application reports 0.0, which cannot be told apart from a real zero average.
    */
   double getAverageThreadUtilization(String app)
   {
      UsageData ud = usage.get(app);
      if (ud == null)
         return 0.0;
      return ud.averageUsage;
   }

   /**
    * Returns Long.MIN_VALUE for an untracked application; the other heap getters follow the same
    * rule.
    */
   long getMaxClientHeap(String app)
   {
      UsageData ud = usage.get(app);
      if (ud == null)
         return Long.MIN_VALUE;
      return ud.maxClientHeap;
   }

   long getMaxDriverHeap(String app)
   {
      UsageData ud = usage.get(app);
      if (ud == null)
         return Long.MIN_VALUE;
      return ud.maxDriverHeap;
   }

   long getMaxAverageThreadHeap(String app)
   {
      UsageData ud = usage.get(app);
      if (ud == null)
         return Long.MIN_VALUE;
      return ud.maxThreadHeap;
   }

   @Override
   public void fabricStateChanged(FabricState state)
   {
      ServerState ss = state.getServerState();
      if (ss == null)
      {
         logger.error("no ServerState found, cannot compute statistics!");
         return;
      }

      // Copied rather than used as a live key view, because usage is modified below while the
      // previous set is still needed.
      Set<String> prevApps = new TreeSet<String>(usage.keySet());
      Set<String> curApps = state.getApplicationNames();

      for (String rem : removedApps(prevApps, curApps))
         usage.remove(rem);

      for (String ret : retainedApps(prevApps, curApps))
      {
         ClientState cs = state.getClientState(ret);
         DriverState ds = ss.getDriverState(ret);
         UsageData ud = usage.get(ret);

         // A retained application with missing state is skipped for this round but keeps its
         // entry, so it is updated again once the state returns.
         if (cs == null)
         {
            logger.error("ClientState not found for \"{}\"!", ret);
            continue;
         }
         if (ds == null)
         {
            logger.error("DriverState not found for \"{}\"!", ret);
            continue;
         }
         if (ud == null)
         {
            logger.error("UsageData not found for \"{}\"!", ret);
            continue;
         }

         long timestamp = ds.getTimestamp();
         double cUtil = state.getThreadUtilization(ret);
         // Time-weighted merge: with a previous average of 0.5 over 100 time units and a current
         // 0.8 over 50 new units, the new average is (0.5*100 + 0.8*50)/150 = 0.6.
         long cTime = timestamp - ud.timestamp;
         double pUtil = ud.averageUsage;
         long pTime = ud.runningTime;
         long time = cTime + pTime;
         // If no time has accumulated, the division is skipped and the entry, including its
         // timestamp and heap maxima, stays as it was.
         if (time > 0)
         {
            ud.averageUsage = (pUtil*pTime + cUtil*cTime)/time;
            ud.runningTime = time;
            ud.timestamp = timestamp;

            ud.maxClientHeap = Math.max(ud.maxClientHeap,
               state.getClientState(ret).getPhysicalMemoryState().getHeapSpaceState().getHeapSpaceUsed());

            ud.maxDriverHeap = Math.max(ud.maxDriverHeap,
               ds.getHeapSpaceState().getHeapSpaceUsed());

            ud.maxThreadHeap = Math.max(ud.maxThreadHeap,
               state.getMaxAverageThreadHeapUsage(ret));
         }
      }

      for (String add : addedApps(prevApps, curApps))
      {
         // An added application lacking either state is not inserted, so it counts as added again
         // on the next change.
         if (state.getClientState(add) == null)
         {
            logger.error("ClientState not found for \"{}\"!", add);
            continue;
         }
         if (ss.getDriverState(add) == null)
         {
            logger.error("DriverState not found for \"{}\"!", add);
            continue;
         }
         usage.put(add, new UsageData(state, add));
      }
   }

   private class UsageData
   {
      private long timestamp;
      private long runningTime;
      private long maxClientHeap;
      private long maxDriverHeap;
      private long maxThreadHeap;
      private double averageUsage;

      /**
       * Seeds the running average with the current utilization, treating it as the rate for the
       * whole span from the driver's runningSince value to its timestamp.
       */
      private UsageData(FabricState fs, String app)
      {
         DriverState ds = fs.getServerState().getDriverState(app);
         this.timestamp = ds.getTimestamp();
         this.runningTime = timestamp - ds.runningSince();
         this.averageUsage = fs.getThreadUtilization(app);
         this.maxClientHeap = fs.getClientState(app).getPhysicalMemoryState().getHeapSpaceState().getHeapSpaceUsed();
         this.maxDriverHeap = ds.getHeapSpaceState().getHeapSpaceUsed();
         this.maxThreadHeap = fs.getMaxAverageThreadHeapUsage(app);
      }
   }
}
