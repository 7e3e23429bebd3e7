package gov.zenvirio.fabric.application.client;

import gov.zenvirio.fabric.application.AddressTableChangeListener;
import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.JobCompletionListener;
import gov.zenvirio.fabric.application.TaskExecutionListener;
import gov.zenvirio.fabric.application.ThreadResourceChangeListener;
import gov.zenvirio.fabric.application.ThreadResourceStateManager;
import gov.zenvirio.fabric.application.address.ThreadAddress;
import gov.zenvirio.fabric.application.address.ThreadMailbox;
import gov.zenvirio.fabric.application.driver.ClientDriver;
import gov.zenvirio.fabric.application.driver.DriverConnectionException;
import gov.zenvirio.fabric.application.messages.ThreadMessage;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Task;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.ClientHostAliasManager;
import gov.zenvirio.fabric.management.server.ClientServer;
import gov.zenvirio.fabric.network.FabricRMIClientSocketFactory;
import gov.zenvirio.fabric.network.FabricRMIServerSocketFactory;
import gov.zenvirio.fabric.network.Network;
import gov.zenvirio.fabric.state.ClientState;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.FabricStateChangeListener;
import gov.zenvirio.fabric.state.FabricStateChangeSequentializer;
import gov.zenvirio.fabric.system.ClientLibrary;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.Version;
import gov.zenvirio.fabric.system.VirtualMachine;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.util.Statistics;
import gov.zenvirio.fabric.util.invocations.Invokable;
import gov.zenvirio.fabric.util.invocations.JobCompleted;
import gov.zenvirio.fabric.util.invocations.TaskExecuted;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/** Client implementation exported over RMI. It keeps track of the jobs it 
 *  submits to its Driver and delivers task, job, address table and fabric 
 *  state notifications to its listeners on its own threads.
 */
public class LocalClient extends UnicastRemoteObject implements Client{
    
    private static final String PROP_CLIENT_LOG_FILE = "fabric.client.log.file";
    
    private static final Logger logger = 
        Loggers.getLogger(LocalClient.class);
    
    private static final long serialVersionUID = 1L;
    
    
    /**A cached thread pool used for quick threads that do not need any of the 
     * sophisticated state handling associated with classes like 
     * AsyncFabricStateProcessorThread. By using this pool of threads, 
     * initialization is cheaper (on-demand threads are re-used if they are 
     * available rather than created).
     * For long running Threads, it is highly recommended to create new 
     * Threads as needed (do not hold up the cached thread pool by using it to 
     * run important, long-running work).
     **/
    private ExecutorService cachedThreads;
    
    /**Reference back to the system-level state and configuration.*/
    private ExecutionContext context;
    
    /**The client library, used to handle file and library requests.*/
    private ClientLibrary library;
    
    /**Current reference to a Driver to keep it alive. If this reference is null,
     * submit cannot be called*/
    private ClientDriver driver;
    
    /**Current reference to a ClientServer machine to keep it alive. If this 
     * reference is null, Client's state will not be updated with the Driver and 
     * fabric state updates will not be received.*/
    private ClientServer server;
    
    /* Maps Job IDs to each Job. Map keyed with Jobs so that Tasks can reference 
     * their Jobs when they are ready for post-processing without searching a list.*/
    private ConcurrentHashMap<Integer, Job> jobsInProgress;
    
    /**A list of JobCompletionListeners for which callbacks will be made when 
     * a Job finishes.*/
    private LinkedList<JobCompletionListener> jobListeners;
    
    /**A list of listeners for address table update messages. Each listener has 
     * a callback for when the address table changes.*/
    private LinkedList<AddressTableChangeListener> addressListeners;
    
    
    private ClientID clientID;
    
    /**Contains information about how to connect this machine with various other 
     * FabricComponents. Will be null until getAliases() is called.*/
    private ClientHostAliasManager aliases;
    
    /**Sequentializes the fabric state updates received by this Client.*/
    private FabricStateChangeSequentializer seq;
    
    /**Maintains a relationship between Threads that have (or will have) 
     * resources allocated for them and state about this resource. Effectively 
     * registers and deregisters Thread-based cluster resources.*/
    private ThreadResourceStateManager res;
    
    /**Mailbox for ThreadMessages received by this Client, sorted by their 
     * recipients.*/
    private ThreadMailbox<ThreadMessage> fromThreads;
    
    
    /**the AsyncTaskAndJobThread instance associated with this client. 
     * Effectively runs all post-processing code for tasks and jobs.*/
    private AsyncTaskAndJobThread taskExec;
    
