/*
 * Manages host aliases on the client side by delegating to the server obtained from the local
 * client, caching each alias with the time it was last fetched or stored. Lookups within one
 * minute of that time come from the cache; older ones ask the server and refresh the cache.
 * Whenever a store, refresh or removal shows that an alias changed, each registered listener gets
 * the old and new values. If the client has no server, every operation returns null and touches
 * neither the cache nor the listeners.
 */
package gov.zenvirio.fabric.management;

import gov.zenvirio.fabric.application.client.LocalClient;
import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.management.server.ClientServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link HostAliasManager} implementation for the {@link gov.zenvirio.fabric.application.client.LocalClient}
 */
public class ClientHostAliasManager implements HostAliasManager
{
    private static final Logger logger = Loggers.getLogger(ClientHostAliasManager.class);

    /**
     * Cache lifetime in milliseconds: 1000*60 is one minute.
     */
    private static final long UPDATE_INTERVAL = 1000*60;
    private LocalClient parent;
    /**
     * Cached alias per address. A ConcurrentHashMap cannot hold null values, so a missing alias is
     * recorded by removing the entry.
     */
    private Map<InetAddress, String> ipToAliasMap = new ConcurrentHashMap<InetAddress, String>();
    /**
     * Time in milliseconds each address was last stored or fetched; an address with no entry
     * always goes to the server.
     */
    private Map<InetAddress, Long> lastUpdate = new ConcurrentHashMap<InetAddress, Long>();
    private LinkedList<AliasChangeListener> listeners = new LinkedList<AliasChangeListener>();

    public ClientHostAliasManager(LocalClient localClient)
    {
        this.parent = localClient;
    }

    /**
     * Null-aware equality: two nulls match, while one null against a value does not.
     */
    private boolean areAliasesEquivalent(String alias1, String alias2)
    {
        if (alias1 == null && alias2 == null) return true;
        else if (alias1 == null || alias2 == null) return false;
        else return alias1.equals(alias2);
    }

    private void fireAliasChangeEvent( InetAddress ip, String oldAlias, String newAlias )
    {
        // Listeners are copied under the lock and called outside it, so a listener can add or
        // remove listeners without deadlock, and slow listeners don't block registration.
        final LinkedList<AliasChangeListener> copy;
        synchronized (listeners)
        {
            copy = new LinkedList<AliasChangeListener>(listeners);
        }

        for (AliasChangeListener acl : copy)
        {
            acl.aliasChanged(ip, oldAlias, newAlias);
        }
    }

    /**
     * Adds an {@link AliasChangeListener} to this manager which will receive events whenever an alias
     * for a node is added, removed, or modified.
     *
     * @param acl  The listener to add.
     */
    public void addAliasChangeListener(AliasChangeListener acl)
    {
        synchronized (listeners)
        {
            listeners.addLast(acl);
        }
    }

    /**
     * Removes an {@link AliasChangeListener} added by {@link #addAliasChangeListener(AliasChangeListener)}
     *
     * @param acl The listener to remove.
     */
    public void removeAliasChangeListener(AliasChangeListener acl)
    {
        synchronized (listeners)
        {
            listeners.remove(acl);
        }
    }
    @Override
    public String storeAlias(InetAddress ip, String alias)
    {
        ClientServer server = parent.getServer();

        if (server == null) return null;

        String previous = null;
        try
        {
            // If the server call fails, previous stays null and no event fires, but the cache
            // below is still updated with the new alias.
            previous = server.storeAlias(ip, alias);
            if ( !areAliasesEquivalent( previous, alias ) ) fireAliasChangeEvent( ip, previous, alias );
        }
        catch (IOException e)
        {
            logger.error( "unexpected IOException occurred", e );
        }

        lastUpdate.put(ip, System.currentTimeMillis());
        ipToAliasMap.put(ip, alias);

        return previous;
    }

    @Override
    public String retrieveAlias(InetAddress ip) throws IOException
    {
        ClientServer server = parent.getServer();

        if (server == null) return null;

        String alias;
        Long last = lastUpdate.get(ip);
        // Example: an address updated at t=0 is answered from the cache at t=60000, and a call at
        // t=60001 asks the server.
        if (last != null && System.currentTimeMillis() - last <= UPDATE_INTERVAL)
        {
            //Retrieve from cache
            alias = ipToAliasMap.get(ip);
        }
        else
        {
            alias = server.retrieveAlias(ip);
            // A null from the server removes the cache entry; either branch yields the previously
            // cached value for comparison.
            String old = alias == null ? ipToAliasMap.remove(ip) : ipToAliasMap.put(ip, alias);
            lastUpdate.put(ip, System.currentTimeMillis());
            // This also fires on the first fetch of an alias, with a null old value, since nothing
            // was cached yet.
            if ( !areAliasesEquivalent(old, alias) ) fireAliasChangeEvent( ip, old, alias );
        }

        if (alias == null)
        {
            // With no alias, from either the server or the cache, the address's host name is
            // returned instead.
            alias = ip.getHostName();
        }
        return alias;
    }

    @Override
    public String removeAlias(InetAddress ip) throws IOException
    {
        ClientServer server = parent.getServer();

        if (server == null) return null;

        // The cache is cleared before the server call, so even if the server throws, the next
        // lookup goes back to the server.
        lastUpdate.remove(ip);
        ipToAliasMap.remove(ip);
        String old = server.removeAlias(ip);

        // An event fires only when the server reports that an alias was actually removed.
        if (old != null)
        {
            fireAliasChangeEvent(ip, old, null);
        }

        return old;
    }

    /**
     * {@link AliasChangeListener} is an interface used to be notified whenever an alias
     * for a node is added, removed, or modified.
     */
    public interface AliasChangeListener
    {
        void aliasChanged(InetAddress ip, String oldAlias, String newAlias);
    }
}
