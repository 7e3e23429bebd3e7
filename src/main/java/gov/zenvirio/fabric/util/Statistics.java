package gov.zenvirio.fabric.util;

import gov.zenvirio.fabric.application.client.ClientID;
import gov.zenvirio.fabric.application.ui.TextTable;
import gov.zenvirio.fabric.state.ClientState;
import gov.zenvirio.fabric.state.DriverState;
import gov.zenvirio.fabric.state.FabricState;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.state.NodeState;
import gov.zenvirio.fabric.state.ServerState;
import gov.zenvirio.fabric.system.Memory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Container for statistics meta-data.
 */
public class Statistics {
    /**
     * Attached to statistics to describe meta-data.
     *
     * @see #PROP_CUR_TIME
     * @see #PROP_START_TIME
     * @see #PROP_DURATION
     * @see #PROP_DRIVER_ADDRESS
     * @see #PROP_DRIVER_HOSTNAME
     * @see #PROP_TASKS_SUBMITTED
     * @see #PROP_TASKS_RESENT
     * @see #PROP_TASKS_FAILED
     * @see #PROP_TASKS_EXECUTED
     * @see #PROP_TASKS_RETURNED
     * @see #PROP_TASKS_QUEUED
     * @see #PROP_TASKS_IN_PROGRESS
     * @see #PROP_TOTAL_CPU_TIME
     * @see #PROP_MIN_EXEC_TIME
     * @see #PROP_MAX_EXEC_TIME
     * @see #PROP_AVG_EXEC_TIME
     * @see #PROP_CUR_THREAD_UTIL
     * @see #PROP_AVG_THREAD_UTIL
     * @see #PROP_REMOTELY_LOADED_CLASSES
     * @see #PROP_TOTAL_DATA_SUBMITTED
     * @see #PROP_TOTAL_DATA_RETURNED
     * @see #PROP_AVG_SUBMITTED_TASK_SIZE
     * @see #PROP_AVG_RETURNED_TASK_SIZE
     * @see #PROP_MAX_RX_RATE
     * @see #PROP_MAX_TX_RATE
     * @see #PROP_AVG_RX_RATE
     * @see #PROP_AVG_TX_RATE
     * @see #PROP_CUR_RX_RATE
     * @see #PROP_CUR_TX_RATE
     * @see #PROP_HEAP_MAX_CLIENT
     * @see #PROP_HEAP_MAX_THREAD
     * @see #PROP_HEAP_MAX_DRIVER
     * @see #PROP_HEAP_CUR_CLIENT
     * @see #PROP_HEAP_CUR_THREAD
     * @see #PROP_HEAP_CUR_DRIVER
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface Statistic {
        /**
         * Label shown for the statistic; it is not the property key, which is the string value of
         * the annotated constant.
         */
        public String name();

