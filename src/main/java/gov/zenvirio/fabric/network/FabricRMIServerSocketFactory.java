package gov.zenvirio.fabric.network;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.rmi.server.RMIServerSocketFactory;

/**
 * An RMIServerSocketFactory that binds server sockets to a single interface, all interfaces
 * or the loopback address.
 */
public abstract class FabricRMIServerSocketFactory implements RMIServerSocketFactory {

	private static final Logger logger = Loggers.getLogger(FabricRMIServerSocketFactory.class);
	
	/** Creates an instance that creates all sockets on the specified address. */
	public static FabricRMIServerSocketFactory forRemoteComponents(InetAddress bindAddr) {
		return new SingleInterface(bindAddr);
	}
	
	/** Creates a factory that creates sockets on all available interfaces. */
	public static FabricRMIServerSocketFactory forRemoteComponents() {
		return new Wildcard();
	}
	
	/** Creates an instance that will bind sockets to the loopback address, so that only
	 * connections from the same host are accepted. */
	public static FabricRMIServerSocketFactory forLocalComponents() {
		return new Loopback();
	}
	
	/**
	 * Same queue length ServerSocket uses by default.
	 */
	private static final int DEFAULT_BACKLOG = 50;
	
	protected abstract InetAddress getOverrideBindAddress();
	
	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		// A null bind address, as returned by Wildcard, makes ServerSocket accept on all local
		// addresses.
		return new ServerSocket(port,DEFAULT_BACKLOG,getOverrideBindAddress());
	}

	/**
	 * Must be overridden in subclasses, as factories are compared to decide whether
	 * server sockets can be shared.
	 */
	@Override
	public abstract boolean equals(Object o);

	/**
	 * Must be overridden in subclasses, as factories are compared to decide whether
	 * server sockets can be shared.
	 */
	@Override
	public abstract int hashCode();

	private static class SingleInterface extends FabricRMIServerSocketFactory {

		private InetAddress override;
		
		private SingleInterface(InetAddress addr) {
			super();
			// Rejected so equals and hashCode can use override directly.
			if(addr == null) {
				throw new NullPointerException("addr was null");
			}
			
			override = addr;
		}
		
		@Override
		protected InetAddress getOverrideBindAddress() {
			return override;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof SingleInterface && override.equals(((SingleInterface) o).override);
		}

		@Override
		public int hashCode() {
			return override.hashCode();
		}
		
	}

	private static class Wildcard extends FabricRMIServerSocketFactory {

		@Override
		protected InetAddress getOverrideBindAddress() {
			return null;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Wildcard;
		}

		@Override
		public int hashCode() {
			// Stateless factories compare by type alone, so any constant hash works. Loopback uses
			// a different constant.
			return 3;
		}
		
	}
	
	private static class Loopback extends FabricRMIServerSocketFactory {

		@Override
		protected InetAddress getOverrideBindAddress() {
			try {
				// Four-byte form of the IPv4 loopback address, so no name lookup takes place.
				return InetAddress.getByAddress(new byte[] {127,0,0,1});
			} catch (UnknownHostException e) {
				logger.error("could not create loopback address,further errors are likely",e);
				return null;
			}
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Loopback;
		}

		@Override
		public int hashCode() {
			return 5;
		}
		
	}
	
}
