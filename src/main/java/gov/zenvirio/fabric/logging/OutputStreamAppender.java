/*
 * Writes formatted log lines and stack traces that pass the inherited filtering to one output
 * stream, through a PrintStream wrapped around it. Every write, flush and close locks on the raw
 * stream, so concurrent loggers don't interleave within a line. Once close has run, all later
 * calls return without doing anything.
 */
package gov.zenvirio.fabric.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * {@link OutputStreamAppender} is a logging implementation which simply logs to an output stream.
 */
public class OutputStreamAppender extends FilteredAppender
{
    /** the {@link OutputStream} to write to */
    private OutputStream output;
    private PrintStream stream;
    /**
     * Set inside the lock by close, and checked first by every other method so nothing is written
     * after the stream is closed.
     */
    private boolean closed = false;

    public OutputStreamAppender(OutputStream output)
    {
        this.output = output;
        this.stream = new PrintStream(this.output);
    }

    public void close()
    {
        if (closed) return;

        synchronized(output)
        {
            closed = true;
            try
            {
                // Closes the raw stream rather than the PrintStream wrapper. An IOException is
                // only printed to standard error, and closed stays true either way.
                output.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void flush()
    {
        if (closed) return;

        synchronized(output)
        {
            stream.flush();
        }
    }

    @Override
    protected void printLogMessageImpl(String formattedLine, Level level, Logger origin)
    {
        if (closed) return;
        synchronized(output)
        {
            stream.println(formattedLine);
        }
    }

    @Override
    protected void printStackTraceImpl(Throwable t, Level level, Logger logger)
    {
        // A null throwable is skipped rather than printed.
        if (closed || t == null) return;

        synchronized(output)
        {
            t.printStackTrace(stream);
        }
    }
}
