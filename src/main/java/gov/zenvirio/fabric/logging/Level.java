package gov.zenvirio.fabric.logging;

/** 
 * Enumeration of filterable levels that may be used by 
 * {@link Logger} streams when emitting content. The filter levels are ordered, 
 * and by default the lowest allowed level will be {@link #Info}.
 * 
 * @see Logger 
 * @see Loggers 
 * @see Appender 
 */
public enum Level{
        /** 
         * Very low priority/level, typically for 
         * object state monitoring and flow control. 
         */
        Trace{
        	@Override
        	public void log( Logger logger, String message, Throwable throwable ){
        		logger.trace( message, throwable );
        	}
        },
        /** 
         * Low priority level, for debugging specific issues. 
         */
        Debug{
        	@Override
        	public void log( Logger logger, String message, Throwable throwable ){
        		logger.debug( message, throwable );
        	}
        },
        /** 
         * General purpose info logging. 
         */
        Info{
        	@Override
        	public void log( Logger logger, String message, Throwable throwable ){
        		logger.info( message, throwable );
        	}
        },
        /** 
         * Indicates potential problem. 
         */
        Warn{
        	@Override
        	public void log( Logger logger, String message, Throwable throwable ){
        		logger.warn( message, throwable );
        	}
        },
        /** 
         * Highest priority/level. Logs the most serious 
         * issues that should be addressed immediately. 
         */
        Error{
        	@Override
        	public void log( Logger logger, String message, Throwable throwable ){
        		logger.error( message, throwable );
        	}
        };
        
        static{
        	// Enum constants are created before this block runs, so values() is complete here. The
        	// longest names (Trace, Debug, Error) have 5 characters, so maxWidth becomes 5.
        	int max = -1;
        	
        	for( Level level : Level.values() ){
        		max = Math.max( level.name().length(), max );
        	}
        	
        	maxWidth = max;
        }
        
        /**
         * Must have no initializer: one would run after the static block above and overwrite the
         * computed width.
         */
        private static int maxWidth;
        
        /**
         * Calls the Logger method of the same level, e.g. Warn.log(l, m, t) calls l.warn(m, t).
         */
        public abstract void log( Logger logger, String message, Throwable throwable );
        
        public String formattedName(){
        	// pad levels for consistent printing
        	StringBuilder sb = new StringBuilder( "[" );
        	sb.append( name().toUpperCase() );
        	sb.append( "]" );
        	
        	// Pads shorter names to a common width. Info gives "[INFO] " and Warn gives "[WARN] ",
        	// both 7 characters like "[TRACE]".
        	for( int i = 0; i < maxWidth - name().length(); ++i ){
        		sb.append( " " );
        	}
        	
        	return sb.toString();
        }
        
        /**
         * Matching ignores case; null and unrecognized strings fall back to Info.
         */
        public static Level fromString( String levelStr ){
        	if( "trace".equalsIgnoreCase( levelStr ) ){
        		return Level.Trace;
        	}else if( "debug".equalsIgnoreCase( levelStr ) ){
        		return Level.Debug;
        	}else if( "info".equalsIgnoreCase( levelStr ) ){
        		return Level.Info;
        	}else if( "warn".equalsIgnoreCase( levelStr ) ){
        		return Level.Warn;
        	}else if( "error".equalsIgnoreCase( levelStr ) ){
        		return Level.Error;
        	}else{
        		return Level.Info;
        	}
        }
}
