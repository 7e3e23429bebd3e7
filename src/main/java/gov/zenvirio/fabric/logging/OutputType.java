/*
 * Classifies a log file as console output when its lower-cased name contains "stdout" or "stderr",
 * and as log4j output otherwise.
 */
package gov.zenvirio.fabric.logging;

import java.io.File;

public enum OutputType
{
    log4j,
    console;

    public static OutputType getOutputTypeForFile( File file )
    {
        String name = file.getName().toLowerCase();
        if (name.contains("stdout") || name.contains("stderr")) return console; else return log4j;
    }
}
