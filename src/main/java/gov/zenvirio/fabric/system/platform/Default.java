/*
 * Supplies OS-independent fallbacks for the process id and for total and free physical memory,
 * using the java.lang.management beans plus reflection. The memory lookups resolve the
 * com.sun.management bean interface once by name, then call its size getters on the platform OS
 * bean; any failure there logs an error and exits the JVM. The pid lookup first reads a private
 * field of the runtime bean reflectively on some vendors' JVMs, then falls back to parsing the
 * runtime name. Unix, Mac and Windows extend it and reach these methods through super, and
 * Platform.getInstance builds it directly when native libraries fail.
 */
package gov.zenvirio.fabric.system.platform;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * This class provides OS-agnostic implementations of platform functionality such
 * as getting the PID.  It uses the java.lang.management package.  In the Oracle
 * JDK, some of the functions available in the com.sun.management package are
 * also used.
 */
public class Default extends Platform {
    private static final Logger logger = Loggers.getLogger(Default.class);
    /**
     * The interface is resolved by name at runtime, so this class loads even on JVMs that lack it;
     * only a memory query then fails.
     */
    private static final String osMXBeanClassName = "com.sun.management.OperatingSystemMXBean";
    private static final String totalMemoryMethodName = "getTotalPhysicalMemorySize";
    private static final String freeMemoryMethodName = "getFreePhysicalMemorySize";
    /**
     * Null until the first memory query; it is written only while holding the Default class lock.
     */
    private static Class<?> osMXBeanClass = null;
    private static OperatingSystemMXBean osMXBeanInstance =
            ManagementFactory.getOperatingSystemMXBean();

    Default() {
        super();
    }

    /**
     * Lets Platform.getInstance seed values that it already obtained; a non-null value here means
     * Platform never calls the matching Impl method.
     */
    Default(Integer pid, Long totalMem) {
        super(pid, totalMem);
    }

    /**
     * Resolves the Class at most once and caches it; on ClassNotFoundException it logs and exits
     * with status 1 rather than returning null.
     */
    private static Class<?> getOSMXBeanClass() {
        if (osMXBeanClass != null) {
            return osMXBeanClass;
        } else synchronized(Default.class) {
            // check again in case another thread initialized it while
            // this thread was waiting on the lock
            if (osMXBeanClass == null) {
                try {
                    osMXBeanClass = Class.forName(osMXBeanClassName);
                } catch (ClassNotFoundException e) {
                    logger.error("failed to obtain instance of " + osMXBeanClassName +
                            " for memory management, Fabric must exit");
                    System.exit(1);
                }
            }
        }
        return osMXBeanClass;
    }

    @Override
    int getPIDImpl() {
    	logger.warn("the DefaultPlatform is being used to acquire pid information, which may be less accurate than using a platform-specific solution");
    	int pid = -1;
    	// On Oracle/Sun JVMs, read the pid reflectively from the runtime
    	// bean's internal management object; otherwise parse the JMX name.
    	
        if (pid == -1) {
        	// A missing property becomes an empty string, which matches neither vendor name, so
        	// control goes straight to name parsing.
        	String vendor = System.getProperty("java.vm.vendor","").toLowerCase();
	        if (vendor.contains("oracle") || vendor.contains("sun")) {
	            try {
	                RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
	                // Any reflection failure, such as a missing field, denied access or a null
	                // result, is swallowed by the empty catch, so pid stays -1 for the next step.
	                Field jvm = rt.getClass().getDeclaredField("jvm");
	                jvm.setAccessible(true);
	                Object mgmt = jvm.get(rt);
	                Method pidMethod = mgmt.getClass().getDeclaredMethod("getProcessId");
	                pidMethod.setAccessible(true);
	                Object pidObj = pidMethod.invoke(mgmt);
	                if (pidObj instanceof Number) {
	                	return ((Number)pidObj).intValue();
	                } else {
	                	return Integer.parseInt(pidObj.toString());
	                }
	            } catch (Exception e) {}
	        }
        }
        
        if (pid == -1) {
        	try {
        		// The runtime name usually has the form "pid@host", so "4321@node1" splits to
        		// "4321" and yields 4321; a non-numeric prefix gives -1 instead.
        		String name = ManagementFactory.getRuntimeMXBean().getName();
            	String[] components = name.split("@");  
            	pid = Integer.parseInt(components[0]);
        	} catch (NumberFormatException e) {
        		pid = -1;
        	}
        }

        return pid;
    }

    @Override
    long getPhysicalMemoryTotalImpl() {
        logger.warn("the DefaultPlatform is being used to acquire physical " +
                "memory states, which may be less accurate than using a " +
                "platform-specific solution.");
        try {
            // A missing method, an invocation error or a bean that does not implement the
            // interface all land in the catch, which exits with status 1.
            Class<?> beanClass = getOSMXBeanClass();
            Method m = beanClass.getMethod(totalMemoryMethodName);
            Object val = m.invoke(osMXBeanInstance);
            if (val instanceof Number) {
                return ((Number)val).longValue();
            } else {
                return Long.parseLong(val.toString());
            }
        } catch (Exception e) {
            logger.error("failed to obtain total physical memory status, " +
                    "Fabric cannot continue", e);
            System.exit(1);
        }
        return -1; // unreachable
    }

    @Override
    long getPhysicalMemoryFreeImpl() {
        // Unlike the total lookup, this logs no warning, and it runs on every free-memory query
        // because Platform does not cache this value.
        try {
            Class<?> beanClass = getOSMXBeanClass();
            Method m = beanClass.getMethod(freeMemoryMethodName);
            Object val = m.invoke(osMXBeanInstance);
            if (val instanceof Number) {
                return ((Number)val).longValue();
            } else {
                return Long.parseLong(val.toString());
            }
        } catch (Exception e) {
            logger.error("failed to obtain free physical memory status, " +
                    "Fabric cannot continue", e);
            System.exit(1);
        }
        return -1; // unreachable
    }
}
