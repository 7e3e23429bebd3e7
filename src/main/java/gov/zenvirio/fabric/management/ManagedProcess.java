package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.system.Memory;
import gov.zenvirio.fabric.system.SystemProperties;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * {@link ManagedProcess} represents a built-in Fabric process.  It contains such information used
 * to identify and debug the process.
 */
public abstract class ManagedProcess
{
    private InetSocketAddress processAddress;
    private Process proc;
    private long heapSpaceBytes;
    /**
     * Volatile so that a flag set by destroy on one thread is seen by another thread after waitFor
     * returns.
     */
    private volatile boolean killedByFabric;

    public ManagedProcess( int port, long memorySize, InetAddress hostname, Process proc )
    {
        this.processAddress = new InetSocketAddress( hostname, port );
        this.proc = proc;
        this.killedByFabric = false;
        this.heapSpaceBytes = memorySize;
    }

    /**
     * Returns the input stream of the process
     *
     * @return input stream
     */
    protected InputStream getInputStream()
    {
        // The constructor accepts a null process; destroy and waitFor check for it, this method
        // does not.
        return this.proc.getInputStream();
    }

    /**
     * Gets the network address of this managed process.
     *
     * @return the address of this process.
     */
    public InetSocketAddress getAddress()
    {
        return this.processAddress;
    }

    /**
     * returns the maximum heap space in bytes
     *
     * @return maximum heap space in bytes
     */
    public long getMaximumHeapSpace()
    {
        return this.heapSpaceBytes;
    }

    public int getPort() {return this.processAddress.getPort();}

    /**
     * destroys this {@link ManagedProcess}
     *
     * @param byFabric
     */
    public void destroy(boolean byFabric)
    {
        // The flag is set before the process is destroyed, so anyone woken by its exit already
        // sees who killed it.
        this.killedByFabric = byFabric;
        if (proc != null) proc.destroy();
    }

    /**
     * waits for this {@link ManagedProcess} (see {@link Process#waitFor()})
     *
     * @throws InterruptedException
     */
    public void waitFor() throws InterruptedException
    {
        if (proc != null) proc.waitFor();
    }

    /**
     * returns true if this {@link ManagedProcess} was killed by fabric
     *
     * @return true if this {@link ManagedProcess} was killed by fabric
     */
    public boolean killedByFabric()
    {
        return killedByFabric;
    }
    
    public static void restartCurrentProcess(long startupDelay)
    {
        Class<?> main = SystemProperties.getMainClass();
        
        if (main == null)
        {
            // The exception is only printed, never thrown, and the process then exits with status
            // 0.
            new UnsupportedOperationException(
                    SystemProperties.class.getCanonicalName() + ".setMainClass(Class<?> c) must be called prior " +
                            "to calling "+ManagedProcess.class.getCanonicalName()+".restartCurrentProcess().  " +
                            "Current process cannot be restarted, exiting ...").printStackTrace();
            System.exit(0);
        }
        
        StringBuilder command = new StringBuilder("java ");
        // Divides a byte count by 1024², e.g. 536,870,912 bytes gives -Xmx512m.
        command.append("-Xmx"+Math.round(Memory.getHeapSpaceMaximum()/Math.pow(1024, 2))+"m ");
        
        for (String s : System.getProperties().stringPropertyNames())
        {
            // Only properties whose name contains "fabric." or "log4j." anywhere are carried into
            // the command.
            if (s.contains("fabric.") || s.contains("log4j."))
            {
                String v = System.getProperty(s);
                if (v != null)
                {
                    command.append("-D"+s+"="+v+" ");
                }
            }
        }
        
        if (startupDelay > 0)
        {
            // The delay is passed on only when positive.
            command.append("-DstartupDelay="+startupDelay+" ");
        }
        
        String cp = System.getProperty("java.class.path");
        if (cp != null)
        {
            command.append("-cp "+cp+" ");
        }
        command.append(main.getCanonicalName());
    }
}
