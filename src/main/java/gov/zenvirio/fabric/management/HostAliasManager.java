package gov.zenvirio.fabric.management;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Provides an interface for setting and retrieving node aliases (user-defined node names)
 */
public interface HostAliasManager extends java.rmi.Remote
{
    /**
     * Adds an alias for the given {@link InetAddress}, returning a previous alias if one
     * existed already.
     *
     * @param ip The Internet address for the host.
     * @param alias The alias (user-defined name) for the host.
     * @return The previous alias set for this host.
     * @throws IOException If the alias could not be locally persisted.
     */
    public String storeAlias( InetAddress ip, String alias ) throws IOException;

    /**
     * Retrieves the alias for the specified host.
     *
     * @param ip The Internet address for the host.
     * @return The alias (user-defined name) for the host.
     * @throws IOException If the alias could not be locally retrieved.
     */
    public String retrieveAlias( InetAddress ip) throws IOException;
    
    /**
     * Removes the alias for the specified host.
     * 
     * @param ip The address of the host.
     * @return The name that was removed.  Null if there was no alias to remove.
     * @throws IOException If the remote failed to remove an alias.  
     */
    public String removeAlias( InetAddress ip ) throws IOException;
}
