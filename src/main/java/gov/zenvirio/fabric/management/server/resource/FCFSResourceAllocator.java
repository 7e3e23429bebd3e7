/*
 * First-come, first-served allocator: it keeps applications in insertion order and gives every
 * managed host's threads to the first one only, while later applications wait. It tracks the nodes
 * each host runs in hostNodeCount. When the first application is added, nodes are planned per host
 * and started concurrently. Removing the head application stops all nodes and reassigns them to
 * the next application. Adding a host or changing its policy starts or stops nodes on that host to
 * match the thread budget from computeMaxThreads. The two maps are locked on themselves around
 * most reads and changes.
 */
package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.application.driver.ManagedDriverProcess;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.management.server.DriverManagementServices;
import gov.zenvirio.fabric.management.server.LocalServer;
import gov.zenvirio.fabric.management.server.resource.exception.ConcurrentNodeStartException;
import gov.zenvirio.fabric.management.server.resource.exception.ConcurrentNodeStopException;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.state.ThreadAllocationCode.Cause;
import gov.zenvirio.fabric.state.ThreadAllocationCode.Status;
import gov.zenvirio.fabric.system.Memory;
import gov.zenvirio.fabric.util.Expression;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple first-come, first-served resource allocator. The host is allocated
 * to the first application to initialize in the Management Layer. Any additional
 * applications added thereafter are considered queued.
 */
public class FCFSResourceAllocator extends ResourceAllocator
{
    private static final Logger logger = Loggers.getLogger(FCFSResourceAllocator.class);
    
    /**
     * Sorts nodes oldest first by creation time, so hostPolicyChangedImpl can take the newest
     * nodes from the end of the sorted list.
     */
    private static final Comparator<NodeMetadata> CREATION_TIME_COMPARATOR = new NodeMetadataComparator();
    
    /**
     * Insertion order is the queue: the first key holds all host resources and the rest are
     * queued. Each value is the driver process for that application.
     */
    private LinkedHashMap<ApplicationSettings, ManagedDriverProcess> apps = new LinkedHashMap<ApplicationSettings, ManagedDriverProcess>();

    /**
     * The key set is the set of hosts this allocator manages, as returned by getAllHosts. Each
     * value is the set of nodes running on that host for the head application, and it is empty
     * when the host is known but runs nothing.
     */
    private HashMap<Host, HashSet<NodeMetadata>> hostNodeCount = new HashMap<Host, HashSet<NodeMetadata>>();
    
    
    
    /**
     * Create a new resource allocator that operates off the given LocalServer.
     * 
     * @param s - server to use
     */
    public FCFSResourceAllocator(LocalServer s)
    {
        super(s);
        
    }
    
