package gov.zenvirio.fabric.logging;

/**
 * An {@code Appender} is responsible using a {@link Logger} object loggers to emit 
 * information about a {@code Level} about a message, and a {@link Throwable} 
 * object to stdout, a socket, or in a file.
 */
public interface Appender{

        /** Prints a log to the appender.
         * 
         * @param line The log to print.
         * @param logLevel The filterable {@link Level} of the message.
         * @param origin The origin logger stream of this message.
         */
        void printLogMessage(String line, Level logLevel, Logger origin);
        
        /** Print a stack trace to the appender.
         * 
         * @param line The throwable to print.
         * @param logLevel The filterable {@link Level} of the message.
         * @param origin The origin logger stream of this message.
         */
        void printStackTrace(Throwable line, Level logLevel, Logger origin);
        
        /** Flushes any pending output of the appender. */
        void flush();

        /** 
         * Completely closes the appender and frees any resources. The behavior 
         * of any log operations after closing this stream is undefined. 
         */
        void close();
}
