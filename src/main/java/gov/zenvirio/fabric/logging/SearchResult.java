/*
 * Holds one match from a log search: the file and process it came from, the matched line with the
 * lines before and after it, and how many earlier matches the file had. Results sort active ones
 * first, then by process ID, process type and output type with nulls first, and finally by the
 * three context lines joined together. equals is defined by that ordering. The constructor leaves
 * the process ID null; it is filled in later through setFabricComponentID.
 */
package gov.zenvirio.fabric.logging;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.system.FabricProcessType;

import java.io.Serializable;
import java.util.Date;

/**
 * {@link SearchResult} stores the results of a grep across all running processes.
 */
public class SearchResult implements Comparable<SearchResult>, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Starts null, and only setFabricComponentID assigns it.
     */
    private FabricComponentID processID = null;
    private FabricProcessType processType;
    private OutputType outputType;
    private String fileName, prevLine, resultLine, nextLine;
    private long lastModified;
    private int priorMatches;
    private boolean active;

    public SearchResult(   FabricProcessType processType, OutputType outputType, String fileName,
                           String prevLine, String resultLine, String nextLine,
                           long lastModified, int priorMatches, boolean active )
    {
        this.processType = processType;
        this.outputType = outputType;
        this.fileName = fileName;
        this.prevLine = prevLine;
        this.resultLine = resultLine;
        this.nextLine = nextLine;
        this.active = active;
        this.priorMatches = priorMatches;
        this.lastModified = lastModified;
    }

    /**
     * Orders only by nullness: null sorts before non-null, and two non-null values tie at 0, so
     * they are not ranked any further.
     */
    private int nullCompare(Object t1, Object t2)
    {
        if (t1 == null)
        {
            if (t2 == null) return 0;
            else return -1;
        }
        else if (t2 == null) return 1;
        else return 0;
    }
    /**
     * Same null ordering, but two non-null values are ranked by their own compareTo. Java picks
     * this overload when both arguments are statically Comparable to their own type, as OutputType
     * is, which gives enum order (log4j before console).
     */
    private<T extends Comparable<T>> int nullCompare(T t1, T t2)
    {
        if (t1 == null)
        {
            if (t2 == null) return 0;
            else return -1;
        }
        else if (t2 == null) return 1;
        else return t1.compareTo(t2);
    }

    public FabricComponentID getFabricComponentID()
    {
        return processID;
    }

    public String getFileName()
    {
        return fileName;
    }

    public long getLastModificationTime()
    {
        return lastModified;
    }

    public String getNextLine()
    {
        return nextLine;
    }

    public OutputType getOutputType()
    {
        return this.outputType;
    }

    public String getPrevLine()
    {
        return prevLine;
    }

    public int getPriorMatchesInFile()
    {
        return priorMatches;
    }
    public FabricProcessType getProcessType()
    {
        return this.processType;
    }

    public String getResultLine()
    {
        return resultLine;
    }
    public boolean isActive()
    {
        return this.active;
    }
    @Override
    public int compareTo(SearchResult o)
    {
        // A null argument sorts after this result.
        int c = 1;
        if (o == null) return c;

        // Active results come before inactive ones whatever their other fields hold.
        if (this.active && !o.active) return -1;
        else if (!this.active && o.active) return 1;

        c = nullCompare(processID, o.processID);
        if (c != 0) return c;

        c = nullCompare(processType, o.processType);
        if (c != 0) return c;

        c = nullCompare(outputType, o.outputType);
        if (c != 0) return c;

        // Context lines are joined with newlines before comparing, and a null line becomes the
        // text "null". For example, prev "a", result "b" and next null compare as "a\nb\nnull".
        // File name, modification time and prior-match count are not compared.
        return (prevLine + "\n" + resultLine + "\n" + nextLine).compareTo(o.prevLine + "\n" + o.resultLine + "\n" + o.nextLine);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof SearchResult)) return false;

        // Equality follows compareTo, so results differing only in file name, modification time or
        // prior-match count are equal.
        return compareTo((SearchResult)o) == 0;
    }

    public int hashCode()
    {
        // Hashes only the joined context and the active flag, which compareTo also uses, so
        // results that compare equal get the same hash.
        return 31 * (prevLine + "\n" + resultLine + "\n" + nextLine).hashCode() + (active ? 1 : 0);
    }

    public void setFabricComponentID(FabricComponentID id)
    {
        processID = id;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("--- Search Result ---\n");

        sb.append("Process Type: "); sb.append(processType); sb.append('\n');
        sb.append("Output Type: "); sb.append(outputType); sb.append('\n');
        sb.append("Is Active? "); sb.append(isActive()); sb.append('\n');
        sb.append("File: "); sb.append(fileName); sb.append('\n');
        // lastModified is read as milliseconds since the epoch.
        sb.append("Last Modified: "); sb.append(new Date(this.lastModified)); sb.append('\n');
        sb.append("Prior occurences in file: "); sb.append(priorMatches); sb.append('\n');
        sb.append("Context:"); sb.append('\n');
        // Null neighbour lines are left out of the printed context, unlike in compareTo, where
        // they appear as "null".
        if (prevLine != null) {sb.append(prevLine); sb.append('\n');}
        sb.append(resultLine);
        if (nextLine != null) {sb.append('\n'); sb.append(nextLine);}

        return sb.toString();
    }
}
