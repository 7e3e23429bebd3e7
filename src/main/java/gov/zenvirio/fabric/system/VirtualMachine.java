package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.config.PropertySource;
import gov.zenvirio.fabric.system.platform.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

/**
 * JVM information gathering class
 */
public class VirtualMachine {

    private static final Logger    logger      = Loggers.getLogger(VirtualMachine.class);
    /**
     * Each cache starts null, meaning not yet computed. It is filled once under the class lock and
     * then returned on every later call.
     */
    private static Boolean         is32Bit     = null;
    private static Boolean         isServerJVMAvailable      = null;
    private static Double          javaVersion = null;


    /**
     * Gets whether the current JVM is 32-bit. Methods such as {@link #isServerJVMAvailable()}
     * will run much faster if the current JVM is not 32-bit.
     * @return whether current JVM is 32-bit
     */
    public static boolean is32Bit() {
        // The fast path returns the cached answer without taking the lock.
        if(is32Bit != null)
            return is32Bit;
        synchronized(VirtualMachine.class) {
            // Checked again inside the lock so that threads racing past the first check compute
            // and log only once.
            if(is32Bit == null) {
                long totalMemory = Memory.getPhysicalMemoryTotal();
                String architecture = getArchitecture();
                // Counts as 32-bit only when physical memory is at most 2^31 bytes (2 GiB) and the
                // architecture is none of amd64, x86_64, sparc or ia64. For example, 4 GiB of
                // memory gives false whatever the architecture.
                is32Bit = (totalMemory <= (1L<<31)) && ! (architecture.equalsIgnoreCase("amd64") || architecture.equalsIgnoreCase("x86_64") || architecture.equalsIgnoreCase("sparc") || architecture.equalsIgnoreCase("ia64"));
                logger.info("local JVM is {}-bit", is32Bit ? "32" : "64");
            }
        }
        return is32Bit;
    }


    /**
     * Gets whether the current JVM supports the '-server' flag
     * @return whether current JVM supports the '-server' flag
     */
    public static boolean isServerJVMAvailable() {
        if(isServerJVMAvailable != null)
            return isServerJVMAvailable;
        synchronized(VirtualMachine.class) {
            if(isServerJVMAvailable == null) {
                // is32Bit() takes the same class lock, but Java monitors are reentrant, so this
                // nested call does not block.
                if(!is32Bit()) {
                    // if we're using a 64 bit JVM, server mode has to be available
                    isServerJVMAvailable = true;
                } else {
                    // if we're using a 32 bit JVM, invoke 'java -server' and attempt to find out
                    try {
                        // try to invoke the java launcher with the '-server' flag,
                        // and parse the output to see if the JVM supports this flag
                        ProcessBuilder pb = new ProcessBuilder();
                        // Run with no main class, the launcher prints its usage text, which is
                        // then scanned for a mention of the flag.
                        pb.command(getJavaExecutable(), "-server");
                        // Merges stderr into stdout, since the usage text may appear on either
                        // stream.
                        pb.redirectErrorStream(true);
                        Process p = pb.start();
                        BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        String l = null;
                        // Scans at most 100 lines of output. The loop also ends when the output
                        // ends.
                        int lines = 100;
                        while( (l = b.readLine()) != null && lines > 0) {
                            if(l.contains("-server") || l.contains("to select the \"server\" VM")) {
                                isServerJVMAvailable = true;
                                break;
                            }
                            lines--;
                        }
                        b.close();
                        // The child process is destroyed once scanning stops, whether or not the
                        // flag was found.
                        p.destroy();
                    } catch(IOException e){
                        // if something goes wrong, we should assume there is no '-server' flag to use
                        isServerJVMAvailable = false;
                    }
                }
                // The field can still be null here if the output ended without a match, so it is
                // tested without unboxing.
                logger.info("local JVM {} the '-server' flag", Boolean.TRUE.equals(isServerJVMAvailable) ? "supports" : "does not support");
            }
            // No match and no IOException leaves the field null. That case is stored as false so
            // later calls take the fast path.
            if (isServerJVMAvailable == null)
                isServerJVMAvailable = false;
        }
        return isServerJVMAvailable;
    }

    /**
     * Gets the current JVM's architecture.
     * Same value returned from System.getProperty("os.arch")
     * @return the current JVM's architecture
     */
    public static String getArchitecture() {
        return ManagementFactory.getOperatingSystemMXBean().getArch();
    }


    /**
     * Returns the version of the current JVM (for example,
     * {@code Double.valueOf(1.6d)}
     * @return the version of the current JVM
     */
    public static double getJavaVersion() {
        if(javaVersion != null)
            return javaVersion;
        synchronized(VirtualMachine.class) {
            if(javaVersion == null) {
                // NaN marks a missing or unparsable "java.specification.version". The text parses
                // as a double, so "1.8" gives 1.8 and "11" gives 11.0.
                javaVersion = PropertySource.getDefault().getDouble("java.specification.version", Double.NaN);
                if(Double.isNaN(javaVersion))
                    logger.error("Could not detect local JVM version!!! You will not be able to run Fabric in distributed mode.");
                else
                    logger.info("local JVM version is {}", javaVersion);
            }
        }
        // A NaN result is cached too, so the lookup and the error log happen only once.
        return javaVersion;
    }

    /**
     * Returns the file path of the default Java executable which is currently being used
     * @return the default Java executable
     */
    public static String getJavaExecutable() {

        // the default value of the java executable is just the string 'java'
        String defJavaExecutable = "java";

        // the executables live in the 'bin' folder below the
        // Java installation path given by 'java.home'
        String binFolder = System.getProperty("java.home");
        // Falls back to the bare name "java", which leaves the launched process to find it on the
        // PATH.
        if(binFolder == null)
            return defJavaExecutable;
        binFolder = binFolder + FileSystem.getFileSeparator() + "bin";
        File bin = new File(binFolder);
        if(!bin.isDirectory())
            return defJavaExecutable;

        // now, within this folder, the Java executable is named
        // 'java', or 'java.exe' on Windows. We'll look for the Java
        // executable and attempt to return it. If we can't find it,
        // simply return the default value of 'java'.
        File executable = null;
        // Names are compared in lower case, so "JAVA.EXE" also matches. The returned path is
        // rebuilt from the lowercased name.
        for(File exec : bin.listFiles()) {
            if(exec == null || !exec.isFile())
                continue;
            String name = exec.getName().toLowerCase();
            if(defJavaExecutable.equals(name) || (defJavaExecutable+".exe").equals(name)) {
                executable = new File(bin, name);
                if(executable.isFile())
                    break;
            }
        }
        if(executable == null)
            return defJavaExecutable;
        String path = executable.getAbsolutePath();
        return path;
    }


    /**
     * Returns the JVM Process ID
     * @return the Process id
     */
    public static int getPID() {
        return Platform.getInstance().getPID();
    }


    /**
     * Static utility class. The constructor throws so that even reflective instantiation fails.
     */
    private VirtualMachine() {
        throw new java.lang.UnsupportedOperationException();
    }
}
