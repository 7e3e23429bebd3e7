package gov.zenvirio.fabric.logging;

import java.io.Serializable;
import java.util.Date;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/** 
 * A {@code Logger} object is designed to give a particular thread, class 
 * information about a specific class and some related objects. 
 */
public class Logger implements Serializable {
	private static final long serialVersionUID = -632788891211436180L;

	private Class<?> loggedClass;
	
	/**
	 * Creates a new {@code Logger} for the given class. Clients should not use
	 * this constructor directly. Instead, use {@link Loggers#getLogger(Class)} to obtain
	 * a {@code Logger}.
	 * 
	 * @param loggedClass The class to log with respect to
	 */
	Logger(final Class<?> loggedClass) {
		// One instance per class is shared through Loggers.getLogger, so any thread may use it at
		// once. This field is never reassigned after construction.
		this.loggedClass = loggedClass;
	}
	
	/**
	 * The level is global and read from Loggers on every call. With Info set, Trace and Debug are
	 * dropped while Info, Warn and Error pass.
	 */
	private void log( Level level, String message, Throwable throwable ){

		if( !isLevelEnabled( level ) ){
			return;
		}
		
		// Produces "[<date>] [<thread>] [LEVEL] [<class>]: <message>"; the padded level keeps the
		// class column aligned. A null message, or a class with no canonical name such as an
		// anonymous class, appears as "null".
		StringBuffer buf = new StringBuffer( 32 );
		buf.append( '[' );
		// A new format object per call, since SimpleDateFormat instances cannot be shared between
		// threads.
		buf.append( Loggers.getDateFormat().format( new Date() ) );
		buf.append( "] [" );
		buf.append( Thread.currentThread().getName() );
		buf.append( "] " );
		buf.append( level.formattedName() );
		buf.append( ' ' );
		buf.append( "[" );
		buf.append( loggedClass.getCanonicalName() );
		buf.append( "]: " );
		buf.append( message );
		write( buf, throwable, level );
	}
	
	/**
	 * Each appender gets the message, then the throwable (null for plain messages), then a flush,
	 * in registration order. getAppenders returns a copy, so an appender added meanwhile is used
	 * from the next message on.
	 */
	void write(StringBuffer buf, Throwable throwable, Level level){
		synchronized ( Loggers.getAppenders() ) {
			for( Appender a : Loggers.getAppenders() ){
				a.printLogMessage( buf.toString(), level, this );
				a.printStackTrace( throwable, level, this );
				a.flush();
			}
		}
	}

	/**
	 * Checked before formatting, so arguments are not rendered when the level is off.
	 */
	private void formatAndLog( Level level, String format, Object arg1, Object arg2 ){
		if( !isLevelEnabled( level ) ){
			return;
		}
		
		// MessageFormatter replaces each {} with the next argument. Any throwable it extracts from
		// the arguments becomes the stack trace.
		FormattingTuple tp = MessageFormatter.format( format, arg1, arg2 );
		log( level, tp.getMessage(), tp.getThrowable() );
		
	}
	
	private void formatAndLog( Level level, String format, Object...arguments ){
		if( !isLevelEnabled( level ) ){
			return;
		}
		
		// A trailing Throwable not used by a placeholder is taken as the exception rather than
		// formatted.
		FormattingTuple tp = MessageFormatter.arrayFormat( format, arguments );
		log( level, tp.getMessage(), tp.getThrowable() );
		
	}
	
	/**
     * Return the class this <code>Logger</code> instance logs for.
     * @return the logged class of this logger instance
     */
    public Class<?> getLoggedClass() {
            return loggedClass;
    }
	
    
    /**
     * Is the given log level currently enabled?
     *
     * @param logLevel is this {@link Level} log level enabled?
     * @return true if this level is a greater or equal to the current log level
     */
    protected boolean isLevelEnabled(final Level logLevel) {
        // log level are numerically ordered so can use simple numeric
        // comparison
        return (logLevel.ordinal() >= Loggers.getLevel().ordinal());
    }
    
