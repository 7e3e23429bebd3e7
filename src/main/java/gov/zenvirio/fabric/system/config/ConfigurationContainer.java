package gov.zenvirio.fabric.system.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Container (really, a wrapper of HashMap<String, String[]> in the
 * fashion of the Properties class) which allows for properties
 * (in the fashion of key/value(s) pairs) to easily be written to
 * and read from Java properties files.
 *
 */
public class ConfigurationContainer implements Serializable, Cloneable {

    /**
     * Only the property map is serialized. location is transient, so a deserialized container
     * reports a null path until it is written somewhere.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Internal container for this ConfigurationContainer
     */
    private HashMap<String, String[]> propertyValuePairs = new HashMap<String, String[]>();

    /**
     * The path to this configuration file
     */
    private transient File location;


    /**
     * Default constructor.
     */
    public ConfigurationContainer() {
    }


    /**
     * Constructor that reads in a properties file and adds all of
     * its properties to this container.
     * @param configFile the file to read from
     * @throws IOException thrown if things go wrong
     * @throws FileNotFoundException thrown if things go wrong
     */
    public ConfigurationContainer(File configFile) throws FileNotFoundException, IOException {
        // The file is read before location is set. A null file gives an empty container with a
        // null location.
        this();
        if(configFile != null)
            readConfigurationFile(configFile);
        this.location = configFile;
    }


    /**
     * Constructs a ConfigurationContainer object out of the given string
     * which is assumed to be in the format of a configuration file
     * @param configFileContents the string in the form of a configuration file
     */
    public ConfigurationContainer(String configFileContents) {
        this();
        if(configFileContents == null || configFileContents.isEmpty())
            return;
        // Same line rules as readConfigurationFile. Lines are trimmed, and lines starting with '#'
        // or lacking '=' are skipped. The key is the text before the first '='. The rest is split
        // on commas into trimmed values. Splitting on "\n" alone still handles CRLF text because
        // each line is trimmed.
        String[] lines = configFileContents.split("\n");
        for (String line : lines) {
            line = line.trim();
            if(line.startsWith("#") || !line.contains("="))
                continue;
            // String.split drops trailing empty strings, so "key =" yields one element and the
            // line is skipped.
            String[] split = line.split("=");
            if(split == null || split.length < 2)
                continue;
            // Rejoins everything after the first '=' so values may contain '='. For example, "url
            // = a=b, c" gives key "url" with values ["a=b", "c"].
            if(split.length > 2) {
                String concat = split[1];
                for(int i=2;i<split.length;i++)
                    concat += "=" + split[i];
                split[1] = concat;
            }
            String property = split[0].trim();
            String[] values = split[1].split(",");
            if(values.equals(""))
                continue;
            for(int i=0;i<values.length;i++)
                values[i] = values[i].trim();
            // A later line with the same key replaces the earlier values.
            propertyValuePairs.put(property, values);
        }
    }



    /**
     * Sets the specified property to the given comma-separated array
     * of values. See {@link HashMap#put(Object, Object)}
     * for details
     * @param propName name of the property to get
     * @param values array of values to be set.
     * @return just what {@link HashMap#put(Object, Object)} returns
     */
    public String[] setPropertyValues(String propName, String[] values) {
        // The array is stored by reference, so later changes to it by the caller show up in this
        // container.
        return propertyValuePairs.put(propName, values);
    }

    /**
     * Sets the specified property using the given string. If the
     * string is comma-separated, the separate values will be split
     * and put on the property as an array of values
     * @param propName the name of the property to set
     * @param value a string representing the property's value(s).
     * If containing commas, the parts will be split and set as an array of values
     * @return the old value for this property, or null if there was none
     */
    public String[] setPropertyString(String propName, String value) {
        String comma = ",";
        String[] v = null;
        // value must not be null. Parts are trimmed only when a comma is present: "a, b" gives
        // ["a", "b"], but " a" is kept as " a".
        if(value.contains(comma)) {
            v = value.split(comma);
            for(int i=0;i<v.length;i++)
                v[i] = v[i].trim();
        } else
            v = new String[] { value };
        return setPropertyValues(propName, v);
    }


