package gov.zenvirio.fabric.system.config;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Provides a uniform interface to obtain properties from various
 * sources
 *
 */
public abstract class PropertySource {

    /**
     * Process-wide default, created lazily by getDefault or replaced through setDefault.
     */
    private static PropertySource instance;

    /**
     * Next source in the chain. Every read and write of it holds this object's monitor.
     */
    private PropertySource deferTo = null;

    protected PropertySource() {
    }


    /**
     * Gets the specified property, or null if not found
     * @param prop the property to retrieve
     * @return the specified string property, or null
     */
    protected abstract String getStringImpl(String prop);


    /**
     * Gets the specified boolean property, or the default value
     * if not found or malformed
     * @param prop the name of the property
     * @param def the default value
     * @return the property value, or the default
     */
    public boolean getBoolean(String prop, boolean def) {
        // Any text other than a case-insensitive "true" yields false. The default applies only
        // when no source in the chain has the property.
        boolean b = def;
        String v = getString(prop, null);
        if(v == null) {
            synchronized (this) {
                if(deferTo != null)
                    v = deferTo.getString(prop, null);
            }
        }
        if(v != null)
            b = Boolean.parseBoolean(v);
        return b;
    }


    /**
     * Gets the specified byte property, or the default value
     * if not found or malformed
     * @param prop the name of the property
     * @param def the default value
     * @return the property value, or the default
     */
    public byte getByte(String prop, byte def) {
        // Malformed or out-of-range text, such as "200" (outside -128..127), leaves the default in
        // place.
        byte b = def;
        try {
            String v = getString(prop, null);
            if(v == null) {
                synchronized (this) {
                    if(deferTo != null)
                        v = deferTo.getString(prop, null);
                }
            }
            if(v != null)
                b = Byte.parseByte(v);
        } catch(NumberFormatException e) {
            // swallow
        }
        return b;
    }


    /**
     * Gets the specified double property, or the default value
     * if not found or malformed
     * @param prop the name of the property
     * @param def the default value
     * @return the property value, or the default
     */
    public double getDouble(String prop, double def) {
        double d = def;
        try {
            String v = getString(prop, null);
            if(v == null) {
                synchronized (this) {
                    if(deferTo != null)
                        v = deferTo.getString(prop, null);
                }
            }
            if(v != null)
                d = Double.parseDouble(v);
        } catch(NumberFormatException e) {
            // swallow
        }
        return d;
    }


    /**
     * Gets the specified int property, or the default value
     * if not found or malformed
     * @param prop the name of the property
     * @param def the default value
     * @return the property value, or the default
     */
    public int getInt(String prop, int def) {
        int i = def;
        try {
            String v = getString(prop, null);
            if(v == null) {
                synchronized (this) {
                    if(deferTo != null)
                        v = deferTo.getString(prop, null);
                }
            }
            if(v != null)
                i = Integer.parseInt(v);
        } catch(NumberFormatException e) {
            // swallow
        }
        return i;
    }


    /**
     * Gets the specified long property, or the default value
     * if not found or malformed
     * @param prop the name of the property
     * @param def the default value
     * @return the property value, or the default
     */
    public long getLong(String prop, long def) {
        long l = def;
        try {
            String v = getString(prop, null);
            if(v == null) {
                synchronized (this) {
                    if(deferTo != null)
                        v = deferTo.getString(prop, null);
                }
            }
            if(v != null)
                l = Long.parseLong(v);
        } catch(NumberFormatException e) {
            // swallow
        }
        return l;
    }


    /**
     * Gets the specified short property, or the default value
     * if not found or malformed
     * @param prop the name of the property
     * @param def the default value
     * @return the property value, or the default
     */
    public short getShort(String prop, short def) {
        short s = def;
        try {
            String v = getString(prop, null);
            if(v == null) {
                synchronized (this) {
                    if(deferTo != null)
                        v = deferTo.getString(prop, null);
                }
            }
            if(v != null)
                s = Short.parseShort(v);
        } catch(NumberFormatException e) {
            // swallow
        }
        return s;
    }


    /**
     * Gets the specified string property, or the default value
     * if not found
     * @param prop the name of the property
     * @param def the default value
     * @return the property value, or the default
     */
    public String getString(String prop, String def) {
        // This source is asked first, then each deferTo in turn. The first non-null value wins,
        // and def is returned only when no source has the property.
        String s = getStringImpl(prop);
        if(s == null) {
            synchronized (this) {
                if(deferTo != null)
                    s = deferTo.getString(prop, def);
            }
        }
        if(s != null)
            return s;
        return def;
    }


    /**
     * Determines if this object (or the source it directly defers to)
     * has the specified property
     * @param prop the property to check for
     * @return whether this object has the specified property
     */
    public boolean has(String prop) {
        // Unlike getString, this looks only one level down. A property held only by the deferred
        // source's own deferTo is reported absent.
        String s = getStringImpl(prop);
        if(s == null) {
            synchronized (this) {
                if(deferTo != null)
                    s = deferTo.getStringImpl(prop);
            }
        }
        return s != null;
    }


    /**
     * Iterates through the current PropertySource, followed by the
     * sources it defers to
     * @return an iterator over this source and the sources it defers to
     */
    public Iterator<PropertySource> iterator() {
        // Walks from this source through each deferTo until one is null. A chain that points back
        // to an earlier source never ends.
        return new Iterator<PropertySource>() {

            private PropertySource ps = PropertySource.this;

            @Override
            public boolean hasNext() {
                return ps != null;
            }

            @Override
            public PropertySource next() {
                if(ps == null)
                    throw new NoSuchElementException();
                PropertySource n = ps;
                ps = ps.deferTo;
                return n;
            }

            @Override
            public void remove() {
                // Removal is unsupported. The chain changes only through
                // setDeferredPropertySource.
                throw new UnsupportedOperationException();
            }
        };
    }


    /**
     * Sets the PropertySource to defer to (if one can't find a
     * given property, the request is deferred to this one)
     * @param p the PropertySource to defer to
     */
    public void setDeferredPropertySource(PropertySource p) {
        synchronized (this) {
            // Passing null ends the chain at this source.
            deferTo = p;
        }
    }


    /**
     * Sets the default PropertySource to use for application
     * initialization
     * @param source the new default PropertySource
     */
    protected static void setDefault(PropertySource source) {
        // Replaces the default for all later getDefault calls, even if one was already created.
        instance = source;
    }


    /**
     * Gets the default PropertySource to use for application
     * initialization. This is a VMArgumentsPropertySource which
     * defers to a ConfigurationContainerPropertySource reading
     * cfg/fabric.properties, if that file could be read.
     *
     * @return the default PropertySource to use for application
     * initialization
     */
    public static PropertySource getDefault() {
        if(instance != null)
            return instance;
        synchronized (PropertySource.class) {
            if(instance == null) {
                // System properties take precedence over the file, because the file source is
                // attached as the one deferred to.
                VMArgumentsPropertySource v = new VMArgumentsPropertySource();
                try {
                    // This is a relative path, resolved against the process working directory.
                    File f = new File("cfg", "fabric.properties");
                    ConfigurationContainer c = new ConfigurationContainer(f);
                    // A missing or unreadable file leaves the system-property source with no
                    // deferral, instead of failing.
                    v.setDeferredPropertySource(new ConfigurationContainerPropertySource(c));
                } catch(Exception e) {
                    // swallow
                }

                instance = v;
            }
        }
        return instance;
    }
}
