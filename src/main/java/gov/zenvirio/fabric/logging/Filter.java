package gov.zenvirio.fabric.logging;

/**
 * A FilteredAppender writes a message only when every registered filter accepts it, so one false
 * drops it. Implementations may be called on an AsyncAppender's worker thread, and always while
 * the appender holds its filter lock.
 */
public interface Filter{

        /** Determines whether or not the {@code Filter} accepts the logged message.
         * 
         * @param line The log to test.
         * @param logLevel The filterable {@link Level} of the message.
         * @param origin The origin logger stream of this message.
         * @return {@code True} if the logger is accepted by this filter, otherwise 
         * {@code false}, which means the content should not be logged.
         */
        boolean acceptsLog( String line, Level logLevel, Logger origin );
        
        /** Determines if a log stack trace should be filtered.
         * 
         * @param line The stack trace line to test.
         * @param logLevel The filterable {@link Level} of the message.
         * @param origin The origin logger stream of this message.
         * @return {@code True} if the logger is accepted by this filter, otherwise 
         * {@code false}, which means the content should not be logged.
         */
        boolean acceptsStackTrace( Throwable line, Level logLevel, Logger origin );

}