    /**
     * Sets a property that is a short
     * @param propName name of the property to set
     * @param value the value of the property
     * @return the old value for this property, or null if there
     * was none
     */
    public String[] setPropertyShort(String propName, short value) {
        return setPropertyString(propName, "" + value);
    }


    /**
     * Sets a property that is an int
     * @param propName name of the property to set
     * @param value the value of the property
     * @return the old value for this property, or null if there
     * was none
     */
    public String[] setPropertyInt(String propName, int value) {
        return setPropertyString(propName, "" + value);
    }


    /**
     * Sets a property that is a long
     * @param propName name of the property to set
     * @param value the value of the property
     * @return the old value for this property, or null if there
     * was none
     */
    public String[] setPropertyLong(String propName, long value) {
        return setPropertyString(propName, "" + value);
    }


    /**
     * Sets a property that is a double
     * @param propName name of the property to set
     * @param value the value of the property
     * @return the old value for this property, or null if there
     * was none
     */
    public String[] setPropertyDouble(String propName, double value) {
        // Stored as Double's string form, e.g. 0.5 as "0.5" and 1e-7 as "1.0E-7". Both parse back
        // with getPropertyDouble.
        return setPropertyString(propName, "" + value);
    }


    /**
     * Sets a property that is a boolean
     * @param propName name of the property to set
     * @param value the value of the property
     * @return the old value for this property, or null if there
     * was none
     */
    public String[] setPropertyBoolean(String propName, boolean value) {
        return setPropertyString(propName, "" + value);
    }


    /**
     * Gets the property value{s} for the specified property.
     * See {@link HashMap#get(Object)} for details
     * @param propName name of the property to get values for
     * @param def the default values to return if not found
     * @return value for the specified property
     */
    public String[] getPropertyValues(String propName, String[] def) {
        String[] val = propertyValuePairs.get(propName);
        if(val == null)
            return def;
        return val;
    }


    /**
     * Gets the first property value - if any - for the specified property
     * @param propName the name of the property
     * @param def the default value to return if not found
     * @return the first property value for the specified property, or the
     * default if not found
     */
    public String getPropertyString(String propName, String def) {
        String[] s = getPropertyValues(propName, null);
        if(s == null)
            return def;
        // Only the first of several comma-separated values is returned.
        return s[0];
    }


    /**
     * Gets the first property value - if any - for the specified property
     * as a short
     * @param propName the name of the property
     * @param def the default value to return if not found
     * @return the first property value for the specified property, or the
     * default if not found
     */
    public short getPropertyShort(String propName, short def) {
        String[] s = getPropertyValues(propName, null);
        if(s == null)
            return def;
        try {
             // Malformed or out-of-range text, such as "40000" (above 32767), falls back to the
             // default rather than throwing.
             return Short.parseShort(s[0]);
        } catch(NumberFormatException e) {
            return def;
        }
    }


    /**
     * Gets the first property value - if any - for the specified property
     * as an int
     * @param propName the name of the property
     * @param def the default value to return if not found
     * @return the first property value for the specified property, or the
     * default if not found
     */
    public int getPropertyInt(String propName, int def) {
        String[] s = getPropertyValues(propName, null);
        if(s == null)
            return def;
        try {
             return Integer.parseInt(s[0]);
        } catch(NumberFormatException e) {
            return def;
        }
    }


    /**
     * Gets the first property value - if any - for the specified property
     * as a long
     * @param propName the name of the property
     * @param def the default value to return if not found
     * @return the first property value for the specified property, or the
     * default if not found
     */
    public long getPropertyLong(String propName, long def) {
        String[] s = getPropertyValues(propName, null);
        if(s == null)
            return def;
        try {
             return Long.parseLong(s[0]);
        } catch(NumberFormatException e) {
            return def;
        }
    }


