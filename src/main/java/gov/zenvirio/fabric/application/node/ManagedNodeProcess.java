/*
 * Tracks one node process launched for an application and acts as its ManagedNodeStub, forwarding
 * halt, state, log and property calls to the stub it was given. The superclass receives the node's
 * port, its maximum heap in bytes, the host address and the Process. Unless the context is
 * embedded, a background thread drains the stream from getInputStream and can copy each line to a
 * file, which searchLogs then searches along with the stub's own results. Ordering, equality and
 * hashing all use the application name plus the per-host node number.
 */
package gov.zenvirio.fabric.application.node;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.logging.LogUtil;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.ManagedNodeStub;
import gov.zenvirio.fabric.management.ManagedProcess;
import gov.zenvirio.fabric.management.host.HostID;
import gov.zenvirio.fabric.state.NodeState;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;
import gov.zenvirio.fabric.system.Memory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class ManagedNodeProcess extends ManagedProcess implements Comparable<ManagedNodeProcess>, ManagedNodeStub{

    private static final Logger logger = Loggers.getLogger(ManagedNodeProcess.class);

    private String appName;
    private ManagedNodeStub stub;
    /**
     * Null in embedded mode, and searchLogs checks for that before touching the stream log.
     */
    private NodeStreamThread nst;

    private NodeSettings settings;
    private NodeMetadata metadata;
    private NodeID nodeID;
    private HostID hostID;

    private double javaVersion;
    /**
     * Number passed in as nID; together with appName it drives ordering, equality, hashing and the
     * stream log file name.
     */
    private int nodeHostID;

    public ManagedNodeProcess(
            ExecutionContext c,
            NodeID id,
            NodeSettings ns,
            int port,
            int nID,
            ManagedNodeStub s,
            Process p,
            HostID h) throws IOException {

        super(
                port,
                ns.getNodeHeapSpaceMax() * Memory.BYTES_PER_MEGABYTE,
                h.getAddress().getAddress(),
                p);

        // The ID is taken from the stub, not from the id argument.
        nodeID = s.getFabricComponentID();
        hostID = h;
        settings = ns;
        nodeHostID = nID;
        stub = s;
        javaVersion = stub.getJavaVersion();
        appName = ns.getApplicationName();
        metadata = null;

        //only record output if not running embedded
        if (!c.isEmbeddedMode()){
            // Created only after appName and nodeHostID are assigned, because the thread's
            // constructor builds its log file name from getApplicationName and getNodeID.
            nst = new NodeStreamThread(ns.isNodeOutputLoggingEnabled());
            nst.start();
        }
    }


    public String getApplicationName(){
        return appName;
    }

    public int getNodeID(){
        return nodeHostID;
    }

    public NodeMetadata getNodeMetadata(){
        return metadata;
    }

    public NodeSettings getNodeSettings(){
        return settings;
    }

    public void setNodeMetadata(NodeMetadata m){
        metadata = m;
    }

    @Override
    public int compareTo(ManagedNodeProcess p) {
        if (p == null){
            return 1;
        }
        int c = appName.compareTo(p.appName);
        if (c != 0){
            return c;
        }
        return nodeHostID - p.nodeHostID;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ManagedNodeProcess)){
            return false;
        }

        ManagedNodeProcess p = (ManagedNodeProcess) o;
        return
            appName.equals(p.appName) &&
            nodeHostID == p.nodeHostID;
    }

    @Override
    public void halt() throws IOException, InterruptedException {
        stub.halt();
    }


    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal processes hash alike; app
        // "calc" node 3 hashes the string "node-calc-3".
        return (new StringBuilder("node-").append(appName).append('-').append(nodeHostID).toString()).hashCode();
    }



    @Override
    public double getJavaVersion() {
        return javaVersion; //cached from the node stub at construction
    }

    @Override
    public NodeState getNodeState(long millisAgo) throws IOException {
        // The stub's state gets this process's app name, heap limit and node and host IDs written
        // over it before it is returned.
        NodeState state = stub.getNodeState(millisAgo);
        state.setApplicationName(appName);
        state.setMaximumHeapSpace(super.getMaximumHeapSpace());
        state.setTransientFields(nodeID, hostID);
        return state;
    }

    @Override
    public InetSocketAddress getNodeHostAddress() {
        return hostID.getAddress();
    }

    @Override
    public NodeID getFabricComponentID() {
        return nodeID;
    }

    @Override
    public char[] readLog(FabricComponentID id, String file, int charsToRead) throws IOException {
        return stub.readLog(id, file, charsToRead);
    }


    @Override
    public Properties getSystemProperties(FabricComponentID id) throws IOException {
        return stub.getSystemProperties(id);
    }

    @Override
    public List<SearchResult> searchLogs(String searchPhrase, String appName,
            FabricProcessType... types) {

        // A TreeSet drops duplicate results and keeps the rest sorted by SearchResult's own
        // ordering.
        TreeSet<SearchResult> results = new TreeSet<SearchResult>();

        try {
            List<SearchResult> l = stub.searchLogs(searchPhrase, appName, types);
            if (l != null && !l.isEmpty()){
                results.addAll(l);
            }
        } catch (IOException e) {
            // A failed remote search is only logged, so the local stream log is still searched.
            logger.error("Exception occurred during log search", e);
        }

        // appName here is the parameter, which shadows the field. A null or "*" name matches any
        // file; otherwise the file name must contain the name set off by dashes, e.g. "-calc-".
        if (nst != null &&
            nst.logFile != null &&
            (appName == null ||
             nst.logFile.getName().contains('-' + appName + '-') ||
             "*".equals(appName))
            ){

            SearchResult sr = Loggers.searchFile(searchPhrase, nst.logFile);
            if (sr != null){
                sr.setFabricComponentID(nodeID);
                results.add(sr);
            }
        }

        if (!results.isEmpty()){
            return new ArrayList<SearchResult>(results);
        }
        else{
            // No hits yields null rather than an empty list.
            return null;
        }
    }

    /**
     * Reads the process output line by line until the stream ends; the constructor only opens the
     * reader and the optional log file, and run does the copying.
     */
    private class NodeStreamThread extends Thread {
        private BufferedReader reader;
        private PrintWriter log;
        private File logFile;

        private NodeStreamThread(boolean logEnabled){
            super("Node Stream Thread");
            if (logEnabled){
                // The file is placed in a relative "log" directory and named from the application
                // name and node number.
                logFile = new File("log",
                        LogUtil.createNodeLogFileName(getApplicationName(), getNodeID(), "stdout", "stderr")
                        );
                try {
                    log = new PrintWriter(logFile);
                } catch (IOException e) {
                    logger.error("could not create standard out/err stream log file {}", logFile, e);
                    // Without a writer the thread still reads and discards every line.
                    log = null;
                }
            }

            reader  = new BufferedReader( new InputStreamReader(getInputStream()));
        }



        @Override
        public void run() {

            try{
                String line = null;
                while ((line = reader.readLine()) != null){
                    if (log != null){
                        log.println(line);
                        // Flushing after each line keeps the file current for searchLogs while the
                        // process runs.
                        log.flush();
                    }
                }
            }
            catch(Exception e){}
            finally {
                // Any read error ends the loop silently; the reader and any writer are closed
                // either way.
                try {reader.close();} catch (IOException e) {}
                if (log != null){ log.close();}
            }
        }
    }
}