    /**the AsyncAddressTableUpdateThread instance associated with this client.*/
    private AsyncAddressTableUpdateThread addressTableUpdate;
    
    /**the AsyncFabricStateProcessorThread instance associated with this client.*/
    private AsyncFabricStateProcessorThread fabricStateUpdate;
    
    /**the AsyncClientStateThread instance associated with this client.*/
    private AsyncClientStateThread clientStateThread;
    
    
    /**A map containing Jobs that were submitted to the local Driver. 
     * The list is used to automatically notify Jobs of Driver disconnect issues 
     * in such a way that a local Client disconnect is immediately verified.*/
    private HashMap<Integer, Job> submittedJobs;
    
    
    /**Contains the ClassLoaders of the classes whose definitions were 
     * requested from this Client. When other Clients or components make 
     * requests for resources from this Client, it iterates through these 
     * class loaders.*/
    private HashMap<ClassLoader, Object> loadersUsedRemotely; 
    
    
    /**Caches the last FabricState object seen.*/
    private volatile FabricState lastState;
    
    
    private volatile int tasksReturned;
    
    
    /**While true, the internal threads of this Client keep running; close() 
     * sets it to false.*/
    private volatile boolean running;
    
    
    /**The system time (ms) when this Client was initialized (i.e. when it was 
     * launched).*/
    private long runningSince;
    
    
    
    public LocalClient(ExecutionContext executionContext) throws IOException {
        // Port 0 lets RMI choose an anonymous port for this exported object.
        super(0, FabricRMIClientSocketFactory.forClientsOrHosts(), 
                FabricRMIServerSocketFactory.forRemoteComponents());
        String fName = PropertySource.getDefault().
                getString(PROP_CLIENT_LOG_FILE, null);
        // The extra log file is attached before any thread starts, so output from the worker
        // threads can reach it.
        if (fName != null)
            Loggers.addFabricLogFile(executionContext, fName);
        this.cachedThreads = Executors.newCachedThreadPool();
        this.taskExec = new AsyncTaskAndJobThread();
        this.addressTableUpdate = new AsyncAddressTableUpdateThread();
        this.fabricStateUpdate = new AsyncFabricStateProcessorThread();
        this.clientStateThread = new AsyncClientStateThread();
        this.context = executionContext;
        this.running = true;
        this.tasksReturned = 0;
        this.clientID = new ClientID(Network.getNextLocalInetSocketAddress());
        this.runningSince = System.currentTimeMillis();
        this.library = new ClientLibrary(context);
        this.driver = null;
        this.server = null;
        this.aliases = null;
        this.lastState = null;
        submittedJobs = new HashMap<>();
        // Passing true as the last argument makes this an access-ordered LinkedHashMap.
        // findResource() therefore searches the least recently accessed loader first. The values
        // are unused; only the keys matter.
        loadersUsedRemotely = new LinkedHashMap<ClassLoader, Object>(16, 0.75f, true);
        jobsInProgress = new ConcurrentHashMap<>();
        jobListeners = new LinkedList<>();
        addressListeners = new LinkedList<>();
        seq = new FabricStateChangeSequentializer();
        res = new ThreadResourceStateManager();
        fromThreads = ThreadMailbox.createClientSideMailbox();
        //hook up the address table update mechanism to changes affecting the 
        // resource manager
        addAddressTableChangeListener(res);
        //let the sequentializer receive fabric states
        addFabricStateChangeListener(seq);
        taskExec.start();
        addressTableUpdate.start();
        fabricStateUpdate.start();
        clientStateThread.start();
    }
    
    
    
    
    
    protected long runningSince() {
        return runningSince;
    }
    protected void setClientAddress(InetSocketAddress clientAddress) {
        this.clientID.setAddress(clientAddress);
    }

    
    
    /**@see FabricComponent#addAddressTableChangeListener(AddressTableChangeListener)*/
    public void addAddressTableChangeListener(AddressTableChangeListener l) {
        synchronized(addressListeners) {
            addressListeners.addLast(l);
        }
    }
    
