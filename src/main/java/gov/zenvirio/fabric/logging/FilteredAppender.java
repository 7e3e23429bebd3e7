/*
 * Screens every log message and stack trace through a set of registered filters, and passes it to
 * the subclass's print method only when each filter accepts it. Filters are kept in the order they
 * were added, and every read or change of the set locks on the set itself, so filters can be added
 * or removed while other threads are logging.
 */
package gov.zenvirio.fabric.logging;

import java.util.LinkedHashSet;
import java.util.Set;

/** 
 * Extends the {@link Appender} interface, but provides functionality for 
 * filtered input to any subclass.
 */
public abstract class FilteredAppender implements Appender{

    private Set<Filter> filters;
    
    protected FilteredAppender(){
            filters = new LinkedHashSet<Filter>();
    }
    
    protected abstract void printLogMessageImpl( String line, Level logLevel, Logger origin );
    
    protected abstract void printStackTraceImpl( Throwable line, Level logLevel, Logger origin );
    
    /**
     * Stops at the first filter that rejects the message; an empty filter set accepts everything.
     */
    private boolean acceptedByAllFilters( String line, Level logLevel, Logger origin ){
    	synchronized (filters) {
			for( Filter f : filters ){
					if( !f.acceptsLog( line, logLevel, origin ) ){
							return false;
					}
			}
			return true;
		}
    }
    
    private boolean acceptedByAllFilters( Throwable line, Level logLevel, Logger origin ){
    	synchronized (filters) {
			for( Filter f : filters ){
					if( !f.acceptsStackTrace( line, logLevel, origin ) ){
							return false;
					}
			}
			return true;
		}
    }
    
    
	/**
	 * Adding a filter that is already present has no effect, since the set ignores duplicates.
	 */
	public void addFilter( Filter filter ){
    	synchronized (filters) {
    		
			filters.add( filter );
		}
    }
    
    public void removeFilter( Filter filter ){
	    synchronized (filters) {
	    	
	    	filters.remove( filter );
		}
    }
    
    /**
     * Filtering runs on the calling thread, before the subclass method is reached.
     */
    public void printLogMessage( String line, Level logLevel, Logger origin ){
        if( !acceptedByAllFilters( line, logLevel, origin ) ){
                return;
        }
        printLogMessageImpl( line, logLevel, origin );
    }
    
    public void printStackTrace( Throwable line, Level logLevel, Logger origin ){
        if( !acceptedByAllFilters( line, logLevel, origin ) ){
                return;
        }
        printStackTraceImpl( line, logLevel, origin );
    }
}