        /**
         * Type that the stored string value parses as, for example Long for times in milliseconds
         * and byte counts, or Double for utilization fractions.
         */
        public Class<?> category();
    }

    /**
     * These key strings are repeated as literals in summarize(Properties), so changing a value
     * here also requires changing the matching literal there.
     */
    @Statistic(name = "Local Time", category = Long.class)
    public static final String PROP_CUR_TIME = "time.current";


    @Statistic(name = "Start Time", category = Long.class)
    public static final String PROP_START_TIME = "time.start";


    @Statistic(name = "Elapsed Time", category = Long.class)
    public static final String PROP_DURATION = "time.duration";


    @Statistic(name = "Driver Address", category = String.class)
    public static final String PROP_DRIVER_ADDRESS = "driver.address";


    @Statistic(name = "Driver Hostname", category = String.class)
    public static final String PROP_DRIVER_HOSTNAME = "driver.hostname";


    @Statistic(name = "Tasks Submitted", category = Integer.class)
    public static final String PROP_TASKS_SUBMITTED = "tasks.submitted";


    @Statistic(name = "Tasks Resent", category = Integer.class)
    public static final String PROP_TASKS_RESENT = "tasks.resent";


    @Statistic(name = "Tasks Failed", category = Integer.class)
    public static final String PROP_TASKS_FAILED = "tasks.failed";


    @Statistic(name = "Tasks Executed", category = Integer.class)
    public static final String PROP_TASKS_EXECUTED = "tasks.executed";


    @Statistic(name = "Tasks Returned", category = Integer.class)
    public static final String PROP_TASKS_RETURNED = "tasks.returned";


    @Statistic(name = "Tasks Queued", category = Integer.class)
    public static final String PROP_TASKS_QUEUED = "tasks.queued";


    @Statistic(name = "Tasks in Progress", category = Integer.class)
    public static final String PROP_TASKS_IN_PROGRESS = "tasks.inProgress";


    @Statistic(name = "Total CPU Time", category = Long.class)
    public static final String PROP_TOTAL_CPU_TIME = "total.time.cpu";


    @Statistic(name = "Minimum Task Execution Time", category = Long.class)
    public static final String PROP_MIN_EXEC_TIME = "task.time.exec.min";


    @Statistic(name = "Maximum Task Execution Time", category = Long.class)
    public static final String PROP_MAX_EXEC_TIME = "task.time.exec.max";


    @Statistic(name = "Average Task Execution Time", category = Long.class)
    public static final String PROP_AVG_EXEC_TIME = "task.time.exec.avg";

    @Statistic(name = "Thread Utilization", category = Double.class)
    public static final String PROP_CUR_THREAD_UTIL = "thread.utilization.cur";


    @Statistic(name = "Average Thread Utilization", category = Double.class)
    public static final String PROP_AVG_THREAD_UTIL = "thread.utilization.avg";


    @Statistic(name = "Remotely Loaded Classes", category = Integer.class)
    public static final String PROP_REMOTELY_LOADED_CLASSES = "remotely.loaded.classes";


    @Statistic(name = "Total Data Submitted", category = Long.class)
    public static final String PROP_TOTAL_DATA_SUBMITTED = "data.submitted";


    @Statistic(name = "Total Data Returned", category = Long.class)
    public static final String PROP_TOTAL_DATA_RETURNED = "data.returned";


    @Statistic(name = "Average Submitted Task Size", category = Long.class)
    public static final String PROP_AVG_SUBMITTED_TASK_SIZE = "task.size.submit.avg";


    @Statistic(name = "Average Returned Task Size", category = Long.class)
    public static final String PROP_AVG_RETURNED_TASK_SIZE = "task.size.return.avg";


    @Statistic(name = "Maximum Submit Data Rate", category = Long.class)
    public static final String PROP_MAX_RX_RATE = "client.data.rate.submit.max";


    @Statistic(name = "Maximum Return Data Rate", category = Long.class)
    public static final String PROP_MAX_TX_RATE = "client.data.rate.return.max";


    @Statistic(name = "Average Submit Data Rate", category = Long.class)
    public static final String PROP_AVG_RX_RATE = "client.data.rate.submit.avg";


    @Statistic(name = "Average Return Data Rate", category = Long.class)
    public static final String PROP_AVG_TX_RATE = "client.data.rate.return.avg";


    @Statistic(name = "Submit Data Rate", category = Long.class)
    public static final String PROP_CUR_RX_RATE = "client.data.rate.submit.cur";


    @Statistic(name = "Return Data Rate", category = Long.class)
    public static final String PROP_CUR_TX_RATE = "client.data.rate.return.cur";


    @Statistic(name = "Client Hostname", category = String.class)
    public static final String PROP_CLIENT_HOSTNAME = "client.hostname";


    @Statistic(name = "Maximum Client Heap Usage", category = Long.class)
    public static final String PROP_HEAP_MAX_CLIENT = "heap.client.max";


    @Statistic(name = "Maximum Driver Heap Usage", category = Long.class)
    public static final String PROP_HEAP_MAX_DRIVER = "heap.driver.max";


    @Statistic(name = "Maximum Thread Heap Usage", category = Long.class)
    public static final String PROP_HEAP_MAX_THREAD = "heap.thread.max";


    @Statistic(name = "Client Heap Usage", category = Long.class)
    public static final String PROP_HEAP_CUR_CLIENT = "heap.client.cur";


    @Statistic(name = "Driver Heap Usage", category = Long.class)
    public static final String PROP_HEAP_CUR_DRIVER = "heap.driver.cur";


    @Statistic(name = "Thread Heap Usage", category = Long.class)
    public static final String PROP_HEAP_CUR_THREAD = "heap.thread.cur";


    @Statistic(name = "Application Name", category = String.class)
    public static final String PROP_APP_NAME = "application.name";


    @Statistic(name = "Thread Count", category = Integer.class)
    public static final String PROP_THREAD_COUNT = "thread.count";


    public static final String PROP_THREAD_COUNT_BY_HOST
        = "thread.count.byHost";

    /**
     * Uses the same host:value layout as the thread count list, but each value is a double, such
     * as "a:0.5,b:1.0".
     */
    public static final String PROP_THREAD_UTIL_BY_HOST
        = "thread.utilization.byHost";


    /**
     * Returns null when the name or state is null or the application is unknown. A known
     * application whose server or driver state has not arrived still yields a table, filled with
     * zero times and blank fields from the empty properties.
     */
    public static String summarize(String appName, FabricState s) {

        if ( appName != null
            && s != null && s.containsApplication(appName))
            return summarize(Statistics.asProperties(appName, s));

        return null;
    }


    /**
     * Emits one host:count pair per host, in the iteration order of the host state map, including
     * hosts where the count is zero. The reader splits on ',' and ':', so a host name containing
     * ':' cannot be read back.
     */
    private static String hostThreadCountAsString(String app, FabricState s) {

        StringBuilder sb = new StringBuilder();

        int h = 0;
        for ( HostState hs : s.getHostState().values()) {

            // Puts a separator before every entry except the first, so no leading or trailing
            // comma appears.
            if ( h++ > 0 ) sb.append(",");

            sb.append(hs.getHostID().getOriginalCanonicalHostName())
                    .append(":")
                    .append(hs.getThreadCount(app));
        }

        return sb.toString();
    }


    /**
     * Returns a TreeMap, so callers get hosts sorted by name. A null value gives an empty map, and
     * a host name that appears twice keeps its last count.
     */
    private static Map<String, Integer> hostThreadCountFromString(String val) {

        Map<String, Integer> map = new TreeMap<>();
        if ( val == null ) return map;

        String[] pairs = val.split(",");
        // ",,".split(",") yields an empty array because trailing empty strings are removed, so
        // input made only of commas ends here. An empty string still yields one element, which the
        // length check below drops.
        if ( pairs.length < 1 ) return map;

        for ( String p : pairs ) {

            String[] hostCount = p.split(":");
            // Skips pairs such as "a" or "a:b:3" that do not split into exactly one name and one
            // value.
            if ( hostCount.length != 2 ) continue;

            try {

                // Drops a non-integer count, such as "a:x" or "a:1.5", instead of failing the
                // whole parse.
                map.put(hostCount[0], Integer.parseInt(hostCount[1]));

            } catch ( NumberFormatException nfe ) { continue; }
        }

        return map;
    }


    /**
     * @param p stats properties
     * @return key is host name, value is the thread count on this
     * host
     */
    public static Map<String, Integer> getHostThreadCounts(Properties p) {

        // A missing key yields an empty map, while a null properties object throws
        // NullPointerException.
        return hostThreadCountFromString(
            p.getProperty(Statistics.PROP_THREAD_COUNT_BY_HOST));
    }

       /**
        * Writes each utilization through string concatenation of the getter result, so
        * hostThreadUtilFromString must accept that output.
        */
       private static String hostThreadUtilAsString(String app, FabricState s) {

        StringBuilder sb = new StringBuilder();

        int h = 0;
        for ( HostState hs : s.getHostState().values()) {

            if ( h++ > 0 ) sb.append(",");

            sb.append(hs.getHostID().getOriginalCanonicalHostName())
                    .append(":")
                    .append(hs.getThreadUtilization(app));
        }

        return sb.toString();
    }


    /**
     * Sorts by host name and keeps the last value for a duplicated host. Malformed pairs and
     * unparsable numbers are skipped.
     */
    private static Map<String, Double> hostThreadUtilFromString(String val) {

        Map<String, Double> map = new TreeMap<>();
        if ( val == null ) return map;

        String[] pairs = val.split(",");
        if ( pairs.length < 1 ) return map;

        for ( String p : pairs ) {

            String[] hostUtil = p.split(":");
            if ( hostUtil.length != 2 ) continue;

            try {

                // Double.parseDouble also accepts forms such as "NaN" and "1e-3", so those pass
                // through as values.
                map.put(hostUtil[0], Double.parseDouble(hostUtil[1]));

            } catch ( NumberFormatException nfe ) { continue; }
        }

        return map;
    }


    /**
     * A missing key yields an empty map, while a null properties object throws
     * NullPointerException.
     */
    public static Map<String, Double> getHostThreadUtilization(Properties p) {

        return hostThreadUtilFromString(
            p.getProperty(Statistics.PROP_THREAD_UTIL_BY_HOST));
    }


    /**
     * Gives the heap used by the application's nodes divided by their total thread count. For
     * example, 1000 bytes over 3 threads gives 333, because integer division truncates. The
     * application name must not be null.
     */
    private static long averageThreadHeap(String appName, FabricState s) {

        long l = 0, t = 0;

        for ( HostState h : s.getHostState().values()) {
            for ( NodeState n : h.getNodeState().values() ) {
                if ( appName.equals(n.getApplicationName()) ) {

                    l += n.getHeapSpaceState().getHeapSpaceUsed();
                    t += n.getThreadCount();
                }
            }
        }

        // Guards the division when no node of the application reports threads.
        if ( t == 0 ) return 0;
        return l / t;
    }


    /**
     * Translate the relevant statistics from the fabric state into meta-data.
     *
     * @param appName the application name
     * @param s the fabric state
     * @return the statistics as properties, empty if the server or
     * driver state is not available
     */
    public static Properties asProperties(String appName, FabricState s) {

        // Returns partially filled properties only at the two early exits before any key is set,
        // so callers see either no keys or all of them.
        final Properties p = new Properties();

        // client state and ID may not be available yet
        final ClientState cs = s.getClientState(appName);
        // A missing client state leaves this null, which later gives an empty client host name and
        // an empty current client heap.
        ClientID id = null;
        if ( cs != null )
            id = cs.getClientID();

        // get the server state and do not continue
        // until it has arrived
        final ServerState ss = s.getServerState();
        if ( ss == null )
            return p;

        // get the driver state and do not continue
        // until it has arrived
        final DriverState ds = ss.getDriverState(appName);
        if ( ds == null )
            return p;

        //--- current time
        p.setProperty(Statistics.PROP_CUR_TIME, "" + ds.getTimestamp());

        //--- start time
        p.setProperty(Statistics.PROP_START_TIME, "" + ds.runningSince());

        //--- duration
        p.setProperty(Statistics.PROP_DURATION, ""
                + (ds.getTimestamp() - ds.runningSince()));

        //--- addr + port
        p.setProperty(Statistics.PROP_DRIVER_ADDRESS,
                ds.getDriverID().getAddress().getAddress().getHostAddress()
                + ":" + ds.getDriverID().getAddress().getPort());

        //--- hostname
        p.setProperty(Statistics.PROP_DRIVER_HOSTNAME,
                ds.getDriverID().getOriginalCanonicalHostName());


        //--- tasks submitted by the client
        p.setProperty(Statistics.PROP_TASKS_SUBMITTED, "" + ds
                .getTasksSubmitted()
        );

        //--- tasks in the queue
        p.setProperty(Statistics.PROP_TASKS_QUEUED, "" + ds
                .getTasksQueued()
        );

        //--- tasks that are currently in flight
        p.setProperty(Statistics.PROP_TASKS_IN_PROGRESS, "" + ds
                .getTasksInFlight()
        );


        //--- tasks that needed to be resent
        p.setProperty(Statistics.PROP_TASKS_RESENT, "" + ds
                .getTasksResent()
        );

        //--- tasks that failed
        p.setProperty(Statistics.PROP_TASKS_FAILED, "" + ds
                .getTasksFailed()
        );

        //--- number of task executions completed
        p.setProperty(Statistics.PROP_TASKS_EXECUTED, "" + ds
                .getTasksExecuted()
        );

        //--- number of task executions that have been
        //--- returned to the client
        p.setProperty(Statistics.PROP_TASKS_RETURNED, "" + ds
                .getTasksReturned()
        );

        //--- always the number reported from the driver
        p.setProperty(Statistics.PROP_TOTAL_CPU_TIME, "" + ds
                .getTotalCPUTime()
        );

        //--- minimum task execution time
        p.setProperty(Statistics.PROP_MIN_EXEC_TIME, "" + ds
                .getMinimumTaskExecutionTime()
        );

        //--- maximum task execution time
        p.setProperty(Statistics.PROP_MAX_EXEC_TIME, "" + ds
                .getMaximumTaskExecutionTime()
        );

        //--- average task execution time
        p.setProperty(Statistics.PROP_AVG_EXEC_TIME, "" + ds
                .getAverageTaskExecutionTime()
        );

        //--- average thread utilization
        p.setProperty(Statistics.PROP_AVG_THREAD_UTIL, "" + ds
                .getAverageThreadUtilization()
        );

        //--- current thread utilization
        p.setProperty(Statistics.PROP_CUR_THREAD_UTIL, "" + s
                .getThreadUtilization(appName)
        );


        //--- highest number of classes loaded remotely by the driver or any node
        p.setProperty(Statistics.PROP_REMOTELY_LOADED_CLASSES, "" + remotelyLoadedClasses(appName, s)
        );


        //--- sum of all bytes sent to the driver
        p.setProperty(Statistics.PROP_TOTAL_DATA_SUBMITTED, "" + ds
                .getJobBytesReceived()
        );

        //--- sum of all bytes returned to the client
        p.setProperty(Statistics.PROP_TOTAL_DATA_RETURNED, "" + ds
                .getJobBytesReturned()
        );

        //--- the average size of all submitted tasks
        p.setProperty(Statistics.PROP_AVG_SUBMITTED_TASK_SIZE, "" + ds
                .getAverageSubmittedTaskSize()
        );

        //--- the average size of all returned tasks
        p.setProperty(Statistics.PROP_AVG_RETURNED_TASK_SIZE, "" + ds
                .getAverageReturnedTaskSize()
        );

        //--- max speed from the client to the driver
        p.setProperty(Statistics.PROP_MAX_RX_RATE, "" + ds
                .getMaxUploadBaud()
        );

        //--- max speed from the driver to the client
        p.setProperty(Statistics.PROP_MAX_TX_RATE, "" + ds
                .getMaxDownloadBaud()
        );

        //--- average speed from the client to the driver
        p.setProperty(Statistics.PROP_AVG_RX_RATE, "" + ds
                .getAverageUploadBaud()
        );

        //--- average speed from the driver to the client
        p.setProperty(Statistics.PROP_AVG_TX_RATE, "" + ds
                .getAverageDownloadBaud()
        );

        //--- current speed from the client to the driver
        p.setProperty(Statistics.PROP_CUR_RX_RATE, "" + ds
                .getUploadBaud()
        );

        //--- current speed from the driver to the client
        p.setProperty(Statistics.PROP_CUR_TX_RATE, "" + ds
                .getDownloadBaud()
        );

        //--- the client's canonical hostname
        p.setProperty(Statistics.PROP_CLIENT_HOSTNAME,
                id != null ? id.getOriginalCanonicalHostName() : ""
        );

        //--- the maximum heap usage on the client
        p.setProperty(Statistics.PROP_HEAP_MAX_CLIENT,
                "" + ds.getMaxClientHeap());

        //--- the maximum heap usage on the driver
        p.setProperty(Statistics.PROP_HEAP_MAX_DRIVER,
                "" + ds.getMaxDriverHeap());

        //--- the maximum average heap usage on the threads
        p.setProperty(Statistics.PROP_HEAP_MAX_THREAD,
                "" + ds.getMaxAverageThreadHeap());

        //--- current heap usage on the client
        p.setProperty(Statistics.PROP_HEAP_CUR_CLIENT,
                cs != null ? "" + cs.getPhysicalMemoryState().getHeapSpaceState()
                .getHeapSpaceUsed() : "");

        //--- current heap usage on the driver
        p.setProperty(Statistics.PROP_HEAP_CUR_DRIVER,
                "" + ds.getHeapSpaceState().getHeapSpaceUsed());

        //--- current average heap usage per thread
        p.setProperty(Statistics.PROP_HEAP_CUR_THREAD,
                "" + averageThreadHeap(appName, s));

        //--- the application name
        p.setProperty(Statistics.PROP_APP_NAME,
                appName);

        //--- the thread count
        p.setProperty(Statistics.PROP_THREAD_COUNT,
                "" + s.getThreadCount(appName));

        // thread count by host
        p.setProperty(Statistics.PROP_THREAD_COUNT_BY_HOST,
            hostThreadCountAsString(appName, s));

        // thread util by host
        p.setProperty(Statistics.PROP_THREAD_UTIL_BY_HOST,
            hostThreadUtilAsString(appName, s));

        // Every key set above is present from here on, even where the value is an empty string.
        return p;
    }

    /**
     * Reports the largest count seen on the driver or any node of the application, not the sum. It
     * repeats the server and driver lookup so it gives 0 instead of failing when either is absent.
     */
    private static int remotelyLoadedClasses(String app, FabricState state) {

        final ServerState ss = state.getServerState();
        if ( ss == null ) return 0;

        // get the driver state and do not continue
        // until it has arrived
        final DriverState ds = ss.getDriverState(app);
        if ( ds == null ) return 0;

        // check the driver's stats
        int max = ds.getRemoteClassLoadCount();

        // check each node's stats
        for ( final HostState hs : state.getHostState().values() )
            for ( final NodeState ns : hs.getNodeState().values() )
                if ( app.equals(ns.getApplicationName()) )
                    max = Math.max(max, ns.getRemoteClassLoadCount());

        // Never below the driver's own count.
        return max;
    }


    /**
     * If <code>s</code> cannot be parsed into a <code>double</code>,
     * <code>v</code> is returned.
     *
     * @param s the string to be parsed
     * @param v default value
     * @return the parsed value or <code>v</code>
     */
    private static double parseDouble(String s, double v) {

        // Double.parseDouble throws NullPointerException on null rather than
        // NumberFormatException, so without this check a missing property would escape the catch
        // below.
        if ( s == null ) return v;

        try {

            return Double.parseDouble(s);

        } catch ( NumberFormatException nfe ) {

            return v;
        }
    }


    /**
     * If the property refered to by <code>prop</code> cannot be
     * parsed into a <code>double</code>, <code>v</code> is returned.
     *
     * @param prop the property to be parsed
     * @param from the property collection
     * @param v default value
     * @return the parsed value or <code>v</code>
     */
    private static double propAsDouble(String prop, Properties from, double v) {

        return parseDouble(from.getProperty(prop), v);
    }


    /**
     * If <code>s</code> cannot be parsed into a <code>long</code>,
     * <code>v</code> is returned.
     *
     * @param s the string to be parsed
     * @param v default value
     * @return the parsed value or <code>v</code>
     */
    private static long parseLong(String s, long v) {

        // Long.parseLong reports null as a NumberFormatException anyway, so this check only skips
        // the exception.
        if ( s == null ) return v;

        try {

            // Decimal text such as "1.5" and empty text fail here and yield the default.
            return Long.parseLong(s);

        } catch ( NumberFormatException nfe ) {

            return v;
        }
    }


    /**
     * If the property refered to by <code>prop</code> cannot be
     * parsed into a <code>long</code>, <code>v</code> is returned.
     *
     * @param prop the property to be parsed
     * @param from the property collection
     * @param v default value
     * @return the parsed value or <code>v</code>
     */
    private static long propAsLong(String prop, Properties from, long v) {

        return parseLong(from.getProperty(prop), v);
    }


    /**
     * Lays out six groups side by side, each as a label column at an even index followed by its
     * value column, with up to five rows. Missing or unparsable numbers show as zero, and missing
     * text shows as blank. Average thread utilization is rounded half up to a whole percent, so
     * 0.756 shows as "76 %". The heap group fills only three rows.
     */
    public static String summarize(Properties p) {

        TextTable tt = new TextTable();

        tt.setHeader(0, "Driver:").setHeader(2, "Tasks:")
                .setHeader(4, "Timing:").setHeader(6, "Traffic:")
                .setHeader(8, "Link:").setHeader(10, "Heap:");

        //--- driver
        long cur = propAsLong("time.current", p, 0L);
        // The displayed duration is recomputed as current minus start rather than read from the
        // stored duration key. With both times missing it shows as zero, and the dates show the
        // epoch.
        long start = propAsLong("time.start", p, 0L);

        tt.setCell(0, 0, "Current Time:").setCell(0, 1,
                Time.showDate(cur)
        ).setCell(1, 0, "Start Time:").setCell(1, 1,
                Time.showDate(start)
        ).setCell(2, 0, "Duration:").setCell(2, 1,
                Time.showHMSM(cur - start)
        ).setCell(3, 0, "Address:").setCell(3, 1,
                p.getProperty("driver.address", "")
        ).setCell(4, 0, "Host:").setCell(4, 1,
                p.getProperty("driver.hostname", "")
        );


        //--- tasks
        tt.setCell(0, 2, "Submitted:").setCell(0, 3,
                p.getProperty("tasks.submitted", "")
        ).setCell(1, 2, "Resent:").setCell(1, 3,
                p.getProperty("tasks.resent", "")
        ).setCell(2, 2, "Failed:").setCell(2, 3,
                p.getProperty("tasks.failed", "")
        ).setCell(3, 2, "Executed:").setCell(3, 3,
                p.getProperty("tasks.executed", "")
        ).setCell(4, 2, "Returned:").setCell(4, 3,
                p.getProperty("tasks.returned", "")
        );

        //--- timing
        tt.setCell(0, 4, "Total CPU Time:").setCell(0, 5,
                Time.showHMSM(propAsLong("total.time.cpu", p, 0L))
        ).setCell(1, 4, "Min. Exec. Time:").setCell(1, 5,
                Time.showHMSM(propAsLong("task.time.exec.min", p, 0L))
        ).setCell(2, 4, "Max. Exec. Time:").setCell(2, 5,
                Time.showHMSM(propAsLong("task.time.exec.max", p, 0L))
        ).setCell(3, 4, "Avg. Exec. Time:").setCell(3, 5,
                Time.showHMSM(propAsLong("task.time.exec.avg", p, 0L))
        ).setCell(4, 4, "Avg. Thread Util.:").setCell(4, 5,
                (int) (propAsDouble("thread.utilization.avg", p, 0.00) * 100 + 0.5)
                + " %"
        );


        //--- traffic
        tt.setCell(0, 6, "Classes Loaded Remotely:").setCell(0, 7,
                p.getProperty("remotely.loaded.classes", "")
        ).setCell(1, 6, "Total Data Submitted:").setCell(1, 7,
                Memory.showMem(
                        propAsLong("data.submitted", p, 0L)
                )
        ).setCell(2, 6, "Total Data Returned:").setCell(2, 7,
                Memory.showMem(
                        propAsLong("data.returned", p, 0L)
                )
        ).setCell(3, 6, "Avg. Submitted Task Size:").setCell(3, 7,
                Memory.showMem(
                        propAsLong("task.size.submit.avg", p, 0L)
                )
        ).setCell(4, 6, "Avg. Returned Task Size:").setCell(4, 7,
                Memory.showMem(
                        propAsLong("task.size.return.avg", p, 0L)
                )
        );

        //--- link
        tt.setCell(0, 8, "MaxRx.:").setCell(0, 9,
                Memory.showBandwidth(
                        propAsLong("client.data.rate.submit.max", p, 0L)
                )
        ).setCell(1, 8, "MaxTx.:").setCell(1, 9,
                Memory.showBandwidth(
                        propAsLong("client.data.rate.return.max", p, 0L)
                )
        ).setCell(2, 8, "AvgRx.:").setCell(2, 9,
                Memory.showBandwidth(
                        propAsLong("client.data.rate.submit.avg", p, 0L)
                )
        ).setCell(3, 8, "AvgTx.:").setCell(3, 9,
                Memory.showBandwidth(
                        propAsLong("client.data.rate.return.avg", p, 0L)
                )
        ).setCell(4, 8, "Host:").setCell(4, 9,
                p.getProperty("client.hostname", "")
        );


        //--- heap
        tt.setCell(0, 10, "Client Max:").setCell(0, 11,
                Memory.showMem(
                        propAsLong("heap.client.max", p, 0L)
                )
        ).setCell(1, 10, "Driver Max:").setCell(1, 11,
                Memory.showMem(
                        propAsLong("heap.driver.max", p, 0L)
                )
        ).setCell(2, 10, "Thread Max:").setCell(2, 11,
                Memory.showMem(
                        propAsLong("heap.thread.max", p, 0L)
                )
        );

        return tt.toString();
    }
}
