package gov.zenvirio.fabric.management.server.resource;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.host.Host;
import gov.zenvirio.fabric.management.server.LocalServer;
import gov.zenvirio.fabric.system.FileSystem;
import gov.zenvirio.fabric.system.ServerLibrary;
import gov.zenvirio.fabric.system.config.ConfigurationContainer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

/** 
 * PersistentResourcePolicyManager extends VolatileResourcePolicyManager to provide
 * resource policy persistence between server runs */
public class PersistentResourcePolicyManager extends VolatileResourcePolicyManager {
	
	/**handles logging */
	private final static Logger logger = Loggers.getLogger(PersistentResourcePolicyManager.class);
	
	/**policy folder name */
	public static String POLICY_FOLDER_NAME = "policies";
	/**policy file extension */
	public static String POLICY_FILE_EXTENSION = ".policy";
	
	/**policy folder */
	private File folder;
	
	/**if true, policies will be stored on disk */
	private boolean persistenceEnabled;

	/**
	 * creates a new PersistentResourcePolicyManager built on the specified server
	 * 
	 * @param ls local server reference
	 */
	public PersistentResourcePolicyManager(LocalServer ls) {
		super(ls);
		ServerLibrary sl = ls.getServerLibrary();
		
		// The policy folder sits under the path FileSystem.resolvePath(".") returns. It is only
		// created outside embedded and test mode.
		folder = new File(FileSystem.resolvePath("."), POLICY_FOLDER_NAME);
		/**create the policy folder unless we are in embedded or test mode */
		if (!folder.isDirectory() && !ls.getExecutionContext().isEmbeddedMode() && !ls.getExecutionContext().isTestMode()) folder.mkdir();
		// Persistence needs all four conditions, so a failed mkdir leaves it off. When it is off,
		// policies live only in memory.
		persistenceEnabled = !ls.getExecutionContext().isEmbeddedMode() && !ls.getExecutionContext().isTestMode() && !sl.dependsOnEclipseProjects() && folder.isDirectory();
		
		// enumerate the policy folder, looking for policies (in which case we add them to our binding table)
		if(persistenceEnabled) {	
			for (File p : folder.listFiles()) {
				if (p!=null) {
					String name = p.getName();
					if (name.endsWith(POLICY_FILE_EXTENSION)) {
						// The file name minus the extension is the host name, e.g. "node1.policy"
						// gives "node1".
						name = name.replace(POLICY_FILE_EXTENSION, "");
						
						try {
							/**attempt to resolve host name */
							InetAddress addr = InetAddress.getByName(name);
							addr.getHostName();
							ConfigurationContainer c = new ConfigurationContainer(p);
							ResourcePolicy rp = ResourcePolicy.fromConfigurationContainer(c);
							// The entry goes straight into the in-memory table, so the Host-based
							// override below, which writes files, is not involved during loading.
							super.storeResourcePolicy(addr, rp);						
						} catch (Exception e) {
							// An unresolvable name or an unreadable file skips only that file,
							// logged at debug level.
							logger.debug("could not resolve policy hostname: {}", name, e);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void storeResourcePolicy(Host h, ResourcePolicy p) {
		// write the new policy to disk at [folder/lowercase_host_name.policy]
		if (persistenceEnabled) {
			try {
				
				InetAddress addr = h.getHostID().getAddress().getAddress();
				// The lowercased reverse-lookup name is the file name, so the constructor can
				// resolve it back on the next run.
				String name = addr.getHostName().toLowerCase();

				File f = new File(folder, name + POLICY_FILE_EXTENSION);
				// Any old file is deleted and recreated. If create or delete returns false,
				// nothing is written and nothing is logged.
				if ((!f.exists() && f.createNewFile()) || (f.exists() && f.delete() && f.createNewFile())) {
					ConfigurationContainer c = new ConfigurationContainer(f);
					p.toConfigurationContainer(c);
					c.writeConfigurationFile();
				} 
			} catch (IOException e) {
				logger.error("problem occurred during policy save", e);
			}
		} 

		// The in-memory store always happens, even when persistence is off or the write failed.
		super.storeResourcePolicy(h, p);
	}
}
