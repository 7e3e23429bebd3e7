package gov.zenvirio.fabric.network;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Wraps a socket to provide send and receive methods using Java object serialization.
 *
 * @param <S> Message type that this MessageSocket can send
 * @param <R> Message type that this MessageSocket can receive
 */
public class MessageSocket<S extends Message,R extends Message> {

	private static final Logger logger = Loggers.getLogger(MessageSocket.class);
	private static final String ERROR_MESSAGE = "error occurred in run() method";
	
	/**
	 * Property name for the size of the socket buffer.
	 */
	public static final String SOCKET_BUFFER_SIZE = "fabric.application.socket.buffer.size";
	
	/**
	 * Smallest buffer used when buffering is on. A bufSize of 4096 still gets 16384 bytes, while
	 * 65536 is used as given.
	 */
	public static final int MIN_BUFFER_SIZE = 16384;
	
	private Socket socket;
	private ObjectInputStream input;
	private ObjectOutputStream output;
	private MeasuredInputStream measuredInput;
	private MeasuredOutputStream measuredOutput;
	private InetSocketAddress remoteAddress;
	
	/**
	 * Creates a new MessageSocket
	 * 
	 * @param s Socket to wrap
	 * @param bufSize If non-negative, buffer size to use for input/output streams, negative value indicates
	 * 		  no buffering
	 * @param instrument Whether or not to record transmitted statistics
	 * @throws IOException If an IO error occurs
	 */
	public MessageSocket(Socket s, int bufSize, boolean instrument) throws IOException {
		socket = s;
		measuredInput = null;
		measuredOutput = null;
		
		// The counting streams wrap the raw socket streams, below buffering and serialization.
		// Counts are therefore bytes that actually pass through the socket, stream headers
		// included.
		OutputStream os = instrument ? (measuredOutput = new MeasuredOutputStream(s.getOutputStream())) : s.getOutputStream();
		InputStream is = instrument ? (measuredInput = new MeasuredInputStream(s.getInputStream())) : s.getInputStream();
		
		//A non-negative, but less than minimum buffer size, value indicates that the minimum buffer
		//size should be used.
		if (bufSize < 0) {
			output = new ObjectOutputStream(os);
		} else {
			output = new ObjectOutputStream(new BufferedOutputStream(os,Math.max(bufSize,MIN_BUFFER_SIZE)));
		}
		output.flush(); //Sends the stream header so the remote side can create its input stream
		// Input is created only after the header is flushed. ObjectInputStream's constructor
		// blocks until it reads the peer's header, so if both ends built their input first,
		// neither would get past construction.
		if (bufSize < 0) {
			input = new NetworkClassLoaderObjectInputStream(is);
		} else {
			input = new NetworkClassLoaderObjectInputStream(new BufferedInputStream(is,Math.max(bufSize,MIN_BUFFER_SIZE)));
		}
		
		remoteAddress = new InetSocketAddress(socket.getInetAddress(), socket.getPort());
	}
	
	/**
	 * Creates a MessageSocket sharing the socket, streams and statistics of another MessageSocket.
	 * 
	 * @param s MessageSocket to share
	 * @throws IOException If an IO error occurs
	 */
	public MessageSocket(MessageSocket<? extends Message,? extends Message> s) throws IOException {
		// Streams are shared, not reopened. A second object stream on the same socket would write
		// or expect a new header.
		socket = s.socket;
		output = s.output;
		input = s.input;
		measuredInput = s.measuredInput;
		measuredOutput = s.measuredOutput;
		remoteAddress = new InetSocketAddress(socket.getInetAddress(), socket.getPort());
	}
	
	protected ObjectInputStream getInputStream() {
		return input;
	}
	
	protected ObjectOutputStream getOutputStream() {
		return output;
	}
	
	/**
	 * Thread safe because writes are synchronized on the output stream, which copies of this MessageSocket share.
	 * 
	 * @param toSend Object to send
	 * @throws IOException If an IO error occurs
	 */
	public synchronized void send(S toSend) throws IOException {
		// The method lock belongs to each MessageSocket. Copies sharing this stream depend on this
		// inner lock to keep their messages from interleaving.
		synchronized (output) {
			output.writeObject(toSend);
			output.flush();
			output.reset(); //Releases strong refs to objects sent by this connection
		}
	}
	
	/**
	 * May return null if an Error occurs while reading the object.
	 * 
	 * @return The received object
	 * @throws IOException If an IO error occurs
	 * @throws ClassNotFoundException If the class of the incoming object can't be found
	 * @throws UnexpectedMessageTypeException If an object of the wrong type is received
	 */
	@SuppressWarnings("unchecked")
	public R receive() throws IOException, ClassNotFoundException, UnexpectedMessageTypeException {
		Object o = null;
		try {
			// readObject also returns null when null was sent, so a null result does not by itself
			// mean an Error occurred.
			o = input.readObject();
		} catch (java.lang.Error e) {
			// Errors during deserialization are logged and reported as null instead of being
			// propagated.
			logger.error(ERROR_MESSAGE,e);
			return null;
		}
		
		try {
			return (R)o;
		} catch(ClassCastException e) {
			throw new UnexpectedMessageTypeException(o, socket.getRemoteSocketAddress());
		}
	}
	
