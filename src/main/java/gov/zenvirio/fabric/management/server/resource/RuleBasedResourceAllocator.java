/*
 * Decides which applications' nodes run on which hosts and keeps its own record of the nodes it
 * started on each host. Applications outside dynamic mode first clear every node off their named
 * hosts and then claim them. The other applications share each host's remaining thread budget and
 * memory through a shuffled round-robin split. Adding or removing an application, an idle-state
 * change or a host policy change recomputes that split: non-dedicated nodes are stopped and fresh
 * ones started through the server's concurrent host operations. The apps and hostsToNodes maps are
 * the shared state, each guarded by synchronizing on the map itself, and a host whose state,
 * address or node start or stop fails is dropped through removeHostImpl.
 */
package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.application.driver.ManagedDriverProcess;
import gov.zenvirio.fabric.application.node.NodeID;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.application.settings.ResourceAllocationMode;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.server.DriverManagementServices;
import gov.zenvirio.fabric.management.server.LocalServer;
import gov.zenvirio.fabric.management.server.resource.exception.ConcurrentNodeStartException;
import gov.zenvirio.fabric.management.server.resource.exception.ConcurrentNodeStopException;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.state.NodeState;
import gov.zenvirio.fabric.state.PhysicalMemoryState;
import gov.zenvirio.fabric.state.ThreadAllocationCode.Cause;
import gov.zenvirio.fabric.state.ThreadAllocationCode.Status;
import gov.zenvirio.fabric.system.Memory;
import gov.zenvirio.fabric.util.Expression;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RuleBasedResourceAllocator extends ResourceAllocator
{
    private static final Logger logger = Loggers.getLogger(RuleBasedResourceAllocator.class);

    /**
     * Looks up application settings by name; keyed by the name startDriver returned, and updated
     * together with apps under the apps lock.
     */
    private Map<String, ApplicationSettings> namesToApps;
    /**
     * Running applications mapped to their driver processes; its own monitor guards updates to it,
     * namesToApps and idle, and its keys back containsApplication and getApplicationCount.
     */
    private Map<ApplicationSettings, ManagedDriverProcess> apps;
    /**
     * Every known host mapped to the nodes this allocator believes it started there; a host with
     * an empty set is still known, and the key set is the list of hosts offered work.
     */
    private Map<Host, HashSet<NodeMetadata>> hostsToNodes;
    /**
     * Non-dedicated applications whose drivers have been idle past their maximum idle time;
     * getValidApplicationsForHost skips these, so a rebalance stops their nodes without starting
     * new ones.
     */
    private Set<ApplicationSettings> idle;

    /**
     * All maps start empty; hosts and applications arrive through the add methods.
     */
    public RuleBasedResourceAllocator(LocalServer s)
    {
        super(s);
        this.apps = new HashMap<ApplicationSettings, ManagedDriverProcess>();
        this.namesToApps = new HashMap<String, ApplicationSettings>();
        this.hostsToNodes = new HashMap<Host, HashSet<NodeMetadata>>();
        this.idle = new HashSet<ApplicationSettings>();
    }

    /**
     * Starts nodes on one host for every running non-dedicated application, leaving the nodes
     * already there alone, and records whatever started. Used when a host joins and after a policy
     * change frees capacity. The apps lock is held through planning and starting, so the
     * application set cannot change mid-assignment.
     */
    private void assignDynamicToHost(Host h)
    {
        HashSet<NodeMetadata> nodes = null;
        // Creates the host's node set if it is missing, so started nodes always have somewhere to
        // be recorded.
        synchronized (hostsToNodes)
        {
            nodes = hostsToNodes.get(h);
            if (nodes == null)
            {
                nodes = new HashSet<NodeMetadata>();
                hostsToNodes.put(h, nodes);
            }
        }

        LocalServer ls = getLocalServer();
        synchronized (apps)
        {
            // With no running applications nothing is assigned, although the host's node set has
            // still been created above.
            if (!apps.isEmpty())
            {
                // Works on a copy of the keys so dedicated applications can be dropped without
                // altering apps.
                LinkedList<ApplicationSettings> list = new LinkedList<ApplicationSettings>(apps.keySet());

                for (Iterator<ApplicationSettings> iterator = list.iterator(); iterator.hasNext();)
                {
                    ApplicationSettings a = iterator.next();
                    if (ResourceAllocationMode.DEDICATED == a.getResourceAllocationMode())
                    {
                        iterator.remove();
                    }
                }

                if (list.isEmpty())
                {
                    return;
                }
                // dedicated=false makes the plan use the policy's remaining thread budget rather
                // than its minimum.
                List<NodeSettings> n = createNodeStartList(list, h, false);
                if (n.isEmpty())
                {
                    return;
                }
                HashMap<Host, List<NodeSettings>> toStart = new HashMap<Host, List<NodeSettings>>();
                toStart.put(h, n);
                ConcurrentHostOperations c = ls.getConcurrentHostOperations();
                try
                {
                    // The returned map only has entries for hosts that started nodes; no entry for
                    // h leaves nodes unchanged.
                    HashMap<Host, HashSet<NodeMetadata>> started = c.startNodes(toStart, getCachedThreadPool());
                    HashSet<NodeMetadata> ns = started.get(h);
                    if (ns != null)
                    {
                        nodes.addAll(ns);
                    }
                }
                catch (ConcurrentNodeStartException e)
                {
                    logger.error("error starting nodes, removing host", e);
                    // A failed start drops the host together with its node set, so it gets no
                    // further work until it is added again.
                    removeHostImpl(h);
                    return;
                }
            }
        }
    }

    /**
     * Memory left for new nodes on a host. With 8192 MB total, 95% is about 7782 MB and total
     * minus 512 MB is 7680 MB, so the cap is 7680 MB; if 3000 MB is free and unreserved, 5192 MB
     * is taken and 2488 MB remains. The result goes negative when usage exceeds the cap, which
     * callers treat as no room.
     */
    private long computeAvailableBytes(PhysicalMemoryState p, ResourcePolicy r)
    {
        // leave buffer room for OS tasks, driver memory, etc. so as not to over-allocate
        // nodes, by discarding 5% of physical memory or 512mb, whichever is greater
        long max = (long) Math.min(p.getPhysicalMemoryTotal() * 0.95, p.getPhysicalMemoryTotal() - 512 * Memory.BYTES_PER_MEGABYTE);

        // subtract the memory that is already in use or reserved
        long availableBytes = max - (p.getPhysicalMemoryTotal() - p.getPhysicalMemoryFreeUnreserved());
        return availableBytes;
    }

    /**
     * Collects non-dedicated applications whose driver reports an idle start time further back
     * than the application's maximum idle time. A missing driver or a null idle time is never
     * idle. For example, idle since t=1,000,000 ms with a 300,000 ms limit counts once now passes
     * 1,300,000 ms.
     */
    private Set<ApplicationSettings> computeIdleApplicationSet()
    {
        Set<ApplicationSettings> s = new HashSet<ApplicationSettings>();
        long now = System.currentTimeMillis();

        // Reentrant when called from checkApplicationIdleState, which already holds this lock.
        synchronized (apps)
        {
            for (ApplicationSettings a : apps.keySet())
            {
                if (a.getResourceAllocationMode() == ResourceAllocationMode.DEDICATED)
                {
                    continue;
                }
                ManagedDriverProcess mdp = apps.get(a);
                if (mdp != null)
                {
                    Long wentIdleOn = mdp.idleSince();
                    if (wentIdleOn != null && now - wentIdleOn > super.getMaxIdleTime(a))
                    {
                        s.add(a);
                    }
                }
            }
        }

        return s;
    }

    /**
     * Adds up threads of dedicated nodes only, as the host state reports them; non-dedicated nodes
     * do not reduce the budget createNodeStartList sees.
     */
    private int countExistingThreads(HostState h)
    {
        int count = 0;
        HashMap<NodeID, NodeState> nodes = h.getNodeState();
        for (NodeState n : nodes.values())
        {
            if (n.isDedicated())
            {
                count += n.getThreadCount();
            }
        }
        return count;
    }

    /**
     * Plans, without starting anything, the nodes to launch on one host for the given
     * applications, and records the host's allocation status as a side effect. Threads are granted
     * one at a time in shuffled round-robin order until the policy budget, the host's memory or
     * each application's per-host limit runs out. They are then packed into nodes of at most the
     * application's maximum threads per node. An empty list means nothing fits, or that the host
     * was dropped because its state could not be read.
     */
    private List<NodeSettings> createNodeStartList(Collection<ApplicationSettings> allApps, Host h, boolean dedicated)
    {
        LocalServer ls = getLocalServer();
        FabricState current = ls.getCurrentFabricState();
        HostState state;
        LinkedList<NodeSettings> settings = new LinkedList<NodeSettings>();
        state = current.getHostState(h);

        // With no fabric-state entry for this host, its state is fetched directly; an IOException
        // drops the host and yields no nodes.
        if (state == null)
        {
            try
            {
                state = h.getHostState();
            }
            catch (IOException e)
            {
                logger.error("exception occurred on host state retrieval", e);
                removeHostImpl(h);
                return settings;
            }
        }

        // No valid application marks the host unallocated for incompatibility, even when the only
        // reason is that every dynamic application is idle.
        List<ApplicationSettings> v = getValidApplicationsForHost(allApps, h);
        if (v.isEmpty())
        {
            updateThreadAllocationStatus(h, Status.Unallocated, Cause.Host_Incompatibility);
            return settings;
        }

        // Shuffling varies which application leads the rotation and so gets any leftover thread:
        // with five threads and two applications, the first in order gets three.
        Collections.shuffle(v);

        ResourcePolicyManager rpm = ls.getResourcePolicyManager();
        ResourcePolicy rp = rpm.retrieveResourcePolicy(h);

        // compute the amount of available memory on this host, this
        // comes back as bytes rather than tiny MB chunks
        PhysicalMemoryState p = null;
        // Hosts implemented as exported RMI objects read memory via PhysicalMemoryState.local();
        // others use the fabric's aggregate figures for their address.
        if (h instanceof UnicastRemoteObject)
        {
            p = PhysicalMemoryState.local();
        }
        else
        {
            p = current.getAggregatePhysicalMemoryState(state.getHostID().getAddress().getAddress());
        }

        long availableBytes = computeAvailableBytes(p, rp);
        if (availableBytes < 1)
        {
            updateThreadAllocationStatus(h, Status.Unallocated, Cause.Insufficient_Memory);
            return settings;
        }

        // compute how many threads we have left to allocate to this host based on
        // the threads already running on it and the resource policy limit for those
        int availableThreads = rp.getThreads(rp.getCurrentPolicyPeriod()) - countExistingThreads(state);
        // The dedicated budget ignores threads already running and the period limit.
        if (dedicated)
        {
            // for dedicated mode, we confine the allocation to the minimum
            // number of threads allowed by the policy
            availableThreads = rp.getMinimumPolicyThreads();
        }

        if (availableThreads < 1)
        {
            updateThreadAllocationStatus(h, Status.Unallocated, Cause.Host_Policy_Limit_Reached);
            return settings;
        }

        // threadsToAssign counts threads granted per application, threadLimits holds caps only for
        // applications with a matching per-host entry, and underProv keeps the first reason any
        // application dropped out.
        Map<ApplicationSettings, Integer> threadsToAssign = new HashMap<ApplicationSettings, Integer>();
        Map<ApplicationSettings, Double> threadLimits = getHostApplicationThreadLimits(h, v);
        Cause underProv = null;

        // now we just loop around apps until either resources or thread limits are exhausted
        while (availableThreads > 0 && !v.isEmpty())
        {
            Iterator<ApplicationSettings> i = v.iterator();
            while (i.hasNext() && availableThreads > 0)
            {
                ApplicationSettings a = i.next();
                long threadBytes = a.getThreadRAM() * Memory.BYTES_PER_MEGABYTE;
                long baseline = 0;

                // if this start request is going to start a new node for this app on this host instance, we add to the total baseline
                Integer toAssign = threadsToAssign.get(a);
                if (toAssign == null)
                {
                    toAssign = 0;
                }

                // A new node begins whenever the granted count is a multiple of the
                // threads-per-node maximum, so its baseline RAM is charged then. With 4 threads
                // per node, 256 MB per thread and 512 MB baseline, threads 1 and 5 cost 768 MB
                // each and threads 2 to 4 cost 256 MB.
                if (toAssign % a.getMaximumThreadsPerNode() == 0)
                {
                    baseline = a.getBaselineNodeRAM() * Memory.BYTES_PER_MEGABYTE;
                }

                // Dropping an application that cannot afford its next thread leaves the remaining
                // memory for cheaper applications later in the rotation.
                if (availableBytes - (threadBytes + baseline) < 0)
                {
                    if (underProv == null)
                    {
                        underProv = Cause.Insufficient_Memory;
                    }
                    i.remove();
                    continue;
                }
                Integer threads = threadsToAssign.get(a);
                if (threads == null)
                {
                    threads = 0;
                }
                Double lim = threadLimits.get(a);
                // Caps may be fractional and are compared before granting, so a cap of 2.5 still
                // allows a third thread, since counts 0, 1 and 2 are all below it.
                if (lim != null && threads >= lim)
                {
                    if (underProv == null)
                    {
                        underProv = Cause.Application_Thread_Limit_Reached;
                    }
                    i.remove();
                    continue;
                }
                threadsToAssign.put(a, threads + 1);

                availableBytes -= threadBytes + baseline;
                --availableThreads;
            }
        }

        // Under_Provisioned is reported only when budget is left over because applications dropped
        // out; spending the whole thread budget counts as fully utilized even if some application
        // ran short of memory.
        if (availableThreads > 0 && underProv != null)
        {
            updateThreadAllocationStatus(h, Status.Under_Provisioned, underProv);
        }
        else
        {
            updateThreadAllocationStatus(h, Status.Optimal, Cause.Fully_Utilized);
        }

        // Splits each application's thread total into full nodes plus one remainder node: 10
        // threads with 4 per node yield nodes of 4, 4 and 2.
        for (ApplicationSettings a : threadsToAssign.keySet())
        {
            if (threadsToAssign.get(a) == null)
            {
                continue;
            }

            int threadsLeft = threadsToAssign.get(a);
            int threadsPerNode = a.getMaximumThreadsPerNode();

            while (threadsLeft > 0)
            {
                int toAssignNow = Math.min(threadsPerNode, threadsLeft);
                settings.add(a.deriveNodeSettings(toAssignNow, dedicated));
                threadsLeft -= toAssignNow;
            }
        }

        return settings;
    }

    /**
     * Builds per-application thread caps for host h from each application's hostname-to-expression
     * map, using the first hostname that resolves to h. The expression is lower-cased and each
     * standalone n becomes the host's processor count, so "N/2" on an 8-processor host becomes
     * "8/2"; the lookarounds leave the n inside words such as "min" untouched. An evaluation error
     * is logged and leaves that application uncapped, as does having no matching hostname.
     */
    private Map<ApplicationSettings, Double> getHostApplicationThreadLimits(Host h, Collection<ApplicationSettings> v)
    {
        Map<ApplicationSettings, Double> threadLimits = new HashMap<ApplicationSettings, Double>();
        for (ApplicationSettings a : v)
        {
            Map<String, String> m = a.getHostThreadLimits();
            for (String n : m.keySet())
            {
                if (getHostsForHostname(n).contains(h))
                {
                    try
                    {
                        String expr = m.get(n).toLowerCase().replaceAll("(?<![a-z])n(?![a-z])", h.getAvailableProcessors() + "");
                        threadLimits.put(a, Expression.eval(expr));
                        break;
                    }
                    catch (Exception e)
                    {
                        logger.error("error setting thread limit for host \"{}\"", n, e);
                        break;
                    }
                }
            }
        }
        return threadLimits;
    }

    /**
     * Copies the tracked nodes on h: all of them when dedicated is null, otherwise only those
     * whose flag matches. The copy lets callers stop or remove nodes without iterating the live
     * set.
     */
    private List<NodeMetadata> getNodesForHost(Host h, Boolean dedicated)
    {
        LinkedList<NodeMetadata> list = new LinkedList<NodeMetadata>();
        synchronized (hostsToNodes)
        {
            HashSet<NodeMetadata> nodes = hostsToNodes.get(h);
            if (nodes != null)
            {
                for (NodeMetadata n : nodes)
                {
                    if (dedicated == null)
                    {
                        list.add(n);
                    }
                    else if (dedicated == n.isDedicated())
                    {
                        list.add(n);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Sums threads over every tracked node on h, dedicated or not, as this allocator recorded them
     * rather than as the host reports them.
     */
    private int getThreadCountForHost(Host h)
    {
        int threads = 0;
        for (NodeMetadata n : getNodesForHost(h, null))
        {
            threads += n.getThreadCount();
        }
        return threads;
    }

    /**
     * Filters applications for h by OS compatibility, then by mode. Non-dedicated applications
     * qualify unless they are marked idle; dedicated ones qualify only when one of their dedicated
     * hostnames resolves to h. The order of allApps is kept.
     */
    private List<ApplicationSettings> getValidApplicationsForHost(Collection<ApplicationSettings> allApps, Host h)
    {
        List<ApplicationSettings> v = new LinkedList<ApplicationSettings>();

        // for all applications, interrogate their host OS, resource mode, and requested hardware
        for (ApplicationSettings a : allApps)
        {
            if (isHostOSValid(h, a))
            {
                if (a.getResourceAllocationMode() != ResourceAllocationMode.DEDICATED)
                {
                    if (!idle.contains(a))
                    {
                        v.add(a);
                    }
                }
                else
                {
                    String[] dedicatedHosts = a.getDedicatedHosts();
                    if (dedicatedHosts != null)
                    {
                        for (String d : dedicatedHosts)
                        {
                            HashSet<Host> set = getHostsForHostname(d);
                            if (set != null && set.contains(h))
                            {
                                v.add(a);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return v;
    }

    /**
     * Reports whether a new application can take its dedicated hosts now. Dynamic applications
     * always can. Any other needs at least one dedicated hostname, and every hostname must resolve
     * to at least one host. No resolved host may already run a dedicated node; non-dedicated nodes
     * do not block, since addApplicationImpl stops them.
     */
    private boolean isDedicatedResourceSetAvailable(ApplicationSettings app)
    {
        if (ResourceAllocationMode.DYNAMIC == app.getResourceAllocationMode())
        {
            return true;
        }

        String[] dedicatedHosts = app.getDedicatedHosts();
        if (dedicatedHosts == null || dedicatedHosts.length < 1)
        {
            return false;
        }

        for (String h : dedicatedHosts)
        {
            HashSet<Host> hosts = getHostsForHostname(h);
            if (hosts.isEmpty())
            {
                return false;
            }

            synchronized (hostsToNodes)
            {
                for (Host host : hosts)
                {
                    HashSet<NodeMetadata> nodes = hostsToNodes.get(host);
                    if (nodes == null)
                    {
                        continue;
                    }

                    for (NodeMetadata n : nodes)
                    {
                        if (n.isDedicated())
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Debug log of total threads per application across all tracked hosts, sorted by name through
     * the TreeMap.
     */
    private void logCurrentApplicationState()
    {
        TreeMap<String, Integer> appThreadCount = new TreeMap<String, Integer>();
        for (HashSet<NodeMetadata> h : hostsToNodes.values())
        {
            for (NodeMetadata n : h)
            {
                Integer count = appThreadCount.get(n.getApplicationName());
                if (count == null)
                {
                    count = 0;
                }
                count += n.getThreadCount();
                appThreadCount.put(n.getApplicationName(), count);
            }
        }

        StringBuilder sb = new StringBuilder("Current app. thread counts:\n");
        for (String app : appThreadCount.keySet())
        {
            sb.append(app).append(" == ").append(appThreadCount.get(app)).append("\n");
        }

        logger.debug(sb.toString());
    }

    /**
     * Redistributes capacity among the non-dedicated applications given. First every non-dedicated
     * node on every host is forgotten and stopped, then each host gets a fresh start list.
     * Dedicated nodes keep running, and through countExistingThreads their threads still count
     * against each host's budget.
     */
    private void rebalance(Collection<ApplicationSettings> apps)
    {
        LocalServer ls = getLocalServer();

        List<ApplicationSettings> d = new LinkedList<ApplicationSettings>();
        for (ApplicationSettings a : apps)
        {
            if (ResourceAllocationMode.DEDICATED != a.getResourceAllocationMode())
            {
                d.add(a);
            }
        }

        Collections.shuffle(d);
        HashMap<Host, List<NodeMetadata>> toStop = new HashMap<Host, List<NodeMetadata>>();
        synchronized (hostsToNodes)
        {
            // Nodes leave tracking before the stop, so a node whose stop fails is no longer
            // tracked either.
            for (Host h : hostsToNodes.keySet())
            {
                HashSet<NodeMetadata> nodes = hostsToNodes.get(h);
                List<NodeMetadata> s = getNodesForHost(h, false);
                if (!s.isEmpty())
                {
                    toStop.put(h, s);
                }
                nodes.removeAll(s);
            }
        }

        if (!toStop.isEmpty())
        {
            ConcurrentHostOperations c = ls.getConcurrentHostOperations();
            try
            {
                c.stopNodes(toStop, false, getCachedThreadPool());
            }
            catch (ConcurrentNodeStopException e)
            {
                logger.error("exception occurred during node stop", e);
                // Only hosts listed as failures are dropped; the rest of the rebalance goes on
                // with the hosts that stopped cleanly.
                for (Host h : e.getFailures().keySet())
                {
                    removeHostImpl(h);
                }
            }
        }

        HashMap<Host, List<NodeSettings>> toStart = new HashMap<Host, List<NodeSettings>>();
        HashMap<Host, HashSet<NodeMetadata>> started = null;
        synchronized (hostsToNodes)
        {
            // Iterates a copy because createNodeStartList may call removeHostImpl, which deletes
            // from hostsToNodes during this loop; the monitor is reentrant, so that call does not
            // block.
            for (Host h : new HashSet<Host>(hostsToNodes.keySet()))
            {
                List<NodeSettings> n = createNodeStartList(d, h, false);
                if (!n.isEmpty())
                {
                    toStart.put(h, n);
                }
            }
        }

        if (!toStart.isEmpty())
        {
            ConcurrentHostOperations c = ls.getConcurrentHostOperations();
            try
            {
                started = c.startNodes(toStart, getCachedThreadPool());
            }
            catch (ConcurrentNodeStartException e)
            {
                logger.error("exception occurred during node start", e);
                // On a partial failure the nodes that did start are still recorded below, and
                // failed hosts are dropped.
                started = e.getSuccessfulNodeStarts();
                for (Host h : e.getFailures().keySet())
                {
                    removeHostImpl(h);
                }
            }

            if (started != null && !started.isEmpty())
            {
                synchronized (hostsToNodes)
                {
                    for (Host h : started.keySet())
                    {
                        HashSet<NodeMetadata> nodes = hostsToNodes.get(h);
                        // A missing set is recreated so the started nodes are still tracked.
                        if (nodes == null)
                        {
                            nodes = new HashSet<NodeMetadata>();
                            hostsToNodes.put(h, nodes);
                        }
                        nodes.addAll(started.get(h));
                    }
                }
            }
        }
    }

    /**
     * Starts the application's driver, claims its dedicated hosts if it is not dynamic, and
     * rebalances the non-dedicated applications to include it. Only then is it recorded in apps
     * and namesToApps. Failures during the dedicated-host steps stop the driver before throwing
     * ResourceAcquisitionException.
     */
    @Override
    protected ApplicationSettings addApplicationImpl(ApplicationSettings app) throws ResourceAcquisitionException
    {
        String appName = app.getApplicationName();

        logCurrentApplicationState();

        // Checked before the driver starts, so no driver needs stopping when the dedicated hosts
        // are busy.
        if (!isDedicatedResourceSetAvailable(app))
        {
            String message = "cannot start application " + appName + ", not all requested dedicated resources are available at this time";
            logger.error(message);
            throw new ResourceAcquisitionException(message);
        }

        LocalServer ls = getLocalServer();
        DriverManagementServices dms = ls.getDriverManagementServices();
        ManagedDriverProcess driver = null;

        try
        {
            // start the process
            app = dms.startDriver(app);
        }
        catch (IOException e)
        {
            String message = "could not start driver";
            logger.error(message, e);
            throw new ResourceAcquisitionException(message, e);
        }

        // the application name may have been changed when the driver was started
        if (!appName.equals(app.getApplicationName()))
        {
            appName = app.getApplicationName();
        }

        driver = dms.getDriver(appName);
        if (driver == null)
        {
            String message = "could not start driver: driver process was null";
            logger.error(message);
            throw new ResourceAcquisitionException(message);
        }

        // get the application's resource allocation mode
        ResourceAllocationMode mode = app.getResourceAllocationMode();

        if (ResourceAllocationMode.DYNAMIC != mode)
        {
            // if app is not dynamic, we need to take its hosts
            // we begin by stopping all nodes on its dedicated hosts
            ConcurrentHostOperations c = ls.getConcurrentHostOperations();
            HashMap<Host, List<NodeMetadata>> toStop = new HashMap<Host, List<NodeMetadata>>();
            HashSet<String> dedicated = app.getDedicatedHostSet();

            if (dedicated.isEmpty())
            {
                // we have no hosts, cannot start
                String message = "application " + appName + " is " + mode + "-mode but did not specify any dedicated hosts";
                logger.error(message);
                dms.stopDriver(appName);
                throw new ResourceAcquisitionException(message);
            }

            synchronized (hostsToNodes)
            {
                for (String h : dedicated)
                {
                    HashSet<Host> hosts = getHostsForHostname(h);
                    for (Host host : hosts)
                    {
                        // A null filter collects dedicated and non-dedicated nodes alike, so the
                        // host is emptied for this application.
                        List<NodeMetadata> running = getNodesForHost(host, (Boolean) null);
                        if (!running.isEmpty())
                        {
                            toStop.put(host, running);
                            // we remove now, in case of error we'll just assume that the node is unreachable for the host and forget the hosts
                            HashSet<NodeMetadata> cached = hostsToNodes.get(host);
                            cached.removeAll(running);
                        }
                    }
                }
            }

            if (!toStop.isEmpty())
            {
                try
                {
                    c.stopNodes(toStop, false, getCachedThreadPool());
                }
                catch (ConcurrentNodeStopException e)
                {
                    String message = "error occurred on dedicated host during node stop, cannot run application " + appName;
                    logger.error(message);
                    for (Host h : e.getFailures().keySet())
                    {
                        removeHostImpl(h);
                    }

                    dms.stopDriver(appName);
                    throw new ResourceAcquisitionException(message, e);
                }
            }

            HashMap<Host, List<NodeSettings>> toStart = new HashMap<Host, List<NodeSettings>>();
            List<ApplicationSettings> a = new LinkedList<ApplicationSettings>();
            a.add(app);

            // Every tracked host is offered the application in dedicated mode;
            // getValidApplicationsForHost rejects hosts it does not name, so only its dedicated
            // hosts get nodes, each sized by the policy minimum.
            synchronized (hostsToNodes)
            {
                for (Host h : new HashSet<Host>(hostsToNodes.keySet()))
                {
                    List<NodeSettings> s = createNodeStartList(a, h, true);
                    if (s.isEmpty())
                    {
                        continue;
                    }

                    toStart.put(h, s);
                }
            }

            // Succeeds when at least one dedicated host can take nodes; dedicated hosts that
            // cannot are not treated as an error here.
            if (toStart.isEmpty())
            {
                // no nodes can be started, so the application startup fails
                String message = "could not acquire all dedicated resources for " + appName;
                logger.error(message);
                dms.stopDriver(appName);
                throw new ResourceAcquisitionException(message);
            }

            HashMap<Host, HashSet<NodeMetadata>> started = null;
            try
            {
                started = c.startNodes(toStart, getCachedThreadPool());
            }
            catch (ConcurrentNodeStartException e)
            {
                String message = "could not acquire all dedicated resources for " + appName;
                logger.error(message, e);
                // On a partial failure the nodes that did start are stopped again, with stop
                // errors ignored, before the driver is stopped.
                started = e.getSuccessfulNodeStarts();
                try
                {
                    c.stopNodes(started, false, getCachedThreadPool());
                }
                catch (ConcurrentNodeStopException e1)
                {
                    // ignored
                }
                dms.stopDriver(appName);
                throw new ResourceAcquisitionException(message, e);
            }

            // Recorded so that later policy changes and application removal can find and stop
            // these nodes.
            synchronized (hostsToNodes)
            {
                for (Host h : started.keySet())
                {
                    HashSet<NodeMetadata> running = hostsToNodes.get(h);
                    if (running == null)
                    {
                        running = new HashSet<NodeMetadata>();
                        hostsToNodes.put(h, running);
                    }
                    running.addAll(started.get(h));
                }
            }
        }

        // rebalance resources between dynamic applications
        if (ResourceAllocationMode.DEDICATED != app.getResourceAllocationMode())
        {
            List<ApplicationSettings> all = new LinkedList<ApplicationSettings>();
            synchronized (apps)
            {
                all.addAll(apps.keySet());
            }
            all.add(app);
            rebalance(all);
        }

        synchronized (apps)
        {
            apps.put(app, driver);
            namesToApps.put(appName, app);
        }

        logCurrentApplicationState();

        return app;
    }

    /**
     * Registers a new host with an empty node set, maps its address and starts nodes on it for the
     * running non-dedicated applications. A host whose address cannot be read, or one already
     * known, gets no new nodes.
     */
    @Override
    protected void addHostImpl(Host h)
    {
        HashSet<NodeMetadata> nodes = null;
        InetSocketAddress hAddr = null;
        try
        {
            hAddr = h.getHostID().getAddress();
        }
        catch (IOException e)
        {
            logger.error("unexpected IOException occurred", e);
            return;
        }

        synchronized (hostsToNodes)
        {
            if (hostsToNodes.containsKey(h))
            {
                return;
            }

            nodes = new HashSet<NodeMetadata>();
            hostsToNodes.put(h, nodes);
        }

        mapAddressToHost(hAddr, h);

        assignDynamicToHost(h);

        logCurrentApplicationState();
    }

    /**
     * Recomputes the idle set under the apps lock. Only when it differs from the stored set is it
     * replaced and every application rebalanced, so newly idle applications lose their nodes and
     * applications active again get some back.
     */
    @Override
    protected void checkApplicationIdleState()
    {
        synchronized (apps)
        {
            if (apps.isEmpty())
            {
                return;
            }

            Set<ApplicationSettings> idl = computeIdleApplicationSet();
            // Mutual containment means equal sets, so a rebalance happens only when membership
            // really changes.
            if (idle.containsAll(idl) && idl.containsAll(idle))
            {
                return;
            }

            idle.clear();
            idle.addAll(idl);
            rebalance(apps.keySet());
        }
    }

    /**
     * Reacts to a new resource policy for every host at an address. A host over its new thread
     * limit loses its non-dedicated nodes first and, if still over, its dedicated ones. A host
     * below the limit then passes checks for running applications, compatible applications, caps
     * already met and memory for the smallest node, each ending with a status update. Only if all
     * pass are its non-dedicated nodes restarted through assignDynamicToHost.
     */
    @Override
    protected void hostPolicyChangedImpl(InetAddress ip, ResourcePolicy p)
    {
        Set<Host> hosts = getHosts(ip);
        if (hosts == null || hosts.isEmpty())
        {
            return;
        }

        for (Host host : hosts)
        {
            int maxThreads = p.getThreads(p.getCurrentPolicyPeriod());
            // curThreads comes from this allocator's records, not from the host's own report.
            int curThreads = getThreadCountForHost(host);
            // u holds the non-dedicated nodes that may be stopped, either here to get under the
            // limit or later before reassignment; it is cleared after each stop so the same nodes
            // are not stopped twice.
            List<NodeMetadata> u = getNodesForHost(host, false);
            if (maxThreads < curThreads)
            {
                try
                {
                    host.stopNodes(u, false);

                    for (NodeMetadata n : u)
                    {
                        curThreads -= n.getThreadCount();
                    }

                    synchronized (hostsToNodes)
                    {
                        HashSet<NodeMetadata> h = hostsToNodes.get(host);
                        if (h == null)
                        {
                            logger.error("node set not found for host, removing ...");
                            removeHostImpl(host);
                            continue;
                        }
                        h.removeAll(u);
                    }

                    u.clear();

                    // if we fail to prune resources at this point, its time for dedicated node shutdown
                    List<NodeMetadata> d = getNodesForHost(host, true);
                    // Dedicated nodes go only when stopping every non-dedicated node was not
                    // enough: with a limit of 8, 6 dedicated and 4 non-dedicated threads, removing
                    // the 4 leaves 6 and the dedicated nodes stay.
                    if (maxThreads < curThreads && !d.isEmpty())
                    {
                        host.stopNodes(d, false);
                        for (NodeMetadata n : d)
                        {
                            curThreads -= n.getThreadCount();
                        }

                        synchronized (hostsToNodes)
                        {
                            HashSet<NodeMetadata> h = hostsToNodes.get(host);
                            if (h == null)
                            {
                                logger.error("node set not found for host, removing ...");
                                removeHostImpl(host);
                                continue;
                            }
                            h.removeAll(d);
                        }
                    }
                }
                catch (IOException e)
                {
                    logger.error("could not stop nodes for host, removing ...", e);
                    removeHostImpl(host);
                    continue;
                }
            }

            // Exactly at the limit leaves no room to add and nothing to shed.
            if (maxThreads == curThreads)
            {
                updateThreadAllocationStatus(host, Status.Optimal, Cause.Fully_Utilized);
                continue;
            }

            HostState hs = null;
            try
            {
                // refresh the host state before re-evaluating its allocation
                hs = host.getHostState();
                getLocalServer().updateState(hs.getHostID(), hs);
                // A provisional status, replaced by a later check below or by createNodeStartList
                // during reassignment.
                updateThreadAllocationStatus(host, Status.Under_Provisioned, Cause.Unknown);
            }
            catch (IOException e)
            {
                removeHostImpl(host);
                continue;
            }

            int runningApps = 0;
            List<ApplicationSettings> valid = null;
            synchronized (apps)
            {
                Set<ApplicationSettings> set = apps.keySet();
                runningApps = set.size();
                valid = getValidApplicationsForHost(set, host);
            }

            if (runningApps < 1)
            {
                updateThreadAllocationStatus(host, Status.Unallocated, Cause.No_Running_Applications);
                continue;
            }

            if (valid == null || valid.isEmpty())
            {
                updateThreadAllocationStatus(host, Status.Under_Provisioned, Cause.Host_Incompatibility);
                continue;
            }

            // The sum stays NaN unless some application has a cap, and it is used only when every
            // valid application has one. With caps 2.0 and 3.5 the sum 5.5 truncates to 5, so 5 or
            // more current threads means the caps are already met.
            double limit = Double.NaN;
            Map<ApplicationSettings, Double> map = getHostApplicationThreadLimits(host, valid);
            for (Double d : map.values())
            {
                if (d != null)
                {
                    if (Double.isNaN(limit))
                    {
                        limit = 0;
                    }
                    limit += d;
                }
            }

            if (!Double.isNaN(limit) && !valid.isEmpty() && map.keySet().containsAll(valid) && (int) limit <= curThreads)
            {
                updateThreadAllocationStatus(host, Status.Under_Provisioned, Cause.Application_Thread_Limit_Reached);
                continue;
            }

            // determine if we can run a single additional thread
            // without oversubscribing the host's memory capacity
            long smallestNode = Long.MAX_VALUE;
            // The cheapest possible new node is one thread plus its baseline over the valid
            // applications; if even that exceeds free memory, nothing can be added.
            for (ApplicationSettings a : valid)
            {
                smallestNode = Math.min(smallestNode, a.getBaselineNodeRAM() * Memory.BYTES_PER_MEGABYTE + a.getThreadRAM() * Memory.BYTES_PER_MEGABYTE);
            }

            FabricState fs = getLocalServer().getCurrentFabricState();
            // Reads the fabric's aggregate figures for ip even for a host implemented as an
            // exported RMI object, where createNodeStartList reads local figures.
            PhysicalMemoryState m = fs.getAggregatePhysicalMemoryState(ip);
            long availableMemory = computeAvailableBytes(m, p);
            if (smallestNode > availableMemory)
            {
                updateThreadAllocationStatus(host, Status.Under_Provisioned, Cause.Insufficient_Memory);
                continue;
            }

            // the host is under-provisioned, stop any remaining
            // non-dedicated nodes before reassigning
            if (u != null && !u.isEmpty())
            {
                try
                {
                    host.stopNodes(u, false);
                    synchronized (hostsToNodes)
                    {
                        HashSet<NodeMetadata> h = hostsToNodes.get(host);
                        if (h == null)
                        {
                            logger.error("node set not found for host {}, removing ...", host);
                            removeHostImpl(host);
                            continue;
                        }
                        h.removeAll(u);
                    }
                    u.clear();

                    // The state is refreshed after the stop so the fabric state reflects the freed
                    // resources before reassignment reads it.
                    hs = host.getHostState();
                    getLocalServer().updateState(hs.getHostID(), hs);
                }
                catch (IOException e)
                {
                    logger.error("could not stop nodes for host {}, removing ...", host, e);
                    removeHostImpl(host);
                    continue;
                }
            }

            // reassign the dynamic applications to this host
            assignDynamicToHost(host);
        }

        logCurrentApplicationState();
    }

    /**
     * Forgets a failed node on the first host at its address that has a node set, whether or not
     * the node was found there; nothing is restarted or replaced here.
     */
    @Override
    protected void nodeFailedImpl(NodeMetadata n)
    {
        InetAddress hostIP = n.getHostIP();
        Set<Host> hosts = getHosts(hostIP);
        if (hosts != null)
        {
            synchronized (hostsToNodes)
            {
                for (Host h : hosts)
                {
                    HashSet<NodeMetadata> nodes = hostsToNodes.get(h);
                    if (nodes != null)
                    {
                        nodes.remove(n);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Swaps the old node for its restarted replacement in whichever host's set holds the old one,
     * finding hosts by the new node's address; if no set holds it, the replacement is not tracked.
     */
    @Override
    protected void nodeRestartedImpl(NodeMetadata o, NodeMetadata n)
    {
        InetAddress hostIP = n.getHostIP();
        Set<Host> hosts = getHosts(hostIP);
        if (hosts != null)
        {
            synchronized (hostsToNodes)
            {
                for (Host h : hosts)
                {
                    HashSet<NodeMetadata> nodes = hostsToNodes.get(h);
                    if (nodes != null)
                    {
                        if (nodes.remove(o))
                        {
                            nodes.add(n);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters an application, stops its nodes on every host and its driver, and hands the
     * freed capacity to the remaining applications. An application not in apps returns after its
     * name and idle entries are cleared, so nothing is stopped.
     */
    @Override
    protected void removeApplicationImpl(ApplicationSettings app)
    {
        if (app == null)
        {
            return;
        }

        synchronized (apps)
        {
            namesToApps.remove(app.getApplicationName());
            idle.remove(app);
            if (apps.remove(app) == null)
            {
                return;
            }
        }

        LocalServer ls = getLocalServer();
        String appName = app.getApplicationName();
        HashMap<Host, List<NodeMetadata>> toStop = new HashMap<Host, List<NodeMetadata>>();
        synchronized (hostsToNodes)
        {
            for (Host h : hostsToNodes.keySet())
            {
                HashSet<NodeMetadata> nodes = hostsToNodes.get(h);
                if (nodes == null)
                {
                    continue;
                }

                // Nodes are matched by application name, and the copy lets them be removed from
                // the live set during the scan.
                List<NodeMetadata> l = new LinkedList<NodeMetadata>();
                HashSet<NodeMetadata> iterable = new HashSet<NodeMetadata>(nodes);
                for (NodeMetadata n : iterable)
                {
                    if (appName.equals(n.getApplicationName()))
                    {
                        l.add(n);
                        nodes.remove(n);
                    }
                }

                if (!l.isEmpty())
                {
                    toStop.put(h, l);
                }
            }
        }

        if (!toStop.isEmpty())
        {
            ConcurrentHostOperations c = ls.getConcurrentHostOperations();
            try
            {
                c.stopNodes(toStop, false, getCachedThreadPool());
                synchronized (hostsToNodes)
                {
                    for (Host h : toStop.keySet())
                    {
                        HashSet<NodeMetadata> nodes = hostsToNodes.get(h);
                        if (nodes != null)
                        {
                            nodes.removeAll(toStop.get(h));
                        }
                    }
                }
            }
            catch (ConcurrentNodeStopException e)
            {
                // Hosts whose stop failed are dropped without a retry.
                for (Host h : e.getFailures().keySet())
                {
                    removeHostImpl(h);
                }
            }
        }

        DriverManagementServices dms = ls.getDriverManagementServices();
        // A driver that fails to stop is only logged; the removal goes ahead.
        if (!dms.stopDriver(appName))
        {
            logger.error("failed to kill driver process for {}", appName);
        }

        List<ApplicationSettings> all = null;
        synchronized (apps)
        {
            all = new LinkedList<ApplicationSettings>(apps.keySet());
        }

        // With no applications left there is nothing to rebalance, so every host is marked
        // unallocated instead.
        if (all.isEmpty())
        {
            for (Host h : getAllHosts())
            {
                super.updateThreadAllocationStatus(h, Status.Unallocated, Cause.No_Running_Applications);
            }
        }
        else
        {
            rebalance(all);
        }
    }

    /**
     * Forgets a host and its node records and removes its address mapping, without stopping any
     * nodes on it. An unreadable address aborts the removal and leaves the host tracked; an
     * unknown host is a no-op. Several callers invoke this while holding the hostsToNodes lock,
     * which is reentrant.
     */
    @Override
    protected void removeHostImpl(Host h)
    {
        InetSocketAddress hAddr = null;
        try
        {
            hAddr = h.getHostID().getAddress();
        }
        catch (IOException e)
        {
            logger.error("unexpected IOException occurred", e);
            return;
        }

        synchronized (hostsToNodes)
        {
            if (!hostsToNodes.containsKey(h))
            {
                return;
            }

            hostsToNodes.remove(h);
        }

        removeAddressToHostMapping(hAddr, h);
    }

    @Override
    public boolean containsApplication(ApplicationSettings app)
    {
        synchronized (apps)
        {
            return apps.containsKey(app);
        }
    }

    /**
     * Returns a copy, so callers may iterate or keep it while hosts are added or removed.
     */
    @Override
    public Set<Host> getAllHosts()
    {
        HashSet<Host> set = new HashSet<Host>();
        synchronized (hostsToNodes)
        {
            set.addAll(hostsToNodes.keySet());
        }
        return set;
    }

    @Override
    public int getApplicationCount()
    {
        synchronized (apps)
        {
            return apps.size();
        }
    }

    /**
     * Sums threads over this allocator's records for h; an unknown host gives 0.
     */
    @Override
    public int getHostThreadCount(Host h)
    {
        int sum = 0;
        synchronized (hostsToNodes)
        {
            HashSet<NodeMetadata> nodes = hostsToNodes.get(h);
            if (nodes != null)
            {
                for (NodeMetadata n : nodes)
                {
                    sum += n.getThreadCount();
                }
            }
        }
        return sum;
    }
}
