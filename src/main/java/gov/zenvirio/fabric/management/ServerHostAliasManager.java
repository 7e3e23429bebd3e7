/*
 * Stores host aliases on the server as configuration properties keyed by each address's host name,
 * loading them at construction from cfg/fabric.aliases when that file exists. Each store and
 * removal rewrites the file, except in test mode, embedded mode or the default execution context.
 * Reads, changes and saves all run under the object's own lock, so a change and its save never
 * interleave with another change.
 */
package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.config.ConfigurationContainer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Host alias manager implementation for a {@link gov.zenvirio.fabric.management.server.ServerDaemon}
 */
public class ServerHostAliasManager extends ConfigurationContainer implements HostAliasManager
{
    private static final File DEFAULT = new File("cfg", "fabric.aliases");
    private static final Logger logger = Loggers.getLogger(ServerHostAliasManager.class);
    private static final long serialVersionUID = 1L;

    private ExecutionContext context;

    public ServerHostAliasManager(ExecutionContext executionContext)
    {
        this.context = executionContext;
        // A missing file simply starts with no aliases. A read error is logged and construction
        // carries on with whatever was loaded.
        if (DEFAULT.exists())
        {
            try
            {
                super.readConfigurationFile( DEFAULT );
            }
            catch (IOException e)
            {
                logger.error( "error reading from aliases file: " + DEFAULT, e );
            }
        }
    }
    
    private void persist()
    {
        // In test mode, embedded mode or the default context, changes stay in memory only.
        if (!context.isTestMode() && !context.isEmbeddedMode() && context != ExecutionContext.DEFAULT)
        {
            try
            {
                super.writeConfigurationFile( DEFAULT );
            }
            catch (IOException e)
            {
                // A write failure is only logged; the in-memory change is kept and callers are not
                // told.
                logger.error( "unexpected IOException occurred", e );
            }
        }
    }
    
    @Override
    public String storeAlias(InetAddress ip, String alias)
    {
        String previous = null;
        
        synchronized (this)
        {
            // Keys are host names, so two addresses resolving to the same name share one alias. An
            // address whose reverse lookup fails is keyed by its textual IP instead.
            previous = super.getPropertyString( ip.getHostName(), null );
            super.setPropertyString(ip.getHostName(), alias);
            persist();
        }

        return previous;
    }

    @Override
    public String retrieveAlias( InetAddress ip )
    {
        synchronized (this)
        {
            // An address with no alias defaults to its host name rather than null.
            return super.getPropertyString(ip.getHostName(), ip.getHostName());
        }
    }

    @Override
    public String removeAlias( InetAddress ip )
    {
        String hostName = ip.getHostName();
        String previous = null;
        
        synchronized (this)
        {
            // Captures the alias being removed, or null when the host had none, so it can be
            // returned.
            previous = super.getPropertyString( hostName, null );
            super.removeProperty( hostName );
            persist();
        }
        
        return previous;
    }
}
