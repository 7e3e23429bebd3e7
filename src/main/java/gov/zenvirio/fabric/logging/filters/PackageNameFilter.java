/*
 * Base for filters that decide by the logging class's package. It keeps the non-null package names
 * given at construction and routes both log lines and stack traces to one accepts check, which
 * ignores the message, throwable and level.
 */
package gov.zenvirio.fabric.logging.filters;

import gov.zenvirio.fabric.logging.Filter;
import gov.zenvirio.fabric.logging.Level;
import gov.zenvirio.fabric.logging.Logger;

import java.util.LinkedList;
import java.util.List;

public abstract class PackageNameFilter implements Filter
{
    private final List<String> basePackages = new LinkedList<String>();

    protected PackageNameFilter(String...packageNames)
    {
        for (String pkg : packageNames)
        {
            // Null entries are dropped, so subclasses never see a null prefix.
            if (pkg != null) this.basePackages.add(pkg);
        }
    }

    protected abstract boolean accepts(Logger origin);

    /**
     * Returns the live list rather than a copy.
     */
    protected List<String> getPackageNames() {return basePackages;}

    public boolean acceptsLog(String log, Level level, Logger origin)
    {
        return accepts(origin);
    }

    public boolean acceptsStackTrace(Throwable t, Level level, Logger origin)
    {
        return accepts(origin);
    }
}
