package gov.zenvirio.fabric.network;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.config.PropertySource;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.RMIClientSocketFactory;
import java.util.LinkedList;
import java.util.List;

/**
 * A RMIClientSocketFactory that connects to the host determined by {@link #getOverrideHost()} instead of the host
 * part of a remote reference, falling back to the host of the reference if that fails. This factory is Serializable
 * so it can be sent to remote hosts. Implementations are required to also implement equals and hashCode, as they
 * may be asked to determine if two remote references point to the same remote object.
 */
public abstract class FabricRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {

	private static final Logger logger = Loggers.getLogger(FabricRMIClientSocketFactory.class);
	
	private static final long serialVersionUID = 1;
	
	/**
	 * Creates a new FabricRMIClientSocketFactory which will create sockets to a static host.
	 * 
	 * @param remoteHostname The host name that sockets should be connected to.
	 * @return The factory
	 */
	public static FabricRMIClientSocketFactory forServers(String remoteHostname) {
		return new StaticHostnameClientSocketFactory(remoteHostname);
	}

	/**
	 * Creates a new FabricRMIClientSocketFactory which will create sockets to the host specified by the
	 * default property source defined in {@link PropertySource}, or the local host name if it is not set.
	 * 
	 * @return a factory
	 */
	public static FabricRMIClientSocketFactory forClientsOrHosts() {
		return new PropertySourceClientSocketFactory();
	}
	
	/**
	 * Creates a new FabricRMIClientSocketFactory which will create sockets to the loopback address.
	 * The key only takes part in identifying the factory.
	 * 
	 * @param key identifying key of the factory
	 * @return a factory
	 */
	public static FabricRMIClientSocketFactory forNodesOrDrivers(String key) {
		return new LoopbackClientSocketFactory(key);
	}
	
	/**
	 * Transient, so listeners stay on the side that registered them and are null after
	 * deserialization. That is why the list is created lazily.
	 */
	private transient List<SocketCreationListener> listeners = null;
	
	protected abstract String getOverrideHost();
	
	/**
	 * Creates a socket to the host specified by getOverrideHost(), or, if that is null or an error occurs,
	 * uses the normal means to contact the host.
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = null;
		
		// getOverrideHost is called again for the connect. For the property-backed factory the
		// second call is served from its cache.
		if(getOverrideHost() != null) {
			try {
				// A failed connect to the override host is dropped and the host from the remote
				// reference is tried instead. Only a failure of that second attempt reaches the
				// caller.
				socket = new Socket(getOverrideHost(),port);
			} catch(IOException e) {
				//Swallow the exception
			}
		}
		
		//If we couldn't create a socket, fall back to default behavior;
		if(socket == null) {
			socket = new Socket(host,port);
		}
		
		// Each listener's socket is overwritten, so a listener only holds the most recent socket
		// created by this factory.
		synchronized(this) {
			//Notify our listeners of the new socket, if any
			if(listeners != null) {
				for(SocketCreationListener scl : listeners) {
					scl.socket = socket;
				}
			}
		}
		
		return socket;
	}
	
	/**
	 * This method must be overridden as socket creation listeners do not participate in identifying this object
	 */
	@Override
	public abstract boolean equals(Object other);

	/**
	 * This method must be overridden as socket creation listeners do not participate in identifying this object
	 */
	@Override
	public abstract int hashCode();
	
	/**
	 * Adds a listener to be notified when new sockets are created by this object.
	 * 
	 * @param l Listener to notify
	 */
	public void addSocketCreationListener(SocketCreationListener l) {
		synchronized(this) {
			// Created on first use, because the field is null both at construction and after
			// deserialization.
			if(listeners == null) {
				listeners = new LinkedList<SocketCreationListener>();
			}
			
			listeners.add(l);
		}
	}
	
	/**
	 * Removes the specified listener from the internal listener list, if present.
	 * 
	 * @param l Listener to remove
	 */
	public void removeSocketCreationListener(SocketCreationListener l) {
		synchronized(this) {
			if(listeners == null) {
				return;
			}
			
			listeners.remove(l);
		}
	}
	
	/**
	 * A notified object. Stores the last socket that was created.
	 */
	public static class SocketCreationListener {
		private Socket socket = null;
		public Socket getSocket() {
			return socket;
		}
	}
	
	private static class StaticHostnameClientSocketFactory extends FabricRMIClientSocketFactory {

		private static final long serialVersionUID = 1;

		private final String hostname;
		
		private StaticHostnameClientSocketFactory(String host) {
			super();
			// Rejected here so equals and hashCode can dereference hostname without checks.
			if(host == null) {
				throw new NullPointerException("host was null");
			}
			
			hostname = host;
		}
		
		@Override
		protected String getOverrideHost() {
			return hostname;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof StaticHostnameClientSocketFactory &&
					hostname.equals(((StaticHostnameClientSocketFactory)o).hostname);
		}

		@Override
		public int hashCode() {
			return hostname.hashCode();
		}

	}
	
	private static class PropertySourceClientSocketFactory extends FabricRMIClientSocketFactory {
		
		private static final long serialVersionUID = 1;
		
		/**
		 * Transient, so a deserialized copy resolves the host again from the property source of
		 * the JVM it lands in, not the sender's.
		 */
		private transient boolean cached = false;
		private transient String cachedHostOverride = null;
		
		@Override
		protected String getOverrideHost() {
			if(cached) {
				return cachedHostOverride;
			} else {
				try {
					// If the local host name is unknown, nothing is cached and null is returned.
					// The lookup is retried on the next call, and createSocket meanwhile falls
					// back to the reference host.
					cachedHostOverride =
							PropertySource.getDefault().getString(
								"fabric.server.host", InetAddress.getLocalHost().getHostName());
					cached = true;
				} catch (UnknownHostException e) {
					logger.error("could not retrieve local host name", e);
				}
				
				return cachedHostOverride;
			}
		}

		@Override
		public boolean equals(Object o) {
			if(!(o instanceof PropertySourceClientSocketFactory)) {
				return false;
			}
			
			PropertySourceClientSocketFactory that = (PropertySourceClientSocketFactory)o;
			
			// Equality resolves both hosts, which may run the property lookup on either instance.
			String h1 = getOverrideHost();
			String h2 = that.getOverrideHost();
			
			if(h1 != null) {
				return h1.equals(h2);
			} else {
				return h2 == null;
			}
		}

		@Override
		public int hashCode() {
			// Constant because equality depends on a lazily resolved host. A fixed value keeps
			// equal instances hashing alike.
			return 3;
		}

	}
	
	private static class LoopbackClientSocketFactory extends FabricRMIClientSocketFactory {
		
		private static final long serialVersionUID = 1;
		
		private final String key;
		
		private LoopbackClientSocketFactory(String key) {
			super();
			// Rejected here so hashCode can dereference key.
			if(key == null) {
				throw new NullPointerException("app was null");
			}
			this.key = key;
		}
		
		@Override
		protected String getOverrideHost() {
			// The key never changes where a socket connects. It only separates factories in equals
			// and hashCode.
			return "127.0.0.1";
		}

		@Override
		public boolean equals(Object o) {
			if(!(o instanceof LoopbackClientSocketFactory)) {
				return false;
			}
			
			LoopbackClientSocketFactory that = (LoopbackClientSocketFactory)o;
			if(this.key != null) {
				return this.key.equals(that.key);
			} else return that.key == null;
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}

	}
	
}
