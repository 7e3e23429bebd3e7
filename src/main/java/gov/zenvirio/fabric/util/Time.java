package gov.zenvirio.fabric.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static formatting helpers for durations and timestamps given in milliseconds.
 */
public class Time {


    /**
     * Formatted in the JVM default time zone and locale.
     */
    private static String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss z";

    /**
     * Uses at least two hour digits with no grouping, so 5 hours gives "05" and 123 hours gives
     * "123".
     */
    private static String HR_FORMAT = "#####00";

    private static String MS_FORMAT = "00";

    private static String ML_FORMAT = "000";



    /**
     * Prevents instantiation.
     */
    private Time() {
    }


    /**
     * Converts the supplied milliseconds into a string representation.
     *
     * @param millis time to translate
     * @return string representation
     */
    public static String showHMSM(long millis) {

        // Formats the sign once, because % and / on a negative value would make each field
        // negative.
        String n = millis < 0 ? "-" : "";
        millis = Math.abs(millis);

        // For example, 3723004 ms gives "01:02:03.004", with hours never wrapping at 24.
        long mil = millis % 1000;
        long sec = millis / 1000 % 60;
        long min = millis / 1000 / 60 % 60;
        long hrs = millis / 1000 / 60 / 60;

        return n + new DecimalFormat(HR_FORMAT).format(hrs)
                + ":" + new DecimalFormat(MS_FORMAT).format(min)
                + ":" + new DecimalFormat(MS_FORMAT).format(sec)
                + "." + new DecimalFormat(ML_FORMAT).format(mil);

    }


    /**
     * Converts the supplied milliseconds into a string representation.
     *
     * @param millis time to translate
     * @return string representation
     */
    public static String showHMS(long millis) {
        String n = millis < 0 ? "-" : "";
        millis = Math.abs(millis);

        // Truncates the milliseconds, so 59999 gives "00:00:59".
        long sec = millis / 1000 % 60;
        long min = millis / 1000 / 60 % 60;
        long hrs = millis / 1000 / 60 / 60;

        return n + new DecimalFormat(HR_FORMAT).format(hrs)
                + ":" + new DecimalFormat(MS_FORMAT).format(min)
                + ":" + new DecimalFormat(MS_FORMAT).format(sec);
    }


    /**
     * Converts the supplied milliseconds into a string representation.
     *
     * @param millis time to translate
     * @return string representation
     */
    public static String showDate(long millis) {

        // Creates a new SimpleDateFormat on each call because instances of that class are not
        // thread-safe.
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(millis));
    }
}