	/**
	 * Closes the socket connection, which will make it useless for future calls to send and receive.
	 */
	public synchronized void close() {
		// Each close is tried separately, so a failure on one does not stop the others from being
		// closed.
		try {
			socket.close();
		} catch (IOException e) {
			//Swallow the exception
		}
		try {
			input.close();
		} catch (IOException e1) {
			//Swallow the exception
		}
		try {
			output.close();
		} catch (IOException e) {
			//Swallow the exception
		}
		// Wakes any threads waiting on this MessageSocket's monitor.
		notifyAll();
	}
	
	public Socket getSocket() {
		return socket;
	}
	
	public InetSocketAddress getRemoteAddress() {
		return remoteAddress;
	}
	
	public long getBytesRead() {
		// -1 means the socket was built without instrumentation, which is distinct from zero bytes
		// read.
		return (measuredInput == null ? -1 : measuredInput.bytesRead);
	}
	
	public long getBytesWritten() {
		return (measuredOutput == null ? -1 : measuredOutput.bytesWritten);
	}
	
	@Override
	public int hashCode() {
		// Copies share the socket, so they hash alike.
		return socket.hashCode();
	}
	
	private static class MeasuredInputStream extends InputStream {

		private final InputStream delegate;
		/**
		 * Volatile so statistics read on other threads see the latest count.
		 */
		private volatile long bytesRead;
		
		private MeasuredInputStream(InputStream is) {
			delegate = is;
		}
		
		@Override
		public int available() throws IOException {
			return delegate.available();
		}

		@Override
		public void close() throws IOException {
			delegate.close();
		}

		@Override
		public void mark(int readLimit) {
			delegate.mark(readLimit);
		}

		@Override
		public boolean markSupported() {
			return delegate.markSupported();
		}

		@Override
		public int read() throws IOException {
			int b = delegate.read();
			// End of stream (-1) is not counted.
			if (b != -1) {
				bytesRead++;
			}
			return b;
		}

		@Override
		public int read(byte[] b) throws IOException {
			int read = delegate.read(b);
			// A return of -1 or 0 adds nothing.
			if (read > 0) {
				bytesRead += read;
			}
			return read;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int read = delegate.read(b,off,len);
			if (read > 0) {
				bytesRead += read;
			}
			return read;
		}

		@Override
		public void reset() throws IOException {
			delegate.reset();
		}

		@Override
		public long skip(long n) throws IOException {
			// Skipped bytes are not counted.
			return delegate.skip(n);
		}
		
	}
	
	private static class MeasuredOutputStream extends OutputStream {

		private final OutputStream delegate;
		
		private volatile long bytesWritten;
		
		private MeasuredOutputStream(OutputStream d) {
			delegate = d;
		}
		
		@Override
		public void close() throws IOException {
			delegate.close();
		}

		@Override
		public void flush() throws IOException {
			delegate.flush();
		}

		@Override
		public void write(byte[] b) throws IOException {
			delegate.write(b);
			// Counted only after the delegate write returns, so a write that throws adds nothing.
			bytesWritten += b.length;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			delegate.write(b, off, len);
			bytesWritten += len;
		}

		@Override
		public void write(int b) throws IOException {
			delegate.write(b);
			bytesWritten++;
		}
		
	}
	
	private static class NetworkClassLoaderObjectInputStream extends ObjectInputStream {

		public NetworkClassLoaderObjectInputStream(InputStream in)
				throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass osc)
				throws IOException, ClassNotFoundException {
			
			try {
				// Normal resolution is tried first. The network class loader is used only when
				// that fails and the loader is enabled.
				return super.resolveClass(osc);
			} catch(Exception e) {
				if(Network.isNetworkClassLoaderEnabled()) {
					String name = osc.getName();
					// Only object arrays contain "[L". Primitive arrays such as "[I" are not
					// rebuilt here.
					boolean array = name.contains("[L");
					
					int dimensions = 0;
					if(array) {
						
						// For example, "[[Lcom.x.Foo;" has two '[', so dimensions is 2, and the
						// replacements leave "com.x.Foo".
						for(char c : name.toCharArray()) {
							if(c == '[') {
								dimensions++;
							}
						}
						
						name = name.replace("[L", "");
						name = name.replace("[", "");
						name = name.replace(";", "");
					}
					
					Class<?> c = NetworkClassLoader.getInstance().loadClass(name);
					
					if(!array) {
						return c;
					} else {
						int[] dim = new int[dimensions];
						
						/*
						 * All we really need to create a type instance is the number of dimensions,
						 * not the exact size of each dimension. Choosing 1 keeps the instance small.
						 */
						for(int i = 0;i < dim.length;i++) {
							dim[i] = 1;
						}
						
						// Builds a throwaway array of the element class only to get its array
						// type, for example Foo[][] for two dimensions.
						return Array.newInstance(c, dim).getClass();
					}
				} else {
					// Thrown without the original exception attached.
					throw new ClassNotFoundException();
				}
			}
		}
		
	}
	
}