    /**Registers a FabricStateChangeListener with this FabricComponent. The 
     * addFabricStateChangeListener() method can be called at any time (even 
     * without an active Driver connection). To remove this listener later, 
     * call removeFabricStateListener().*/
    public void addFabricStateChangeListener(FabricStateChangeListener fsl) {
        // The listener is added and handed the cached state under the same lock the delivery
        // thread holds. A state delivery therefore cannot interleave with this first call. Nothing
        // is sent while no state has been received yet.
        synchronized(fabricStateUpdate.fabricStateListeners) {
            fabricStateUpdate.fabricStateListeners.addLast(fsl);
            if (lastState != null) {
                try {
                    fsl.fabricStateChanged(lastState);
                } catch (IOException e) {}
            }
        }
    }
    
    
    /**@see TaskExecutionListener*/
    public void addTaskExecutionListener(TaskExecutionListener l) {
        synchronized(taskExec.taskListeners) {
            taskExec.taskListeners.addLast(l);
        }
    }
    
    
    /**Registers a ThreadResourceChangeListener for updates covering the 
     * Thread resources managed by this Client.*/
    public void addThreadResourceChangeListener(ThreadResourceChangeListener l) {
        res.addThreadResourceChangeListener(l);
    }
    
    
    
    /**Sends any Serializable object to each of the given recipients.*/
    public void broadcast(Serializable data, Collection<ThreadAddress> rec) {
        // One message is sent per recipient. A duplicate address in the collection is sent the
        // data twice.
        for (ThreadAddress recipient : rec)
            send(data, recipient);
    }
    
    /**@see Client#cancel(int)*/
    public void cancel(Job job) throws IOException {
        cancel(job.getJobID());
    }
    
    /**@see Client#cancel(int, int)*/
    public void cancel(Task task) throws IOException {
        cancel(task.getJobID(), task.getTaskID());
    }
    
    
    
    /**@see Client#gatherFabricState()*/
    public FabricState gatherFabricState() throws IOException {
        // Without a ClientServer, this returns the cached state, which is null until one has
        // arrived. With one, the fetched state goes through fabricStateChanged() so listeners
        // receive it too.
        if (getServer()==null)
            return getCurrentFabricState();
        else {
            fabricStateChanged(getServer().getCurrentFabricState());
            return getCurrentFabricState();
        }
    }
    
    
    /**@see Client#getAliases()*/
    public ClientHostAliasManager getAliases() {
        // The manager is created lazily, at most once, under this Client's monitor.
        if (aliases != null)
            return aliases;
        else
            synchronized(this) {
                if (aliases == null)
                    aliases = new ClientHostAliasManager(this);
            }
            return aliases;
    }
    
    
    
    /**Returns the cached thread pool of this Client. By using this 
     * ExecutorService, it is possible to make use of a set of re-usable 
     * threads which is cheaper than creating one on-demand and destroying it 
     * when it completes.*/
    public ExecutorService getCachedThreadPool() {
        return cachedThreads;
    }
    
    
    /**Returns the ClientLibrary of this Client.*/
    public ClientLibrary getClientLibrary() {
        return library;
    }
    
    
    /**Returns the last FabricState that this Client has received. The state 
     * in this reference may be out of date.
     * This method can be called even if there is no Driver connectivity. In 
     * this case, the state will not be changing and the Fabric will look the 
     * same as it did when the connection was lost.*/
    public FabricState getCurrentFabricState() {
        return lastState;
    }
    
    
    /**@see Client#getDriver()*/
    public synchronized ClientDriver getDriver() {
        return driver;
    }
    
    
    
    /**@see Client#getJobsInProgress()*/
    public Map<Integer, Job> getJobsInProgress() {
        return Collections.unmodifiableMap(jobsInProgress);
    }
    
    /**Returns the ClientServer this Client is connected to, or null.*/
    public ClientServer getServer() {
        return server;
    }
    
    
    
    /**Returns the ThreadResourceStateManager associated with this Client. This 
     * mechanism is used to register and deregister Thread cluster resources.*/
    public ThreadResourceStateManager getThreadResourceStateManager() {
        return res;
    }
    
    
    
    /** @return true if a ClientServer is set and this Client is running.*/
    public boolean isConnected() {
        return server != null && running;
    }
    
    
    /**@see Client#receive()*/
    public ThreadMessage receive() {
        return fromThreads.poll(ThreadAddress.CLIENT);
    }
    
    /**@see Client#receiveBlocking()*/
    public ThreadMessage receiveBlocking() throws InterruptedException {
        return fromThreads.take(ThreadAddress.CLIENT);
    }
    
