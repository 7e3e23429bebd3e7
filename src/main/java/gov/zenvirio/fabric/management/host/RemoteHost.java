/*
 * Stands for a host reached through another Host reference, paired with the PublishedServer that
 * tracks hosts. The constructor copies the processor count, benchmark score, host ID, operating
 * system name and Java version once, so those getters answer locally. Every other operation is
 * forwarded to the wrapped reference and may throw IOException. A lifeline thread started by the
 * constructor blocks in serverLifeline and, whether that call returns or fails, removes this host
 * from the server. Equality and hash codes depend only on the host ID.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.application.node.NodeMetadata;
import gov.zenvirio.fabric.application.settings.NodeSettings;
import gov.zenvirio.fabric.logging.SearchResult;
import gov.zenvirio.fabric.management.server.PublishedServer;
import gov.zenvirio.fabric.state.HostState;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.FabricProcessType;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * The remote host implementation of host.
 */
public class RemoteHost implements Host
{
	private PublishedServer server;
	private Host host;
	private HostID hostID;
	
	private String osName;
	private Double performanceBenchmarkScore;
	private int availableProcessors;
	private double javaVersion;
	
	/**
	 * Each fetch is a call on the wrapped host; if any throws IOException the constructor fails
	 * before the lifeline thread starts, so no removal is ever scheduled. When the wrapped host is
	 * a LocalHost, fetching the score can run its benchmark the first time.
	 */
	public RemoteHost(Host remoteHost, PublishedServer serv) throws IOException
	{
		availableProcessors = remoteHost.getAvailableProcessors();
		performanceBenchmarkScore = remoteHost.getPerformanceBenchmarkScore();
		hostID = remoteHost.getHostID();
		osName = remoteHost.getOperatingSystem();
		host = remoteHost;
		server = serv;
		javaVersion = host.getJavaVersion();
		// The thread calls this object's serverLifeline, which forwards to the wrapped host and
		// blocks until that call ends.
		new Thread("Server-to-Host Lifeline Thread")
		{
			@Override
			public void run()
			{	
				try
				{
					serverLifeline();
				}
				catch(IOException ex)
				{
					// the lifeline broke, so the host is gone
				}
				// Runs after a normal return as well as after an IOException, so any end of the
				// lifeline drops the host.
				server.removeHost(RemoteHost.this);
			}
		}.start();
	}	
	
	@Override
	public boolean deleteFile(String relativePath) throws IOException
	{
		return host.deleteFile(relativePath);
	}
	
	@Override
	public boolean dependsOnEclipseProjects() throws IOException
	{
		return host.dependsOnEclipseProjects();
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Only another RemoteHost can be equal, and only with the same host ID.
		if(!(o instanceof RemoteHost)) {
			return false;
		} else {
			return this.hostID.equals(((RemoteHost) o).getHostID());
		}	
	}
	
	@Override
	public int getAvailableProcessors()
	{
		return availableProcessors;
	}
	
	@Override
	public ExecutionContext getExecutionContext()
	{
		// Fixed to HOST without asking the wrapped host.
		return ExecutionContext.HOST;
	}
	
	@Override
	public byte [] getFileMD5Sum(String relativePath) throws IOException
	{
		return host.getFileMD5Sum(relativePath);
	}
	
	@Override
	public long getFileModificationTime(String relativePath) throws IOException
	{
		return host.getFileModificationTime(relativePath);
	}
	
	@Override
	public HostID getHostID()
	{
		return hostID;
	}
	
	@Override
	public HostState getHostState() throws IOException
	{
		return host.getHostState();
	}
	
	@Override
	public double getJavaVersion() 
	{
		return javaVersion;
	}
	
	@Override
	public String getLibFolderPath() throws IOException
	{
		return host.getLibFolderPath();
	}
	
	@Override
	public String getOperatingSystem()
	{
		return osName;
	}
	
	@Override
	public double getPerformanceBenchmarkScore()
	{
		// Unboxes the score cached at construction.
		return performanceBenchmarkScore;
	}
	
	@Override
	public List<String> getRelativeFilePaths(String... subFolders) throws IOException
	{
		return host.getRelativeFilePaths(subFolders);
	}
	
	@Override
	public Properties getSystemProperties(FabricComponentID id) throws IOException
	{
		return host.getSystemProperties(id);
	}
	
	@Override
	public int hashCode()
	{
		return this.hostID.hashCode();
	}
	
	@Override
	public char[] readLog(FabricComponentID id, String file, int charsToRead) throws IOException
	{
		return host.readLog(id, file, charsToRead);
	}
	
	@Override
	public void removeEmptyFolders() throws IOException
	{
		host.removeEmptyFolders();
	}
	
	@Override
	public void runSystemUpdate() throws IOException
	{
		host.runSystemUpdate();
	}
	
	@Override
	public List<SearchResult> searchLogs(String searchPhrase, String appName, FabricProcessType... types) throws IOException
	{
		return host.searchLogs(searchPhrase, appName, types);
	}
	
	@Override
	public void serverLifeline() throws IOException
	{	
		host.serverLifeline();
	}
	
	@Override
	public void shutdown(boolean restart) throws IOException
	{
		host.shutdown(restart);
	}
	
	@Override
	public List<NodeMetadata> startNodes(Collection<NodeSettings> settings) throws IOException
	{
		return host.startNodes(settings);
	}
	
	@Override
	public void stopNodes(Collection<NodeMetadata> addresses, boolean waitForTasks) throws IOException
	{
		host.stopNodes(addresses, waitForTasks);
	}
	
	@Override
	public String toString()
	{
		
		StringBuilder sb = new StringBuilder(this.getClass().getCanonicalName());
		sb.append(this.getClass().getCanonicalName()+"[");
		sb.append("address="+this.hostID+",");
		sb.append("cores="+this.getAvailableProcessors()+",");
		sb.append("performance="+this.getPerformanceBenchmarkScore()+"]");
		return sb.toString();
		
	}
	
	@Override
	public boolean writeFileData(String relativePath, byte[] data, boolean close) throws IOException
	{
		return host.writeFileData(relativePath, data, close);
	}
}
