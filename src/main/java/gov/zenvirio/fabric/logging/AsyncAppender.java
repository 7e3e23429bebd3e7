package gov.zenvirio.fabric.logging;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An {@code AsyncAppender} is a simple implementation that runs the 
 * {@link Appender} operations on a separate thread to avoid making the parent thread 
 * wait on logger filters or IO. (This implementation employs a 
 * {@link LinkedBlockingQueue} to hold whatever output operations are necessary until 
 * they can be run.) 
 * This is also useful for singular appender that wouldn't normally be asynchronous, 
 * such as regular {@link FileAppender}s which immediately print to the logfile. This 
 * allows all appenders to run on a separate thread. <br>
 * <br>
 * If you'd like to convert a standard synchronous {@code Appender} to an asynchronous 
 * one, it is as easy as wrapping it in an {@code AsyncAppender} like so:<br>
 * <br>
 * <pre>
 * {@code
 * Appender a = new ... ; // Appender that should be made asynchronous
 * Appender async = new AsyncAppender( a );
 * }
 * </pre>
 * <br>
 */
public class AsyncAppender extends FilteredAppender{

        /**
         * Filled by callers and drained in order by the single worker thread started in the
         * constructor. It is unbounded, so add never blocks the logging thread.
         */
        private BlockingQueue<Operation> ops;
        private Appender appender;
        /**
         * Volatile because it is cleared on the worker thread, inside Close, and read by calling
         * threads.
         */
        private volatile boolean running;
        
        public AsyncAppender( Appender delegate ){
                ops = new LinkedBlockingQueue<Operation>();
                appender = delegate;
                
                running = true;
                // The only consumer of ops. It runs until a Close has been performed or the thread
                // is interrupted. Operations run one at a time in queue order, so the delegate is
                // never called concurrently from here.
                new Thread(){
                        @Override
                        public void run(){
                                while( running ){
                                        try {
                                                Operation o = ops.take();
                                                if( o != null ){
                                                        o.perform();
                                                }
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                return;
                                        }
                                }        
                        }        
                }.start();
        }
        
        @Override
        public void close() {
                if( !running ){
                        return;
                }
                // Closing is queued like any other operation, so everything enqueued before it is
                // still written first. running stays true until the worker reaches it.
                ops.add( new Close() );
        }
        
        @Override
        protected void printLogMessageImpl( String line, Level logLevel, Logger origin ){
        	if( !running ){
                return;
        	}
            ops.add( new PrintLogMessage(line, logLevel, origin) );
        }

        @Override
        protected void printStackTraceImpl( Throwable line, Level logLevel, Logger origin ){
        	if( !running ){
                return;
        	}
            ops.add( new PrintStackTrace(line, logLevel, origin) );
        }
        
        @Override
        public void printLogMessage( String line, Level logLevel, Logger origin ){
        	// Checked before the filters run, so a closed appender also skips the filtering work.
        	// This appender's own filters run on the calling thread; the delegate's filters run
        	// later on the worker thread.
        	if( !running ){
                return;
        	}
        	
            super.printLogMessage( line, logLevel, origin );
        }

        @Override
        public void printStackTrace( Throwable line, Level logLevel, Logger origin ){
        	if( !running ){
                return;
        	}
        	
        	super.printStackTrace( line, logLevel, origin );
        }
        @Override
        public void flush() {
                if( !running ){
                        return;
                }
                // Only queues the flush, so the call returns before the delegate has written
                // anything.
                ops.add( new Flush() );
        }
        
        private class Close implements Operation{

                @Override
                public void perform() {
                        running = false;
                        appender.close();
                        // Operations queued behind this Close are discarded without running.
                        ops.clear();
                }
        }
        
        private class Flush implements Operation{

                @Override
                public void perform() {
                        appender.flush();
                }
        }
        
        private class PrintLogMessage implements Operation{
                private final String msg;
                private final Level lvl;
                private final Logger origin;

                private PrintLogMessage( String line, Level logLevel, Logger origin ){
                        msg = line;
                        lvl = logLevel;
                        this.origin = origin;
                }
                
                @Override
                public void perform() {
                        appender.printLogMessage( msg, lvl, origin );
                }
        }
        
        private class PrintStackTrace implements Operation{
                private final Throwable throwable;
                private final Level lvl;
                private final Logger origin;

                private PrintStackTrace( Throwable throwable, Level logLevel, Logger origin ){
                        this.throwable = throwable;
                        lvl = logLevel;
                        this.origin = origin;
                }
                
                
                @Override
                public void perform() {
                        appender.printStackTrace( throwable, lvl, origin );
                }
        }
        
        private interface Operation{
                void perform();
        }
        
}