    /**
     * Is the logger instance enabled for the TRACE level
     *
     * @return True if this Logger is enabled for the TRACE level,
     *             false otherwise.
     */
    public boolean isTraceEnabled() {
            // Lets callers skip building costly arguments. The answer changes whenever
            // Loggers.setLevel is called.
            return isLevelEnabled( Level.Trace );
    }
	

    /**
     * Log a message at the TRACE level.
     *
     * @param msg the message string to be logged
     */
    public void trace(final String msg) {
            // Plain messages are not formatted, so any {} in msg is printed literally.
            log( Level.Trace, msg, null );
    }

    /**
     * Log a message at the TRACE level according to the specified format
     * and argument.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the TRACE level. </p>
     *
     * @param format the format string
     * @param param1 the argument
     */
    public void trace(final String format, final Object param1) {
            // The single-argument forms pass null as a second argument, so a second {} in the
            // format prints "null": trace("a={} b={}", 1) gives "a=1 b=null".
            formatAndLog( Level.Trace, format, param1, null );
    }

    /**
     * Log a message at the TRACE level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the TRACE level. </p>
     *
     * @param format the format string
     * @param param1 the first argument
     * @param param2 the second argument
     */
    public void trace(final String format, final Object param1, final Object param2) {
            formatAndLog( Level.Trace, format, param1, param2 );
    }

    /**
     * Log a message at the TRACE level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the TRACE level. </p>
     *
     * @param format the format string
     * @param argArray an array of arguments
     */
    public void trace(final String format, final Object... argArray) {
            formatAndLog( Level.Trace, format, argArray );
    }

    /**
     * Log an exception (throwable) at the TRACE level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t the exception (throwable) to log
     */
    public void trace(final String msg, final Throwable t) {
            // Java chooses this overload over the Object forms whenever the second argument is
            // statically a Throwable, so msg is not formatted and any {} in it stays literal.
            log( Level.Trace, msg, t );
    }

    

    /**
     * Is the logger instance enabled for the DEBUG level?
     *
     * @return True if this Logger is enabled for the DEBUG level,
     *             false otherwise.
     */
    public boolean isDebugEnabled() {
            return isLevelEnabled( Level.Debug );
    }

    /**
     * Log a message at the DEBUG level.
     *
     * @param msg the message string to be logged
     */
    public void debug(final String msg) {
    		log( Level.Debug, msg, null );
    }

    /**
     * Log a message at the DEBUG level according to the specified format
     * and argument.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level. </p>
     *
     * @param format the format string
     * @param param1 the argument
     */
    public void debug(final String format, final Object param1) {
    		// As with trace(String, Object), a second {} in the format renders as "null".
    		formatAndLog( Level.Debug, format, param1, null );

    }

    /**
     * Log a message at the DEBUG level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level. </p>
     *
     * @param format the format string
     * @param param1 the first argument
     * @param param2 the second argument
     */
    public void debug(final String format, final Object param1, final Object param2) {
    		formatAndLog( Level.Debug, format, param1, param2 );
    }

    /**
     * Log a message at the DEBUG level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the DEBUG level. </p>
     *
     * @param format the format string
     * @param argArray an array of arguments
     */
    public void debug(final String format, final Object... argArray) {
    		formatAndLog( Level.Debug, format, argArray );
    }

    /**
     * Log an exception (throwable) at the DEBUG level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t the exception (throwable) to log
     */
    public void debug(final String msg, final Throwable t) {
    		// As with trace(String, Throwable), msg is logged unformatted.
    		log( Level.Debug, msg, t );
    }

    
    /**
     * Is the logger instance enabled for the INFO level?
     *
     * @return True if this Logger is enabled for the INFO level,
     *             false otherwise.
     */
    public boolean isInfoEnabled() {
            return isLevelEnabled( Level.Info );
    }

    /**
     * Log a message at the INFO level.
     *
     * @param msg the message string to be logged
     */
    public void info(final String msg) {
    		log( Level.Info, msg, null );
    }

    /**
     * Log a message at the INFO level according to the specified format
     * and argument.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the INFO level. </p>
     *
     * @param format the format string
     * @param arg the argument
     */
    public void info(final String format, final Object arg) {
    		// As with trace(String, Object), a second {} in the format renders as "null".
    		formatAndLog( Level.Info, format, arg, null );
    }