    /**
     * Assign nodes on all known hosts in a web cluster to the given application
     * 
     * @param app - application metadata 
     */
    private void assignAllNodesToApplication(ApplicationSettings app)
    {
        logger.debug("assigning all nodes to application {}", app.getApplicationName());
        LocalServer ls = getLocalServer();
        
        HashMap<Host, Collection<NodeSettings>> settingsMap = new HashMap<>();
        
        ResourcePolicyManager rpm = ls.getResourcePolicyManager();
        FabricState fs = ls.getCurrentFabricState();
        int threadsAssigned = 0;
        
        // The host keys are copied under the lock so the loop below, which reads state and policy
        // for each host, does not hold hostNodeCount.
        HashSet<Host> iterable = new HashSet<>();
        
        synchronized(hostNodeCount)
        {
            iterable.addAll(hostNodeCount.keySet());
        }
        
        for(Host h : iterable)
        {
            HostState state = fs.getHostState(h);
            // Hosts missing from the current fabric state get no settings and so start no nodes.
            if(state == null)
            {
                continue;
            }
            
            ResourcePolicy policy = rpm.retrieveResourcePolicy(h);
            // computeMaxThreads also records the host's allocation status as a side effect.
            int threadsAllowed = computeMaxThreads(state, app, policy);
            
            if(threadsAllowed < 1)
            {
                logger.debug("cannot assign any nodes because host @ {} policy forbids it or the host has insufficient memory",
                        state.getHostID().getAddress());
                continue;
            }
            
            if (!isHostOSValid(h, app))
            {
                // This overwrites the status that computeMaxThreads just set for this host.
                updateThreadAllocationStatus(h, Status.Unallocated, Cause.Host_Incompatibility);
                logger.debug("cannot assign any nodes because host @ {} is running an Operating System not supported by current application settings",
                        state.getHostID());
                continue;
            }

            // This counts threads planned for hosts that pass both checks, including hosts whose
            // start later fails, so the final log line reports the plan.
            threadsAssigned += threadsAllowed;
            

            int threadsPerNode = app.getMaximumThreadsPerNode();
            int newThreads;
            List<NodeSettings> sList = new LinkedList<>();
            
            // Splits the budget into nodes of at most threadsPerNode threads; e.g. 10 allowed with
            // 4 per node gives settings for 4, 4 and 2.
            for(int threadsToStart = threadsAllowed; threadsToStart > 0; threadsToStart -= newThreads)
            {
                newThreads = Math.min(threadsToStart, threadsPerNode);
                NodeSettings s = app.deriveNodeSettings(newThreads, false);
                sList.add(s);
            }
            
            settingsMap.put(h, sList);
        }
    
        ConcurrentHostOperations c = ls.getConcurrentHostOperations();
        
        HashMap<Host, HashSet<NodeMetadata>> started = null;
        HashMap<Host, Exception> failures = null;
        
        try
        {
            logger.debug("starting nodes...");
            // ConcurrentHostOperations.startNodes runs one start task per host on the pool. If any
            // host fails it throws, and the exception carries both the per-host failures and the
            // sets from hosts that did start.
            started = c.startNodes(settingsMap, getCachedThreadPool());
            logger.debug("success");
        }
        catch(ConcurrentNodeStartException e)
        {
            logger.error("failure", e);
            
            // A partial failure still keeps the successful starts, so those nodes are tracked
            // below.
            started = e.getSuccessfulNodeStarts();
            failures = e.getFailures();
        }
        
        
        
        // Java monitors are reentrant, so removeHostImpl can lock hostNodeCount again inside this
        // block.
        synchronized(hostNodeCount)
        {
            // remove failures from workload
            if(failures != null)
            {
                for(Host h : failures.keySet())
                {
                    // A failing host is shut down and dropped from the map and the address
                    // mapping. Removals run before putAll, so a failed host is not put back.
                    removeHostImpl(h);
                }
            }
            
            // put sucessful node starts into map
            if(started != null)
            {
                // Each started host's set is replaced by the new set, while hosts that were
                // skipped keep whatever set they already had.
                hostNodeCount.putAll(started);
            }
        }
        
        
        
        logger.debug("assigned {} threads to application {} successfully", threadsAssigned, app.getApplicationName());
        
    }
    
    /**
     * Stop every node in each host node map.
     */
    private void stopAllNodes()
    {
        logger.debug("stopping all nodes ...");
        ConcurrentHostOperations c = getLocalServer().getConcurrentHostOperations();
        try
        {
            
            HashMap<Host, HashSet<NodeMetadata>> map = new HashMap<>();
            
            synchronized(hostNodeCount)
            {
                // This is a shallow copy: the map is new but the HashSets are shared, so the clear
                // below empties the sets the allocator tracks.
                map.putAll(hostNodeCount);
            }
            
            // Stops every tracked node with waitForTasks false. If any host fails, the exception
            // jumps past the clearing, so all sets keep their entries.
            c.stopNodes(map, false, getCachedThreadPool());
            
            for(HashSet<NodeMetadata> l : hostNodeCount.values())
            {
                // Hosts stay known with empty sets, ready for the next application's assignment.
                l.clear();
            }
        }
        catch(ConcurrentNodeStopException e)
        {
            logger.warn("exception occurred", e);
        }
        logger.debug("stopped all nodes");
        
    }
    
    /**
     * Peek at the next application to operate on. This is the
     * first application added to this allocator.
     * 
     * @return - reference to application; null if no applications on top
     */
    private ApplicationSettings peek()
    {
        synchronized(apps)
        {
            if(apps.isEmpty())
            {
                return null;
            }
            else
            {
                // A LinkedHashMap iterates keys in insertion order, and putting an existing key
                // again does not move it, so this returns the earliest-added application still
                // present.
                Iterator<ApplicationSettings> i = apps.keySet().iterator();
                return i.next();
            }
        }
    }
    