    /**
     * Gets the first property value - if any - for the specified property
     * as a double
     * @param propName the name of the property
     * @param def the default value to return if not found
     * @return the first property value for the specified property, or the
     * default if not found
     */
    public double getPropertyDouble(String propName, double def) {
        String[] s = getPropertyValues(propName, null);
        if(s == null)
            return def;
        try {
             return Double.parseDouble(s[0]);
        } catch(NumberFormatException e) {
            return def;
        }
    }


    /**
     * Gets the first property value - if any - for the specified property
     * as a boolean
     * @param propName the name of the property
     * @param def the default value to return if not found
     * @return the first property value for the specified property, or the
     * default if not found
     */
    public boolean getPropertyBoolean(String propName, boolean def) {
        String[] s = getPropertyValues(propName, null);
        if(s == null)
            return def;
        try {
             // Boolean.parseBoolean never throws. Any text other than a case-insensitive "true"
             // gives false, so the default applies only when the property is absent.
             return Boolean.parseBoolean(s[0]);
        } catch(NumberFormatException e) {
            return def;
        }
    }


    /**
     * Gets all property keys set on this object
     * @return all property keys currently set
     */
    public List<String> getProperties() {
        // Returns a fresh, sorted copy of the keys, so changing it does not affect the container.
        LinkedList<String> s = new LinkedList<String>(propertyValuePairs.keySet());
        Collections.sort(s);
        return s;
    }


    /**
     * Gets the path of this configuration file
     * @return the path of this configuration file
     */
    public File getPath() {
        return location;
    }


    /**
     * Removes the specified property from this container
     * @param propertyName the name of the property to remove
     */
    public void removeProperty(String propertyName) {
        propertyValuePairs.remove(propertyName);
    }


    /**
     * Determines whether this container contains the specified
     * property
     * @param propertyName the name of the property to check for
     * @return whether this container contains the specified property
     */
    public boolean containsProperty(String propertyName) {
        return propertyValuePairs.containsKey(propertyName);
    }