    /**
     * Log a message at the INFO level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the INFO level. </p>
     *
     * @param format the format string
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    public void info(final String format, final Object arg1, final Object arg2) {
    		formatAndLog( Level.Info, format, arg1, arg2 );
    }

    /**
     * Log a message at the INFO level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the INFO level. </p>
     *
     * @param format the format string
     * @param argArray an array of arguments
     */
    public void info(final String format, final Object... argArray) {
    		formatAndLog( Level.Info, format, argArray );
    }

    /**
     * Log an exception (throwable) at the INFO level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t the exception (throwable) to log
     */
    public void info(final String msg, final Throwable t) {
    		// As with trace(String, Throwable), msg is logged unformatted.
    		log( Level.Info, msg, t );
    }

    
    /**
     * Is the logger instance enabled for the WARN level?
     *
     * @return True if this Logger is enabled for the WARN level,
     *             false otherwise.
     */
    public boolean isWarnEnabled() {
            return isLevelEnabled( Level.Warn );
    }

    /**
     * Log a message at the WARN level.
     *
     * @param msg the message string to be logged
     */
    public void warn(final String msg) {
    		log( Level.Warn, msg, null );
    }

    /**
     * Log a message at the WARN level according to the specified format
     * and argument.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the WARN level. </p>
     *
     * @param format the format string
     * @param arg the argument
     */
    public void warn(final String format, final Object arg) {
    		// As with trace(String, Object), a second {} in the format renders as "null".
    		formatAndLog( Level.Warn, format, arg, null );
    }

    /**
     * Log a message at the WARN level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the WARN level. </p>
     *
     * @param format the format string
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    public void warn(final String format, final Object arg1, final Object arg2) {
    		formatAndLog( Level.Warn, format, arg1, arg2 );
    }

    /**
     * Log a message at the WARN level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the WARN level. </p>
     *
     * @param format the format string
     * @param argArray an array of arguments
     */
    public void warn(final String format, final Object... argArray) {
    		formatAndLog( Level.Warn, format, argArray );
    }

    /**
     * Log an exception (throwable) at the WARN level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t the exception (throwable) to log
     */
    public void warn(final String msg, final Throwable t) {
    		// As with trace(String, Throwable), msg is logged unformatted.
    		log( Level.Warn, msg, t );
    }

    
    /**
     * Is the logger instance enabled for the ERROR level?
     *
     * @return True if this Logger is enabled for the ERROR level,
     *             false otherwise.
     */
    public boolean isErrorEnabled() {
            return isLevelEnabled( Level.Error );
    }

    /**
     * Log a message at the ERROR level.
     *
     * @param msg the message string to be logged
     */
    public void error(final String msg) {
    		log( Level.Error, msg, null );
    }

    /**
     * Log a message at the ERROR level according to the specified format
     * and argument.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level. </p>
     *
     * @param format the format string
     * @param arg the argument
     */
    public void error(final String format, final Object arg) {
    		// As with trace(String, Object), a second {} in the format renders as "null".
    		formatAndLog( Level.Error, format, arg, null );
    }

    /**
     * Log a message at the ERROR level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level. </p>
     *
     * @param format the format string
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    public void error(final String format, final Object arg1, final Object arg2) {
    		formatAndLog( Level.Error, format, arg1, arg2 );
    }

    /**
     * Log a message at the ERROR level according to the specified format
     * and arguments.
     * <p>
     * <p>This form avoids superfluous object creation when the logger
     * is disabled for the ERROR level. </p>
     *
     * @param format the format string
     * @param argArray an array of arguments
     */
    public void error(final String format, final Object... argArray) {
    		formatAndLog( Level.Error, format, argArray );
    }

    /**
     * Log an exception (throwable) at the ERROR level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t the exception (throwable) to log
     */
    public void error(final String msg, final Throwable t) {
    		// As with trace(String, Throwable), msg is logged unformatted.
    		log( Level.Error, msg, t );
    }

    
    
}
