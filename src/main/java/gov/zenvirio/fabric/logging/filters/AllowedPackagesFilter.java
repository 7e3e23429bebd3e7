/*
 * Accepts a log only when the logging class's package name starts with one of the given prefixes.
 * A missing logger or logged class is rejected, and with no prefixes nothing passes.
 */
package gov.zenvirio.fabric.logging.filters;

import gov.zenvirio.fabric.logging.Logger;

public class AllowedPackagesFilter extends PackageNameFilter
{
    public AllowedPackagesFilter(String... allowed)
    {
        super(allowed);
    }

    @Override
    protected boolean accepts(Logger origin)
    {
        if (origin == null || origin.getLoggedClass() == null) return false;

        String pkgName = origin.getLoggedClass().getPackage().getName();
        for (String pkg : super.getPackageNames())
        {
            // This is a plain prefix match, so "com.foo" also admits "com.foobar" as well as
            // "com.foo.bar".
            if (pkgName.startsWith(pkg)) return true;
        }

        return false;
    }
}