    /**
     * Helper method to compute how many threads all nodes on
     * the specified host currently have.
     * 
     * @param h - host
     * @return - total number of threads across all active nodes on host
     */
    private int computeCurrentThreadCount(Host h)
    {
        int threads = 0;
        HashSet<NodeMetadata> l = null;
        
        synchronized(hostNodeCount)
        {
            // Only the lookup is locked. The summing below walks the fetched set without the lock,
            // and a host with no entry counts as 0 threads.
            l = hostNodeCount.get(h);
        }
        
        if(l != null)
        {
            for(NodeMetadata n : l)
            {
                threads += n.getThreadCount();
            }
        }
        
        return threads;
    }
    
    /**
     * Helper method to compute the maximum number of worker threads
     * a host can add to its web cluster node pool.
     * 
     * @param state - state of the host
     * @param s - application settings
     * @param r - resource policy for this host
     * 
     * @return - number of threads the host can allocate based on these settings
     */
    private int computeMaxThreads(HostState state, ApplicationSettings s, ResourcePolicy r)
    {
        // Budget = policy threads for the current period, capped by free unreserved memory divided
        // by per-thread RAM in bytes, with fractions dropped. For example, 8192 MB free at 512 MB
        // per thread allows 16, so a policy of 12 gives memThreads 12.
        int maxThreads = r.getThreads(r.getCurrentPolicyPeriod());
            
            long freeUnreservedMemory = state.getPhysicalMemoryState().getPhysicalMemoryFreeUnreserved();
                
            int memThreads = (int) Math.min(maxThreads, freeUnreservedMemory / (s.getThreadRAM() * Memory.BYTES_PER_MEGABYTE));
            int allowedThreads = memThreads;
                
            String name = state.getHostID().getOriginalCanonicalHostName();
            Map<String, String> m = s.getHostThreadLimits();
            if(m.containsKey(name))
            {
                try
                {
                    // A host limit is an expression keyed by the host's original canonical host
                    // name. If evaluation fails, the error is logged and the memory-capped value
                    // is kept, e.g. a limit of 8 turns 12 into 8.
                    allowedThreads = (int) Math.min(memThreads, Expression.eval(m.get(name)));
                }
                catch(Exception e)
                {
                    logger.error("error occurred while parsing host thread limit, host=\"{}\", expr=\"{}\"", 
                            name,
                            m.get(name),
                            e);
                }
            }
                
            // Memory shortage is checked before the application limit, so it wins when both apply.
            // A budget of zero memory threads is reported as Unallocated instead of
            // Under_Provisioned.
            if(memThreads < maxThreads)
            {    
                Status status = Status.Under_Provisioned;
                Cause cause = Cause.Insufficient_Memory;
                
                if(memThreads == 0)
                {
                    status = Status.Unallocated;
                }
                
                updateThreadAllocationStatus(getHost(state.getHostID()), status, cause);
            }
            else if(allowedThreads < maxThreads)
            {
                Status status = Status.Under_Provisioned;
                Cause cause = Cause.Application_Thread_Limit_Reached;
                
                if(memThreads == 0)
                {
                    status = Status.Unallocated;
                }
                
                updateThreadAllocationStatus(getHost(state.getHostID()), status, cause);
            }
            else
            {
                // Reached when neither memory nor the host limit cut the policy's thread count.
                updateThreadAllocationStatus(getHost(state.getHostID()), Status.Optimal, Cause.Fully_Utilized);
            }
        return allowedThreads;
    }
    
    
    
