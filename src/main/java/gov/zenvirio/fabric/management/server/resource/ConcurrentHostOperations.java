package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.server.resource.exception.ConcurrentNodeStartException;
import gov.zenvirio.fabric.management.server.resource.exception.ConcurrentNodeStopException;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Class to handle methods dealing with many {@link Host} objects that
 * are typically performed one at a time, possibly quite long as a remote
 * call. To save total processing time, a group of Hosts are processed
 * as a group using this class's methods.
 */
public class ConcurrentHostOperations 
{
    private static final Logger logger = Loggers.getLogger(ConcurrentHostOperations.class);
    
    /**
     * No-arg constructor
     */
    public ConcurrentHostOperations()
    {
        
    }

    /**
     * Shutdown a group of {@link Host}s and wait for completion. Keep any
     * errors to a minimum by ignore IOException thrown by the target host.
     * However, log any other exceptions.
     * 
     * @param hosts - collection of hosts to shutdown
     * @param restart - indicates if Host nodes should be restarted
     * @param threads - thread pool to execute the shutdowns on
     */
    public void shutdownHosts(Collection<Host> hosts, boolean restart, ExecutorService threads)
    {
        logger.debug("shutdownHosts({},{},{}) called", hosts.size(), restart, threads);
        
        // Every shutdown is submitted before any is awaited, so hosts shut down in parallel and
        // the total time is roughly that of the slowest host.
        List<Future<?>> fs = new LinkedList<>();
        
        for(Host h : hosts)
        {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only IOException is swallowed here; any other exception reaches the
                        // Future and is logged by finishRunnables.
                        h.shutdown(restart);
                    } catch (IOException e) {
                        // we can safely ignore these
                    }
                }
            };
            
            fs.add(threads.submit(r));
        }
        
        // Blocks until every submitted shutdown has ended, whether it succeeded or failed.
        finishRunnables(fs);
        logger.debug("shutdownHosts(3) completed");
    }
    
    
    /**
     * Start nodes on a collection of hosts using a given host to NodeSettings map. Collect any failures,
     * and throw if one occurs.
     * 
     * @param settings - initialization settings for each node
     * @param threads - thread pool to be used for execution
     * @return - the started nodes
     * @throws ConcurrentNodeStartException if an error occurred during node startup
     */
    public HashMap<Host, HashSet<NodeMetadata>> startNodes(HashMap<Host, ? extends Collection<NodeSettings>> settings, ExecutorService threads) throws ConcurrentNodeStartException
    {
        logger.debug("startNodes({}) called", settings.size());
        
        // Compute how long to wait
        long startupWaitTime = 0;
        // The wait time is 500 per node summed across all hosts, not per host. For example, 3
        // nodes on one host and 1 on another give 4 * 500 = 2000 for every node.
        for(Collection<NodeSettings> c : settings.values())
        {
            startupWaitTime += c.size() * 500;
        }
        for(Collection<NodeSettings> c : settings.values())
        {
            for(NodeSettings s : c)
            {
                // This mutates the caller's NodeSettings in place, and it must happen before the
                // tasks are submitted so each task sees the final value.
                s.setStartupWaitTime(startupWaitTime);
            }
        }
        
        
        HashMap<Host, HashSet<NodeMetadata>> l = new HashMap<Host, HashSet<NodeMetadata>>();
        
        List<Future<StartNodesResult>> fs = new LinkedList<Future<StartNodesResult>>();
        
        ConcurrentNodeStartException x = null;
        
        // send messages to start nodes on each host
        
        for(Host h : settings.keySet())
        {
            // One task per host; all the nodes for a host are started by a single call.
            fs.add(threads.submit(new StartNodesCall(h, settings.get(h))));
        }
        
        // process results
        for(Future<StartNodesResult> f : fs)
        {
            try {
                // Futures are awaited in submission order. StartNodesCall catches every Exception,
                // so get() fails only on interruption or cancellation, and then that host is in
                // neither the results nor the failures.
                StartNodesResult r = f.get();
                
                // The exception is created lazily on the first failure; it stays null when every
                // host succeeds.
                if(r.error != null && x == null)
                {
                    x = new ConcurrentNodeStartException();
                }
                
                // if error occurred, store failure, otherwise store any started nodes
                if(r.error != null)
                {
                    x.addHostException(r.host, r.error);
                }
                else if(r.started != null)
                {
                    // started is never null (see StartNodesResult), so a host that started no
                    // nodes still gets an entry with an empty set.
                    l.put(r.host, r.started);
                }
            } catch (Exception e) {
                // this should never happen...
                logger.error("unexpected exception occurred", e);
            }
        }
        
        // if an error occurred, store any existing nodes on each host, and re-throw the exception
        
        if(x != null)
        {
            // Successful starts are attached only after every future is drained, so the caller can
            // see which nodes are running despite the failure.
            for(Host h : l.keySet())
            {
                x.addSuccessfulNodeStarts(h, l.get(h));
            } 
            
            // Thrown only after all tasks have finished, so no start is left running unobserved.
            throw x;
        }
        
        logger.debug("startNodes({}) completed", l.size());
        return l;
    }
    
    
    /**
     * Stop nodes using a Map of Hosts to NodeMetadata values to tell which nodes to stop on
     * which host. Collect and throw an error if one occurs.
     * 
     * @param hostToNodeMap - map of hosts to nodes to stop
     * @param waitForTasks - indicates if the nodes should wait for currently running tasks to finish
     * @param threads - thread pool to be used for execution 
     * @throws ConcurrentNodeStopException if a failure occurred during node stop
     */
    public void stopNodes(Map<Host, ? extends Collection<NodeMetadata>> hostToNodeMap, boolean waitForTasks, ExecutorService threads) throws ConcurrentNodeStopException
    {
        logger.debug("stopNodes({},{},{}) called", hostToNodeMap.size(), waitForTasks, threads);
        
        // Each task returns its host paired with either null or the exception rather than
        // throwing, so one host's failure never hides another's.
        List<Future<Map.Entry<Host, Exception>>> fs = new LinkedList<Future<Map.Entry<Host, Exception>>>();
        
        for(Host h : hostToNodeMap.keySet())
        {
            final Collection<NodeMetadata> c = hostToNodeMap.get(h);
            fs.add(threads.submit(new Callable<Map.Entry<Host,Exception>>() {
                @Override
                public Map.Entry<Host, Exception> call()
                {
                    try
                    {
                        h.stopNodes(c, waitForTasks);
                        return new AbstractMap.SimpleEntry<Host, Exception>(h, null);
                    }
                    catch(Exception e)
                    {
                        return new AbstractMap.SimpleEntry<Host, Exception>(h, e);
                    }
                }
            }));
        }
        
        ConcurrentNodeStopException x = null;
        
        // Every future is awaited before anything is thrown, so all stops have finished when this
        // method returns or throws.
        for(Future<Map.Entry<Host, Exception>> f : fs)
        {
            try {
                Map.Entry<Host, Exception> e = f.get();
                if(e.getValue() != null)
                {
                    if(x == null)
                    {
                        x = new ConcurrentNodeStopException();
                    }
                    
                    x.addHostException(e.getKey(), e.getValue());
                }
            } catch (Exception e) {
                // this should never happen...
                logger.error("unexpected exception occurred", e);
            }
        }
        
        logger.debug("stopNodes(3) completed.");
        
        if(x != null)
        {
            throw x;
        }
    }
    
    /**
     * Wait for all futures in collection to complete. Catch and log any error that
     * occurs. In any case, we disregard the completed values of the futures as none
     * should return anything.
     * 
     * @param c - collection of futures to wait on
     */
    private void finishRunnables(Collection<Future<?>> c)
    {
        // Awaited in order, and an exception from one future does not stop the wait on the rest.
        for(Future<?> f: c)
        {
            try {
                f.get();
            } catch (Exception e) {
                logger.error("", e);
            }
        }
    }
    
    
    /**
     * Task that starts the given nodes on one host and reports the result
     */
    private static class StartNodesCall implements Callable<ConcurrentHostOperations.StartNodesResult>
    {
        private Host host;
        private Collection<NodeSettings> settings;

        private StartNodesCall(Host h, Collection<NodeSettings> c)
        {
            this.host = h;
            this.settings = c;
        }
        
        @Override
        public StartNodesResult call() 
        {
            // place host in answer in case error occurs
            StartNodesResult r = new StartNodesResult(host);
            
            
            try
            {
                List<NodeMetadata> l = host.startNodes(settings);
                if(l != null)
                {
                    // A null list from the host is treated as no nodes started, not as a failure.
                    r.started.addAll(l);
                }
            }
            catch(Exception e)
            {
                // Catches every Exception, so host errors never make the Future complete
                // exceptionally.
                r.error = e;
            }
            
            return r;
        }
    }
    
    
    /**
     * Result class
     */
    private static class StartNodesResult
    {
        /**
         * started is never null, and error is null exactly when the start succeeded.
         */
        private Host host;
        private HashSet<NodeMetadata> started;
        private Exception error;
        
        private StartNodesResult(Host h)
        {
            host = h;
            started = new HashSet<>();
            error = null;
        }
    }
}
