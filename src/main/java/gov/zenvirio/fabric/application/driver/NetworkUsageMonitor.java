/*
 * Keeps upload and download rates for one client, in bytes per second, derived from cumulative
 * byte counters sampled on each update call. Each update yields the rate since the previous
 * sample, the highest such rate so far and the average since construction; the getters return the
 * values from the last update.
 */
package gov.zenvirio.fabric.application.driver;

import gov.zenvirio.fabric.application.client.DriverRemoteClient;

/**
 * Utility class for tracking network usage stats at a client.
 *
 */
public class NetworkUsageMonitor
{
    private long  prevBytesSubmitted  = 0;
    private long  prevBytesReturned   = 0;

    // Time stamps and rates for tracking network usage
    private long  start;
    private long  prevTimeStamp;
    private long  curUpBaud           = 0;
    private long  avgUpBaud           = 0;
    private long  maxUpBaud           = 0;
    private long  curDownBaud         = 0;
    private long  avgDownBaud         = 0;
    private long  maxDownBaud         = 0;

    public NetworkUsageMonitor()
    {
        // The average's base time and the first sampling interval both start at construction.
        prevTimeStamp = start = System.currentTimeMillis();
    }

    public void update(DriverRemoteClient c)
    {
        // The client's received count is tracked as upload and its sent count as download.
        long  sub     = c.getJobBytesReceived();
        long  ret     = c.getJobBytesSent();
        long  curTime = System.currentTimeMillis();
        long  elapsed = curTime - prevTimeStamp;

        // Rate is byte delta over elapsed seconds: going from 1000 to 5000 bytes over 2000 ms
        // gives 4000 / 2.0 = 2000.
        long upBaud   = (long)((sub-prevBytesSubmitted) / (elapsed /1000.0));
        long downBaud = (long)((ret-prevBytesReturned)  / (elapsed /1000.0));

        maxUpBaud     = Math.max(maxUpBaud, upBaud);
        maxDownBaud   = Math.max(maxDownBaud, downBaud);

        prevTimeStamp      = curTime;
        prevBytesSubmitted = sub;
        prevBytesReturned  = ret;
        curUpBaud          = upBaud;
        curDownBaud        = downBaud;
        // Averages use totals since construction, e.g. 6000 bytes after 3000 ms gives 2000.
        avgUpBaud          = (long)(sub / ((curTime-start)/1000.0));
        avgDownBaud        = (long)(ret / ((curTime-start)/1000.0));
    }

    public long getBytesSubmitted()
    {
        return prevBytesSubmitted;
    }

    public long getBytesReturned()
    {
        return prevBytesReturned;
    }

    public long getLastUpdateTime()
    {
        return prevTimeStamp;
    }

    public long getUploadBaud()
    {
        return curUpBaud;
    }

    public long getMaxUploadBaud()
    {
        return maxUpBaud;
    }

    public long getDownloadBaud()
    {
        return curDownBaud;
    }

    public long getMaxDownloadBaud()
    {
        return maxDownBaud;
    }

    public long getAvgUploadBaud()
    {
        return avgUpBaud;
    }

    public long getAvgDownloadBaud()
    {
        return avgDownBaud;
    }

}
