package gov.zenvirio.fabric.logging;

import gov.zenvirio.fabric.application.FabricComponentID;
import gov.zenvirio.fabric.system.FabricProcessType;

import java.io.IOException;
import java.util.List;

/**
 * {@link Searchable} signifies that the resource has the ability to queried for its log contents
 */
public interface Searchable extends java.rmi.Remote
{
    /**
     * read the entire contents of the log file provided.
     *
     * @param processID
     * @param fileName  the name of the file who's contents we will read
     * @param pid
     * @return all contents as a char array
     * @throws IOException
     */
    public char[] readLog( FabricComponentID processID, String fileName, int pid ) throws IOException;


    /**
     * Look through all log files (or only those which contain a certain substring) for the provided
     * substring.
     *
     * @param  query          The search query.
     * @param  logFileFilter  The file name substring that a log must contain in order to be searched.
     *                        If empty or null, then all log files are searched.
     * @return The search results.  Potentially empty, but never null.
     * @throws IOException If the file system failed while searching through the process's logs.
     */
    public List<SearchResult> searchLogs(String query, String logFileFilter, FabricProcessType... processTypes) throws IOException;
}
