package gov.zenvirio.fabric.system;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Represents a utility mechanism for restarting a Java Virtual Machine, both for Fabric Hosts
 * and for Fabric Servers. A separate Restart process waits for a delay and then launches
 * the new JVM with the requested JVM type, memory setting and class path.
 */
public class Restart
{

	/**
	 * JVM Restart delay used on Fabric Hosts ({@value} ms).
	 */
	public static final long HOST_RESTART_DELAY = 7500;
	
	/**
	 * JVM Restart delay used on Fabric Servers ({@value} ms).
	 */
	public static final long SERVER_RESTART_DELAY = 2500;
	
	/**
	 * Default JVM descriptor used when starting a "client" or non-server JVM.
	 */
	public static final String JVM_TYPE_CLIENT = "-client";
	
	/**
	 * Default JVM descriptor used when starting a "server" or server JVM.
	 */
	public static final String JVM_TYPE_SERVER = "-server";
	
	/**
	 * Waits for the requested delay, then launches the described java process and exits
	 * once that process ends or could not be started.
	 * @param args An array describing the arguments to execute the java process. The first value
	 * in the array should be the <tt>java.exe</tt> command, with spaces encoded as <tt>%20</tt>.
	 * The second value should be a valid JVM descriptor such as
	 * <tt>-server</tt> or <tt>-client</tt>. The third value should be the requested memory string of the JVM
	 * slated to be set as the value of max heap space. The fourth value should be the class path. The fifth
	 * value should be the <em>fully-qualified name</em> of the main process class. The sixth value should be
	 * the number of delay milliseconds.
	 */
	public static void main(String[] args)
	{
		// At least six arguments are required, or the array access throws. The first argument
		// reverses the %20 encoding applied in perform.
		final String javaExec = convertSpacesFromURL(args[0]);
		final String jvmType = args[1];
		final String memory = args[2];
		String classpath = args[3];
		String mainClass = args[4];
		String delay = args[5];

		try
		{
			// An unparsable delay falls back to 10000 ms. An interrupt ends the wait early and the
			// launch still goes ahead.
			long d = 10000;
			try
			{
				d = Long.parseLong(delay);
			}
			catch (NumberFormatException e)
			{
			}
			Thread.sleep(d);
		}
		catch (InterruptedException e)
		{
		}

		LinkedList<String> command = new LinkedList<String>();
		command.addLast(javaExec);
		command.addLast(jvmType);
		command.addLast(memory);
		command.addLast("-cp");
		command.addLast(classpath);
		
		// fabric.* properties of this process are passed on as -D options placed before the main
		// class, so the new JVM reads them as system properties rather than program arguments.
		Properties properties = System.getProperties();
		for( Object property : properties.keySet() )
		{
			String key = property.toString();
			if( key.startsWith("fabric.") )
			{
				command.addLast("-D" + key + "=" + properties.getProperty(key));
			}
		}
		
		command.addLast(mainClass);

		ProcessBuilder p = new ProcessBuilder(command);
		
		// With stderr merged into stdout, one thread drains all of the child's output.
		p.redirectErrorStream(true);
		
		try
		{
			Process process = p.start();
			
			// Output is drained so the child is not stalled by a full pipe. This process exits
			// with code 0 when either the output ends or the child ends, whichever comes first.
			new Thread("Restart InputStream Thread")
			{
				@Override
				public void run()
				{
					InputStream is = process.getInputStream();
					BufferedReader b = new BufferedReader(new InputStreamReader(is));
					try
					{
						while (b.readLine() != null)
						{
						}
					}
					catch (IOException e1)
					{
					}
					System.exit(0);
				}
			}.start();
			
			new Thread("Restart Process Wait Thread")
			{
				@Override
				public void run()
				{
					try
					{
						process.waitFor();
					}
					catch (InterruptedException e1)
					{
					}
					System.exit(0);
				}
			}.start();
		}
		catch (IOException e)
		{
			// A failed launch also exits with code 0.
			System.exit(0);
		}
	}

	/**
	 * Starts a Restart helper process for the given main class and exits the current process.
	 * @param javaPath	the java.exe to perform the restart with
	 * @param jvmType	the JVM type (server or client)
	 * @param maxHeap	the maximum heap size to assign
	 * @param mainClass			the main class (containing an entry method)
	 * @param delay				how long to wait in ms
	 */
	public static void perform(String javaPath, String jvmType, String maxHeap, Class<?> mainClass, long delay)
	{
		Logger restartLogger = Loggers.getLogger(Restart.class);
		restartLogger.debug("perform(" + javaPath + "," + jvmType + "," + maxHeap + "," + mainClass + "," + delay + ") called with classpath " + System.getProperty("java.class.path"));
		// Use a delay of at least one millisecond
		delay = Math.max(delay, 1);
		
		LinkedList<String> command = new LinkedList<String>();
		command.addLast("java");
		command.addLast("-cp");
		// The classpath is relative to the working directory, so perform expects
		// lib/system/fabric-common.jar below it.
		command.addLast("lib" + FileSystem.getFileSeparator() + "system" + FileSystem.getFileSeparator() + "fabric-common.jar"); // Classpath to restart class
		Properties properties = System.getProperties();
		for( Object property : properties.keySet() )
		{
			String key = property.toString();
			if( key.startsWith("fabric.") )
			{
				command.addLast("-D" + key + "=" + properties.getProperty(key));
			}
		}
		command.addLast(Restart.class.getCanonicalName()); // Java syntax; restart class
		/*
		 * This is where the main(String[] args) args start...
		 */
		command.addLast(convertSpacesToURL(javaPath));
		command.addLast(jvmType);
		command.addLast(maxHeap);
		command.addLast(System.getProperty("java.class.path"));
		command.addLast(mainClass.getCanonicalName());
		command.addLast(delay + "");
		
		ProcessBuilder p = new ProcessBuilder(command);
		
		p.redirectErrorStream();
		try
		{
			// Start the Restart helper process...
			p.start();
		}
		catch (Exception e)
		{
			restartLogger.error("could not restart current process", e);
		}
		// Kill the old process...
		System.exit(0);
	}
	
	/**
	 * Converts any {@link java.lang.String} containing an occurrence of " "
	 * to an occurrence of "%20".
	 * 
	 * @param string the operation {@link java.lang.String}
	 * @return a {@link java.lang.String} containing all occurrences of " "
	 *         replaced with "%20"
	 */
	private static String convertSpacesToURL(String string)
	{
		return string.replace(" ", "%20");
	}
	

	/**
	 * Converts any {@link java.lang.String} containing an occurrence of %20 to
	 * an occurrence of " ".
	 * 
	 * @param string the operation {@link java.lang.String}
	 * @return a {@link java.lang.String} containing all occurrences of "%20"
	 *         replaced with " "
	 */
	private static String convertSpacesFromURL(String string)
	{
		return string.replace("%20", " ");
	}
	
	private Restart(){}

}