    @Override
    protected ApplicationSettings addApplicationImpl(ApplicationSettings app) throws IOException, ResourceAcquisitionException
    {
        DriverManagementServices dms = getLocalServer().getDriverManagementServices();
        
        // start driver
        
        String appName = app.getApplicationName();
        
        // The settings returned by startDriver replace the argument for all later steps, including
        // the map key and the return value, so the name is read again from them.
        app = dms.startDriver(app);
        
        appName = app.getApplicationName();
        
        logger.debug("adding application {}", appName);
        
        logger.debug("retrieving ManagedDriverProcess for application {}", appName);
        ManagedDriverProcess d = dms.getDriver(app.getApplicationName());
        if(d == null)
        {
            String message = "ManagedDriverProcess for application " + appName + "was null";
            logger.error(message);
            throw new ResourceAcquisitionException(message);
        }
        
        boolean assignAll = false;

        // The put and the size check share one lock, so only the call that makes the map size
        // exactly one assigns hosts. The first application triggers assignment and a second stays
        // queued. Re-adding an existing key keeps the size unchanged.
        synchronized (apps)
        {
            apps.put(app, d);
            assignAll = apps.size() == 1;
        }

        logger.debug("application {} successfully added", appName);
        
        if (assignAll)
        {
            // Assignment runs outside the apps lock because it starts nodes on remote hosts.
            assignAllNodesToApplication(app);
        }
        
        return app;
    }

    
    @Override
    protected void removeApplicationImpl(ApplicationSettings app)
    {
        logger.debug("removing application {} ...", app.getApplicationName());
        boolean removed = false;
        
        // The head is captured before removal to tell whether the removed application held the
        // resources. With no applications there is nothing to do.
        ApplicationSettings hasAllResources = peek();
        if (hasAllResources == null)
        {
            return;
        }
        
        synchronized (apps)
        {
            // The driver is destroyed only when this call actually removed the application from
            // the map.
            removed = apps.remove(app) != null;
        }

        if (removed)
        {
            ManagedDriverProcess mdp = getLocalServer().getDriverManagementServices().getDriver(app.getApplicationName());
            if(mdp != null)
            {
                mdp.destroy(true);
            }
        }
        
        // if the removed application held all resources, stop all nodes and
        // assign them to the next application
        if(hasAllResources.equals(app))
        {
            // All nodes stop before the next head is assigned. When no application remains, every
            // host is marked Unallocated for No_Running_Applications instead.
            stopAllNodes();
            ApplicationSettings next = peek();
            if(next != null)
            {
                assignAllNodesToApplication(next);
            }
            else
            {
                for (Host h : getAllHosts())
                {
                    super.updateThreadAllocationStatus(h, Status.Unallocated, Cause.No_Running_Applications);
                }
            }
        }
        logger.debug("removed application {}", app.getApplicationName());
    }

    
    @Override
    protected void addHostImpl(Host h) 
    {
        
        HostID id = null;
        HostState state = null;
        
        synchronized(hostNodeCount)
        {
            // A host already in the map is left unchanged and nothing is started on it.
            if(hostNodeCount.containsKey(h))
            {
                return;
            }    
        }
        
        try
        {
            // If the ID or state cannot be read, the host is not added at all.
            id = h.getHostID();
            state = h.getHostState();
        }
        catch(IOException e)
        {
            // TODO what do we do in this case?
            return;
        }
        
        logger.debug("adding host {} ...", id);
        // Nodes are started only for the head application. With no application, the host is added
        // with an empty node set.
        ApplicationSettings s = peek();
        
        HashSet<NodeMetadata> nodes = new HashSet<>();
        
        if(s != null)
        {
            ResourcePolicyManager rpm = getLocalServer().getResourcePolicyManager();
            ResourcePolicy p = rpm.retrieveResourcePolicy(h);
            
           
            
            int threadsAllowed = computeMaxThreads(state, s, p);
            int threadsPerNode = s.getMaximumThreadsPerNode();
            
                
            try
                {
                // Splits the budget into full nodes plus one remainder node, e.g. 10 threads at 4
                // per node gives 4, 4 and 2. These start synchronously on this one host.
                if(threadsAllowed > 0 && isHostOSValid(h, s))
                {
                    List<NodeSettings> sList = new LinkedList<>();
                    
                    while (threadsAllowed >= threadsPerNode)
                    {
                        NodeSettings setting = s.deriveNodeSettings(threadsPerNode, false);
                        sList.add(setting);
                        
                        threadsAllowed -= threadsPerNode;
                    }
                    
                    if (threadsAllowed > 0)
                    {
                        sList.add(s.deriveNodeSettings(threadsAllowed, false));
                    }
                    
                    List<NodeMetadata> l = h.startNodes(sList);
                    
                    if(l != null)
                    {
                        nodes.addAll(l);
                    }
                }
            }
            catch (IOException e)
                {
                    // A failed start leaves the host out of both the address mapping and
                    // hostNodeCount.
                    logger.debug("exception occurred during node startup, host will not be added to this allocator", e);
                    return;
                }
        }
        
        // The host is registered only after its nodes have started, or when nothing needed to
        // start.
        mapAddressToHost(id.getAddress(), h);
        
        synchronized(hostNodeCount)
        {
            hostNodeCount.put(h, nodes);
        }
        
        logger.debug("added host {}", id);
    }
    
    
    @Override
    protected void checkApplicationIdleState()
    {
        //No action required.  Cannot idle.
    }

    
    @Override
    protected void removeHostImpl(Host h)
    {
        
        HostID id = null;
        try
        {
            // When the ID cannot be read, id stays null and the address mapping is not removed,
            // but the node entry is still dropped and shutdown is still attempted.
            id = h.getHostID();
        }
        catch(IOException e)
        {
            // ignore
        }
        
        logger.debug("removing host {} ...", id);
        if(id != null)
        {
            removeAddressToHostMapping(id.getAddress(), h);
        }
        
        synchronized (hostNodeCount)
        {
            // The entry is removed before the remote shutdown, so the host stops being counted
            // even if shutdown(false) fails, because that IOException is ignored.
            hostNodeCount.remove(h);
        }

        try
        {
            h.shutdown(false);           
        }
        catch (IOException e)
        {
            // We do not care if an exception occurs here
            // TODO may want to do something with this though...
        }
        
        logger.debug("removed host {}", id);
    }

    
    @Override
    protected void hostPolicyChangedImpl(InetAddress ip, ResourcePolicy p)
    {
        // TODO this code needs to restart the driver in the event that a host
        // goes down

        ApplicationSettings app = peek();
        if (app == null)
        {
            return;
        }

        // Only the head application's nodes are adjusted, and only for hosts registered at this
        // address.
        Set<Host> hostSet = getHosts(ip);
        if(hostSet == null || hostSet.isEmpty())
        {
            return;
        }

        synchronized (hostNodeCount)
        {
            // The loop walks a copy of the set, so removals made during it leave the walk
            // unaffected. The whole pass holds hostNodeCount, and computeCurrentThreadCount
            // re-enters that lock.
            for (Host host : new LinkedList<Host>(hostSet))
            {
                try
                {
                    // Any IOException from reading state, stopping or starting nodes lands in the
                    // catch below, which removes that host and moves on to the next one.
                    HostState state = host.getHostState();

                    int maxThreads = computeMaxThreads(state, app, p);
                    int curThreads = computeCurrentThreadCount(host);
                    
                    if(curThreads == maxThreads)
                    {
                        continue;
                    }
                    
                    logger.debug("host policy changed for {}, updating ...", ip);

                    // in this case, stop some nodes
                    if (curThreads > maxThreads)
                    {
                        // Example: nodes of 4, 4 and 2 threads created in that order, with 10
                        // current and 5 allowed. The 2-thread node is polled first, leaving 8,
                        // then a 4-thread node, leaving 4. The count can drop below the budget,
                        // and the start loop below refills it.
                        LinkedList<NodeMetadata> nodes = new LinkedList<>();
                        
                        HashSet<NodeMetadata> set = hostNodeCount.get(host);
                        if (set != null && !set.isEmpty())
                        {
                            nodes.addAll(hostNodeCount.get(host));
                            nodes.sort(CREATION_TIME_COMPARATOR);

                            List<NodeMetadata> toStop = new LinkedList<NodeMetadata>();

                            // stop the most recently created nodes first
                            while (!nodes.isEmpty() && curThreads > maxThreads)
                            {
                                NodeMetadata n = nodes.pollLast();
                                toStop.add(n);
                                curThreads -= n.getThreadCount();
                            }

                            // TODO consider Case when n.getPID() == -1 here?
                            host.stopNodes(toStop, false);

                            // Stopped nodes leave the tracked set only after stopNodes returns
                            // without throwing.
                            set.removeAll(toStop);
                            
                            curThreads = computeCurrentThreadCount(host);
                            // Both counts are recomputed after stopping, so the start loop works
                            // from fresh values, e.g. current 4 against maximum 5.
                            maxThreads = computeMaxThreads(host.getHostState(), app, p);
                        }
                    }

                    if(!isHostOSValid(host, app))
                    {
                        // On an unsupported OS, nodes may still be stopped above, but no new nodes
                        // are started.
                        continue;
                    }
                    
                    // start nodes until the host reaches its maximum thread count
                    while(maxThreads - curThreads > 0)
                    {
                        // Each new node gets at most the per-node maximum, e.g. a gap of 1 starts
                        // a 1-thread node.
                        int threads = Math.min(maxThreads - curThreads, app.getMaximumThreadsPerNode());

                        NodeSettings s = app.deriveNodeSettings(threads, false);
                        List<NodeSettings> l = new ArrayList<>(1);
                        l.add(s);
                        
                        List<NodeMetadata> started = host.startNodes(l);

                        HashSet<NodeMetadata> set = hostNodeCount.get(host);
                        if (set == null)
                        {
                            set = new HashSet<>();
                            hostNodeCount.put(host, set);
                        }
                        set.addAll(started);

                        // The loop advances by the requested thread count, not by the counts the
                        // started nodes report, so it ends once the planned nodes are requested.
                        curThreads += threads;
                    }
                }

                catch (IOException e)
                {
                    // host could not be reached, so remove it
                    removeHostImpl(host);
                }
            }
        }

        logger.debug("host policy change for {} complete", ip);
    }

    
    @Override
    protected void nodeFailedImpl(NodeMetadata n)
    {
        InetAddress hostIP = n.getHostIP();
        Set<Host> hosts = getHosts(hostIP);
        if(hosts != null)
        {
            synchronized(hostNodeCount)
            {
                for(Host h : hosts)
                {
                    HashSet<NodeMetadata> set = hostNodeCount.get(h);
                    if(set != null)
                    {
                        // The search ends at the first host at this address that has a set,
                        // whether or not the node was in it.
                        set.remove(n);
                        break;
                    }
                }
            }
        }
    }
    
    
    @Override
    protected void nodeRestartedImpl(NodeMetadata o, NodeMetadata n)
    {
        InetAddress hostIP = n.getHostIP();
        Set<Host> hosts = getHosts(hostIP);
        if(hosts != null)
        {
            synchronized(hostNodeCount)
            {
                for(Host h : hosts)
                {
                    HashSet<NodeMetadata> set = hostNodeCount.get(h);
                    if(set != null)
                    {
                        // The new node replaces the old one only in the first set that held the
                        // old one. Hosts are found by the new node's address.
                        if(set.remove(o))
                        {
                            set.add(n);
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public boolean containsApplication(ApplicationSettings app)
    {
        synchronized(apps)
        {
            // Membership uses the equals and hashCode of ApplicationSettings.
            return apps.containsKey(app);
        }
    }


    @Override
    public Set<Host> getAllHosts()
    {
        // Callers get a copy, so later changes to hostNodeCount do not affect the returned set.
        HashSet<Host> set = new HashSet<>();
        synchronized(hostNodeCount)
        {
            set.addAll(hostNodeCount.keySet());
        }
        return set;
    }


    @Override
    public int getHostThreadCount(Host h)
    {   
        return computeCurrentThreadCount(h);
    }


    @Override
    public int getApplicationCount()
    {
        synchronized(apps)
        {
            return apps.size();
        }    
    }
    
    
    private static class NodeMetadataComparator implements Comparator<NodeMetadata>
    {

        @Override
        public int compare(NodeMetadata n1, NodeMetadata n2)
        {
            // The long difference is mapped to -1, 0 or 1 because compare must return an int.
            long dif = n1.getCreationTime() - n2.getCreationTime();
            if (dif < 0)
            {
                return -1;
            }
            else if (dif > 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }

}