    /**@see Client#receiveBlocking(long)*/
    public ThreadMessage receiveBlocking(long timeout) throws InterruptedException {
        return fromThreads.poll(ThreadAddress.CLIENT, timeout);
    }
    
    
    
    
    
    /**@see FabricComponent#removeAddressTableChangeListener(AddressTableChangeListener)*/
    public void removeAddressTableChangeListener(AddressTableChangeListener l) {
        synchronized(addressListeners) {
            addressListeners.remove(l);
        }
    }
    
    
    /**Removes a FabricStateChangeListener from this FabricComponent and, if 
     * it was registered, hands it an empty state. It will not be notified 
     * again unless it is re-registered with addFabricStateChangeListener().*/
    public void removeFabricStateListener(FabricStateChangeListener fsl) {
        synchronized(fabricStateUpdate.fabricStateListeners) {
            // Only a listener that was actually registered receives the empty state. Removing an
            // unknown listener does nothing.
            if (fabricStateUpdate.fabricStateListeners.remove(fsl)) {
                try {
                    fsl.fabricStateChanged(FabricState.empty());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    /**@see TaskExecutionListener*/
    public void removeTaskExecutionListener(TaskExecutionListener l) {
        synchronized(taskExec.taskListeners) {
            taskExec.taskListeners.remove(l);
        }
    }
    
    
    /**Removes a ThreadResourceChangeListener from this Client.*/
    public void removeThreadResourceChangeListener(ThreadResourceChangeListener l) {
        res.removeThreadResourceChangeListener(l);
    }
    
    
    /**@see Client#send(Serializable, ThreadAddress)*/
    public void send(Serializable data, ThreadAddress recipient) {
        ThreadMessage m = new ThreadMessage(data, ThreadAddress.CLIENT, recipient);
        driver.routeMessage(m);
    }
    
    
    
    /**@see Client#setDriver(ClientDriver)*/
    public synchronized void setDriver(ClientDriver d) {
        // Evaluated before driver is overwritten, so tasks are failed only on a transition from a
        // Driver to null. Replacing one Driver with another, or setting null twice, fails nothing.
        boolean checkJobsInProgress = d==null && driver != null;
        ClientDriver old = driver;
        driver = d;
        if (driver != null)
            driver.addTaskExecutionListener(this);
        if (checkJobsInProgress) {
            DriverConnectionException dce = new DriverConnectionException("connection to Driver " + old + " lost");
            synchronized(submittedJobs) {
                // Incomplete tasks are routed through taskExecuted() so listeners are notified and
                // the job can complete and leave jobsInProgress. jobsInProgress is a
                // ConcurrentHashMap, whose weakly consistent iterator tolerates those removals
                // during the loop.
                for (Job j : jobsInProgress.values()) {
                    for (Task t : j) {
                        if (!t.isComplete()) {
                            t.setUncaughtThrowable(dce);
                            taskExecuted(t);
                        }
                    }
                }
            }
        }
    }
    
    
    
    /**@see Client#setServer(ClientServer)*/
    public void setServer(ClientServer s){
        server = s;
        if (server != null) {
            try {
                fabricStateChanged(server.getCurrentFabricState());
            } catch (IOException e) {
                logger.error("unexpected IOException occurred", e);
            }
        } else {
            //the server connection is lost: fail the tasks that are not 
            // complete yet and report them
            IOException e = new IOException("client lost connection to driver");
            // The unmodifiable view reads through to the ConcurrentHashMap, so the removals made
            // by taskExecuted() during this loop do not throw.
            for (Job j : getJobsInProgress().values()) {
                for (Task t : j) {
                    if (!t.isComplete()) {
                        t.setUncaughtThrowable(e);
                        taskExecuted(t);
                    }
                }
            }
        }
    }

    
    
    
    /**@see Client#showApplicationStatistics()*/
    public String showApplicationStatistics() {
        FabricState s;
        try {
            s = gatherFabricState();
        } catch (IOException e) {
            s = getCurrentFabricState();
        }
        // null is returned when no state is available, when this Client has no ID, or when the
        // state has no entry for this Client.
        if (s == null)
            return null;
        ClientID myId = getClientID();
        if (myId == null)
            return null;
        ClientState c = s.getClientState().get(myId);
        if (c == null)
            return null;
        String appName = c.getApplicationName();
        return showApplicationStatistics(appName, s);
    }
    
    
    /**@see Client#showApplicationStatistics(String)*/
    public String showApplicationStatistics(String appName) {
        FabricState s;
        try {
            s = gatherFabricState();
        } catch (IOException e) {
            s = getCurrentFabricState();
        }
        return showApplicationStatistics(appName, s);
    }
    
    
    protected String showApplicationStatistics(String appName, FabricState s) {
        String text = Statistics.summarize(appName, s);
        logger.info("runtime statistics for application \"{}\":\n{}", appName, text);
        return text;
    }
    
    
    
    /**@see Client#addJobCompletionListener(JobCompletionListener)*/
    @Override
    public void addJobCompletionListener(JobCompletionListener j) {
        synchronized(jobListeners) {
            jobListeners.addLast(j);
        }
    }
    
    
    
    /**Sends the local Client's request to the available Driver. If no Driver 
     * is connected, nothing happens.*/
    @Override
    public void cancel(int id) throws IOException {
        // Without a Driver, cancelling is a silent no-op rather than an error.
        ClientDriver cd = getDriver();
        if (cd == null)
            return;
        cd.cancel(id);
    }
    
    /**@see Client#cancel(int, int)*/
    @Override
    public void cancel(int j, int t) throws IOException {
        ClientDriver cd = getDriver();
        if (cd == null)
            return;
        cd.cancel(j, t);
    }
    
    
    
    /**Shuts this Client down: unexports it and stops its internal threads.*/
    @Override
    public void close() {
        // running is cleared before the interrupts. The worker loops then exit, and their
        // interrupt handlers treat the interrupt as expected instead of logging it as an error.
        running = false;
        try {
            // With force set to true, the object is unexported even if calls are pending.
            // NoSuchObjectException means it is no longer exported, for example on a second
            // close(), and is ignored.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
        }
        taskExec.interrupt();
        addressTableUpdate.interrupt();
        fabricStateUpdate.interrupt();
        // shutdownNow() interrupts running pool tasks and discards queued ones.
        cachedThreads.shutdownNow();
    }
    
    
    
    @Override
    public void connectionRefused() {
        logger.error("Connection to Driver refused, "
                + "another client is already connected.");
    }
    
    
    
    /**@see Client#deleteFile(String)*/
    @Override
    public boolean deleteFile(String relativePath) {
        return library.deleteFile(relativePath);
    }
    
    
    /**@see Client#dependsOnEclipseProjects()*/
    @Override
    public boolean dependsOnEclipseProjects() {
        return library.dependsOnEclipseProjects();
    }
    
    
    /**@see FabricComponent#equals(Object)*/
    @Override
    public boolean equals(Object o) {
        // Equality and hashCode() both depend only on clientID, so two LocalClient objects with
        // equal IDs are interchangeable as map keys.
        if (!(o instanceof LocalClient))
            return false;
        LocalClient other = (LocalClient)o;
        return clientID.equals(other.getClientID());
    }
    
    
    /**Receives a FabricState update. The state is cached and queued for 
     * delivery to the listeners registered via the 
     * addFabricStateChangeListener() method.*/
    @Override
    public void fabricStateChanged(FabricState state) {
        lastState = state;
        // offer() never blocks. When the queue already holds two states, the new state is dropped
        // rather than stalling the remote caller. lastState is still set first, so the newest
        // state stays readable through getCurrentFabricState() even if listeners skip some
        // intermediate ones.
        fabricStateUpdate.nextState.offer(state);
    }
    
    
    
    /**@see Client#findClassDefinition(String, ClientID)*/
    @Override
    public synchronized byte[] findClassDefinition(String name, ClientID id) throws IOException, ClassNotFoundException {
        // Throws ClassNotFoundException directly if the name is unknown to this class loader,
        // before any loader is recorded.
        Class<?> c = Class.forName(name);
        synchronized(loadersUsedRemotely) {
            // Recording the loader here lets later findResource() calls search it. A loader seen
            // repeatedly is stored once.
            loadersUsedRemotely.put(c.getClassLoader(), null);
        }
        String[] sp = name.split("\\.");
        // Only the simple name is kept because Class.getResourceAsStream() resolves a relative
        // name against the class's own package. For example, "a.b.Foo" becomes "Foo.class", and
        // "a.b.Outer$Inner" becomes "Outer$Inner.class".
        String resName = sp[sp.length-1] + ".class";
        InputStream is = c.getResourceAsStream(resName);
        if (is != null) {
            logger.debug("file {} found", resName);
            // The stream is read in 16 KB chunks until read() returns -1, so files of any size are
            // collected whole.
            byte[] data = new byte[16*1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            while ((nRead = is.read(data, 0, data.length)) != -1) {
              buffer.write(data, 0, nRead);
            }
            
            buffer.flush();
            return buffer.toByteArray();
        } else {
            ClassNotFoundException e = 
                    new ClassNotFoundException("client " + getClientID() + 
                            " could not find class definition for " + name);
            logger.error("file {} not found", resName, e);
            throw e;
        }
    }
    
    
    /**@see Client#findResource(String, ClientID)*/
    @Override
    public byte[] findResource(String name, ClientID id) throws IOException {
        InputStream is = null;
        synchronized(loadersUsedRemotely) {
            // The keys are copied first because this map keeps access order, so the get() on each
            // loader counts as a structural change and moves that loader to the end. Iterating
            // keySet() directly while calling get() would throw ConcurrentModificationException.
            for (ClassLoader c : new LinkedList<>(loadersUsedRemotely.keySet())) {
                // This lookup is kept for its side effect: in an access-ordered map, get() moves
                // the entry to the end of the iteration order.
                loadersUsedRemotely.get(c);
                is = c.getResourceAsStream(name);
                if (is != null)
                    break;
            }
        }
        // Returns null, not an exception, when no recorded loader has the resource, including when
        // no class definition has been requested yet.
        if (is == null)
            return null;
        byte[] data = new byte[16*1024];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        while ((nRead = is.read(data, 0, data.length)) != -1) {
          buffer.write(data, 0, nRead);
        }
        
        buffer.flush();
        return buffer.toByteArray();
    }
    
    
    
    /**@see Client#getClientID()*/
    @Override
    public ClientID getClientID() {
        return clientID;
    }
    
    @Override
    public ClientState getClientState() {
        return new ClientState(runningSince);
    }
    
    
    @Override
    public ExecutionContext getExecutionContext() {
        return context;
    }
    
    /**@see Client#getFileMD5Sum(String)*/
    @Override
    public byte[] getFileMD5Sum(String relativePath) throws IOException {
        return library.getFileMD5Sum(relativePath);
    }
    
    
    /**@see Client#getFileModificationTime(String)*/
    @Override
    public long getFileModificationTime(String relativePath) {
        return library.getFileModificationTime(relativePath);
    }
    
    
    /**@see Client#getJavaVersion()*/
    @Override
    public double getJavaVersion() {
        return VirtualMachine.getJavaVersion();
    }
    
    
    /**@see Client#getLibFolderPath()*/
    @Override
    public String getLibFolderPath() {
        return library.getLibFolderPath();
    }

    
    /**@see Client#getRelativeFilePaths(String...)*/
    @Override
    public List<String> getRelativeFilePaths(String... subFolders) {
        return library.getRelativeFilePaths(subFolders);
    }
    
    
    /**For this Client's own ID, the local Version instance and local System 
     * properties are used; other IDs are queried through the server.*/
    @Override
    public Properties getSystemProperties(FabricComponentID id) throws IOException {
        // This Client's own properties are built locally without contacting the server. Any other
        // ID requires a server and yields null when none is set.
        if (getClientID().equals(id)) {
            return Version.getInstance().toProperties(System.getProperties());
        } else {
            if (getServer() == null) {
                logger.error("not connected, cannot retrieve system properties for {}", id);
                return null;
            }
            return getServer().getSystemProperties(id);
        }
    }
    
    
    /**@see Client#getTasksReturned()*/
    @Override
    public int getTasksReturned() {
        return tasksReturned;
    }
    
    
    /**@see FabricComponent#hashCode()*/
    @Override
    public int hashCode() {
        return clientID.hashCode();
    }
    
    
    /**@see Client#isClosed()*/
    @Override
    public boolean isClosed() {
        return !running;
    }
    
    
    /**@see Client#isInstallerClient()*/
    @Override
    public boolean isInstallerClient() {
        return false;
    }
    
    
    /**@see Client#removeEmptyFolders()*/
    @Override
    public void removeEmptyFolders() {
        library.removeEmptyFolders();
    }
    
    
    /**@see Client#removeJobCompletionListener(JobCompletionListener)*/
    @Override
    public void removeJobCompletionListener(JobCompletionListener j) {
        synchronized(jobListeners) {
            jobListeners.remove(j);
        }
    }
    
    
    /**@see Client#runSystemUpdate()*/
    @Override
    public void runSystemUpdate() {
        library.runSystemUpdate();
    }
    
    
    /**@see Client#serverLifeline()*/
    @Override
    public void serverLifeline() throws IOException {
        // This blocks the caller, polling every 5 s, until the server is cleared or the Client is
        // closed. An interrupt is printed but does not end the wait.
        while (isConnected()) {
            try {
                Thread.sleep(5*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    
    /**@see Client#submit(Job, boolean)*/
    @Override
    public void submit(Job job, boolean waitFor) throws IOException {
        // driver is read without the lock that setDriver() holds.
        if (driver == null)
            throw new IOException("driver not connected");
        long time = System.currentTimeMillis();
        // Every task of the job gets the same transport start time, taken once before submission.
        for (Task t : job)
            t.setTransportStartTime(time);
        // The job is registered before driver.submit(). Results arriving while submit() is still
        // running can then find it in taskExecuted() instead of being logged as belonging to an
        // unknown job.
        jobsInProgress.put(job.getJobID(), job);
        driver.submit(job, waitFor);
        // With waitFor set, this blocks until the job completes. An interrupt only prints the
        // trace and returns with the job possibly unfinished.
        if (waitFor) {
            try {
                job.waitForCompletion();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    
    
    /**@see TaskExecutionListener#taskExecuted(Task)*/
    @Override
    public void taskExecuted(Task t) {
        Job j = jobsInProgress.get(t.getJobID());
        // Results for jobs not in jobsInProgress (never submitted here, or already complete) are
        // only logged.
        if (j == null) {
            logger.error("task executed but job was null: {}", t);
            return;
        }
        tasksReturned++;
        j.taskExecuted(t);
        // The job's own Task at the returned task's index is queued, not the returned instance t.
        // It is queued after j.taskExecuted(t) has updated it.
        taskExec.executed.add(
                new TaskExecuted (j.get(t.getJobTaskIndex()), 
                taskExec.taskListeners));
        // The TaskExecuted notice is queued before the JobCompleted notice, so listeners always
        // see the last task before its job's completion. The job is then removed, and any later
        // result for it is logged and dropped.
        if (j.isComplete()) {
            taskExec.executed.add(
                    new JobCompleted(j, jobListeners));
            jobsInProgress.remove(j.getJobID());
        }
    }
    
    
    /**@see AddressTableChangeListener#threadAddressTableUpdated(HashMap)*/
    @Override
    public void threadAddressTableUpdated(HashMap<ThreadAddress, InetSocketAddress[]> t) {
        addressTableUpdate.latestAddressTable.add(t);
    }

    
    
    /**Receives ThreadMessages from other Threads. The messages are sorted in 
     * a mailbox based on their recipients, and the recipient Thread can then 
     * extract mail from the system.*/
    @Override
    public void threadMessageReceived(ThreadMessage message) {
        // Messages are filed under their recipient. receive() and its variants only return those
        // addressed to ThreadAddress.CLIENT.
        fromThreads.put(message.getRecipient(), message);
    }
    
    
    /**@see Client#writeFileData(String, byte[], boolean)*/
    @Override
    public boolean writeFileData(String relativePath, byte[] data, boolean close) throws IOException {
        return library.writeFileData(relativePath, data, close);
    }
    
    

    
    
    /**Thread that runs ONLY the queued task and job notifications for the 
     * listeners. If one of these calls is time consuming, this thread will 
     * begin to lag and the queue of pending notifications can grow rapidly.*/
    private class AsyncTaskAndJobThread extends Thread {
        /**For task completion listeners.*/
        private LinkedList<TaskExecutionListener> taskListeners;
        /**Pending notifications (task executed or job completed) to be invoked.*/
        private LinkedBlockingQueue<Invokable<?, ?>> executed;
        
        private AsyncTaskAndJobThread() {
            super();
            taskListeners = new LinkedList<TaskExecutionListener>();
            executed = new LinkedBlockingQueue<Invokable<?, ?>>();
            setName("Asynchronous Task Execution Notification Thread");
        }
        
        @Override
        public void run() {
            // take() blocks until a notification is queued. Notifications run one at a time in
            // queue order, so a slow listener delays all later ones.
            while (running) {
                try {
                    Invokable<?, ?> i = executed.take();
                    if (i != null) {
                        i.invoke();
                    }
                } catch (InterruptedException e) {
                    if (running)
                        logger.error("{} interrupted unexpectedly", getClass().getName(), e);
                }
            }
        }
    }
    
    
    /**Delivers each queued address table update to the listeners, in the 
     * order received.*/
    private class AsyncAddressTableUpdateThread extends Thread {
        /**Unprocessed address updates that have come in.*/
        private LinkedBlockingQueue<HashMap<ThreadAddress, InetSocketAddress[]>> latestAddressTable;
        private AsyncAddressTableUpdateThread() {
            super();
            latestAddressTable = new LinkedBlockingQueue<>();
            setName("Asynchronous Address Table Update Thread");
        }
        @Override
        public void run() {
            while (running) {
                HashMap<ThreadAddress, InetSocketAddress[]> t = null;
                try {
                    //blocks until there is an address table to process
                    t = latestAddressTable.take();
                } catch (InterruptedException e) {
                    // After close() clears running, this interrupt just ends the loop. Before
                    // that, it is logged and waiting resumes.
                    if (running)
                        logger.error("{} interrupted unexpectedly", getClass().getSimpleName(), e);
                    continue;
                }
                // Listeners are called while holding the list lock, so adding or removing an
                // address listener waits until the current table has been delivered to all of
                // them.
                synchronized(addressListeners) {
                    for (AddressTableChangeListener l : addressListeners) {
                        try {
                            l.threadAddressTableUpdated(t);
                        } catch (IOException e) {
                            logger.error("unexpected exception occurred", e);
                        }
                    }
                }
            }
        }
    }
    
    
    
    
    /**Worker thread that delivers fabric state updates to the registered 
     * listeners. Delivery happens inside a synchronized(fabricStateListeners) 
     * block, so listeners receive the states in order.*/
    private class AsyncFabricStateProcessorThread extends Thread {
        /**listeners to be notified about fabric state updates in this thread 
         * (so as not to block the initial call from a remote thread)*/
        private LinkedList<FabricStateChangeListener> fabricStateListeners;
        /**Unprocessed state changes that have come in (at most two queued).*/
        private LinkedBlockingQueue<FabricState> nextState;
        
        private AsyncFabricStateProcessorThread() {
            fabricStateListeners = new LinkedList<FabricStateChangeListener>();
            setName("Asynchronous Fabric State Processor Thread");
            // The capacity of 2 bounds the backlog. Extra states offered by fabricStateChanged()
            // are discarded, not queued.
            nextState = new LinkedBlockingQueue<FabricState>(2);
        }
        
        @Override
        public void run() {
            while (running) {
                FabricState state = null;
                try {
                    state = nextState.take();
                } catch (InterruptedException e) {
                    if (running)
                        logger.error("{} interrupted unexpectedly", getClass().getName(), e);
                    continue;
                }
                // Delivery holds the listener lock, so adding or removing a listener waits until
                // the current state has reached every listener.
                synchronized(fabricStateListeners) {
                    long time = System.currentTimeMillis();
                    Iterator<FabricStateChangeListener> i = fabricStateListeners.iterator();
                    while (i.hasNext()) {
                        FabricStateChangeListener fsl = i.next();
                        try {
                            // Each listener receives its own clone() of the state, so one
                            // listener's changes to its copy do not reach the others.
                            if (state != null)
                                fsl.fabricStateChanged(state.clone());
                        } catch (IOException e) {
                            logger.error("unexpected IOException occurred", e);
                        }
                    }
                    time = System.currentTimeMillis() - time;
                }
            }
        }
    }
    
    
    /**Periodically sends this Client's state to the server, if one is set.*/
    private class AsyncClientStateThread extends Thread {
        private AsyncClientStateThread() {
            super();
            super.setName("Asynchronous Client State Submission Thread");
        }
        @Override
        public void run() {
            // Every 5 s, a fresh ClientState built from runningSince is posted, and only while a
            // server is set. Interrupts and I/O failures are logged and the loop continues until
            // running is false.
            while (running) {
                try {
                    Thread.sleep(5*1000);
                    if (getServer() != null) {
                        getServer().updateState(getClientID(), getClientState());
                    }
                } catch (InterruptedException e) {
                    logger.error("AsyncClientStateThread interrupted", e);
                } catch (IOException e) {
                    logger.error("unexpected IOException occurred", e);
                }
            }
        }
    }
    
}