    /**
     * Reads the configuration file and sets all of its properties
     * @param f the file to read from
     * @throws IOException thrown if something goes wrong
     */
    public void readConfigurationFile(File f) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(f));
        while(reader.ready()) {
            // Entries from the file are added on top of existing ones. Keys not in the file are
            // kept, and keys in the file overwrite.
            String line = reader.readLine().trim();
            if(line.startsWith("#") || !line.contains("="))
                continue;
            String[] split = line.split("=");
            if(split.length < 2)
                continue;
            if(split.length > 2) {
                String concat = split[1];
                for(int i=2;i<split.length;i++)
                    concat += "=" + split[i];
                split[1] = concat;
            }

            String property = split[0].trim();
            String[] values = split[1].split(",");
            if(values.equals(""))
                continue;
            for(int i=0;i<values.length;i++)
                values[i] = values[i].trim();
            propertyValuePairs.put(property, values);
        }
        reader.close();
    }


    /**
     * Writes this configuration container to the specified location
     * in the form of a properties file. Will create the file if
     * necessary
     * @param location the location to write this configuration container to
     * @return whether configuration file was written
     * @throws IOException thrown if something goes wrong
     * @throws FileNotFoundException thrown if something goes wrong
     */
    public boolean writeConfigurationFile(File location) throws FileNotFoundException, IOException {
        if(location == null)
            return false;
        // An existing file is overwritten. False is returned only when the file is missing and
        // cannot be created.
        if(!location.exists() && !location.createNewFile())
            return false;
        // location is updated before writing, so getPath and the no-argument writer refer to this
        // file from now on.
        this.location = location;
        PrintWriter pw = new PrintWriter(this.location);
        // Writes exactly toString(), which readConfigurationFile can read back. A single value
        // that itself contains a comma comes back as two values.
        pw.print(this);
        pw.flush();
        pw.close();
        return true;
    }


    /**
     * Writes this configuration container to the specified location
     * in the form of a properties file. Will create the file if
     * necessary
     * @param location the path of the location to write this
     *        configuration container to
     * @return whether configuration file was written
     * @throws IOException thrown if something goes wrong
     * @throws FileNotFoundException thrown if something goes wrong
     */
    public boolean writeConfigurationFile(String location) throws FileNotFoundException, IOException {
        return writeConfigurationFile(new File(location));
    }


    /**
     * Writes this configuration container to its current location
     * in the form of a properties file. Will create the file if
     * necessary
     * @return whether configuration file was written
     * @throws IOException thrown if something goes wrong
     */
    public boolean writeConfigurationFile() throws IOException {
        // With no location set, this returns false without writing.
        return writeConfigurationFile(location);
    }


    /**
     * Gets this configuration container as a configuration file in string format
     */
    @Override
    public String toString() {
        // The output is a header comment naming this class, then one "key = v1, v2" line per
        // property in key order. Sorting makes the text, and so hashCode, independent of map
        // iteration order.
        String string = "# " + ConfigurationContainer.class.getName() + ":\n\n";
        LinkedList<String> properties = new LinkedList<String>(propertyValuePairs.keySet());
        Collections.sort(properties);
        for(String property : properties) {
            String[] values = propertyValuePairs.get(property);
            if(values == null)
                continue;
            string += property + " = " + values[0];
            for(int i=1;i<values.length;i++)
                string += ", " + values[i];
            string += "\n";
        }
        return string;
    }


    @Override
    public ConfigurationContainer clone() {
        try {
            // super.clone copies location. The map is replaced and each value array copied, so
            // changing the clone's arrays does not reach this container.
            ConfigurationContainer clone = (ConfigurationContainer) super.clone();
            clone.propertyValuePairs = new HashMap<String, String[]>();
            for(String s : propertyValuePairs.keySet()) {
                String[] v = propertyValuePairs.get(s);
                clone.propertyValuePairs.put(s, Arrays.copyOf(v, v.length));
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot occur in practice, since this class implements Cloneable.
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public boolean equals(Object o) {
        if(! (o instanceof ConfigurationContainer))
            return false;

        ConfigurationContainer cc = (ConfigurationContainer) o;
        // Compares keys and values element by element. location is ignored.
        if(propertyValuePairs.size() != cc.propertyValuePairs.size())
            return false;
        for(String k : propertyValuePairs.keySet()) {
            if(! cc.propertyValuePairs.containsKey(k))
                return false;
            String[] s1 = propertyValuePairs.get(k), s2 = cc.propertyValuePairs.get(k);
            if(s1 == null && s2 == null)
                continue;
            if(s1.length != s2.length)
                return false;
            for(int i=0;i<s2.length;i++)
                if(!s1[i].equals(s2[i]))
                    return false;
        }
        return true;
    }


    @Override
    public int hashCode() {
        // Containers equal under equals have the same keys and values, so they produce the same
        // sorted text and the same hash.
        return toString().hashCode();
    }


    /**
     * Merges the two given configuration containers, giving precedence
     * to the first. Properties in c2 that are not in c1 will be added.
     * Properties in both take the values of c1.
     *
     * NOTE: If c1 is not null and c2 is null, c1 is returned. If c1 is null and c2 is not null, c2 is returned.
     * @param c1 the higher precedence configuration container
     * @param c2 the lower precedence configuration container
     * @return the merged configuration container of c1 and c2
     */
    public static ConfigurationContainer merge(ConfigurationContainer c1, ConfigurationContainer c2) {
        // When exactly one argument is null, the other is returned itself, not a copy.
        if(c1 != null && c2 == null)
            return c1;
        if(c1 == null && c2 != null)
            return c2;
        // c2 is copied first and c1 second, so c1 wins on shared keys. For example, c1 {a=1} and
        // c2 {a=2, b=3} give {a=1, b=3}. Value arrays are shared with the inputs, not copied.
        ConfigurationContainer c = new ConfigurationContainer();
        for(String s : c2.propertyValuePairs.keySet())
            c.propertyValuePairs.put(s, c2.propertyValuePairs.get(s));
        for(String s : c1.propertyValuePairs.keySet())
            c.propertyValuePairs.put(s, c1.propertyValuePairs.get(s));
        // The merged result takes c1's location.
        c.location = c1.location;
        return c;
    }
}
