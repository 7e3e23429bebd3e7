/*
 * Rejects a log when the logging class's package name starts with any given prefix, and accepts
 * the rest. A missing logger or logged class is still rejected; with no prefixes, every log with a
 * logged class passes.
 */
package gov.zenvirio.fabric.logging.filters;

import gov.zenvirio.fabric.logging.Logger;

public class ExcludedPackagesFilter extends PackageNameFilter
{
    public ExcludedPackagesFilter(String... excluded)
    {
        super(excluded);
    }

    @Override
    protected boolean accepts(Logger origin)
    {
        if (origin == null || origin.getLoggedClass() == null) return false;

        String pkgName = origin.getLoggedClass().getPackage().getName();
        for (String pkg : super.getPackageNames())
        {
            if (pkgName.startsWith(pkg)) return false;
        }

        return true;
    }
}
