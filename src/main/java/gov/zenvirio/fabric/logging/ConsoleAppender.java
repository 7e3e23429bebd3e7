package gov.zenvirio.fabric.logging;

/**
 * A filtered appender that prints to the system standard {@link PrintStream}s, 
 * {@link System#out} and {@link System#err}. For loggers that have a level >= {@link Level#Warn}
 * the messages are sent to {@link System#err} otherwise they are sent to 
 * {@link System#out}.
 */
public class ConsoleAppender extends FilteredAppender{
        private OutputStreamAppender out;
        private OutputStreamAppender err;
        private boolean closed = false;
        
        
        /** Constructs a new {@code ConsoleAppender}, without any filters. */
        public ConsoleAppender(){
                out = new OutputStreamAppender( System.out );
                err = new OutputStreamAppender( System.err );
        }
        
        private OutputStreamAppender appenderForLevel( Level level ){
                // Trace, Debug, Info and a null level go to System.out; Warn and Error go to
                // System.err. This relies on the declaration order in Level.
                if( level == null || level.ordinal() < Level.Warn.ordinal() ){
                        return out;
                }else{
                        return err;
                }
        }
        
        @Override
        public void close() {
                // Only sets a flag, so System.out and System.err stay open for the rest of the
                // process.
                closed = true;
        }

        @Override
        public void flush() {
                if( closed ){
                        return;
                }
                
                err.flush();
                out.flush();
        }

        @Override
        public void printLogMessageImpl( String line, Level logLevel, Logger origin ) {
                if( closed ){
                        return;
                }
                if( line == null ){
                         // A null line is printed as the text "null" on System.out, whatever its
                         // level.
                         out.printLogMessage( "null", logLevel, origin );
                }else{
                        appenderForLevel( logLevel ).printLogMessage( line, logLevel, origin );
                }
        }

        @Override
        public void printStackTraceImpl( Throwable line, Level logLevel, Logger origin ){
                // Logger passes a null throwable with every plain message, so null must be ignored
                // here.
                if( closed || line == null ){
                        return;
                }
                appenderForLevel( logLevel ).printStackTrace( line, logLevel, origin );
        }
}
