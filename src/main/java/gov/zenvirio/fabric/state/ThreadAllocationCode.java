package gov.zenvirio.fabric.state;

/**
 * The ThreadAllocationCode class represents thread allocation to applications in a concise
 * way, encoding a Status and a Cause in a single byte.
 */
public class ThreadAllocationCode {

    /**
     * The possible thread allocation states on each host.
     */
    public enum Status {

        /**
         * The maximum number of threads allowed by the host's resource policy are currently running.
         */
        Optimal {
            @Override
            public String description() {
                return "The maximum number of threads allowed by the hosts's resource policy are currently running.";
            }
        },

        /**
         * Fewer threads than the host's resource policy allows are running at this time.
         */
        Under_Provisioned {
            @Override
            public String description() {
                return "Fewer threads than the host's resource policy allows are running at this time.";
            }
        },

        /**
         * No application threads are running at this time.
         */
        Unallocated {
            @Override
            public String description() {
                return "No application threads are running at this time.";
            }
        },

        /**
         * An unknown allocation status; also used for out-of-range or missing values.
         */
        Unknown;

        @Override
        public String toString() {
            // Underscores become spaces, for example "Under Provisioned".
            return this.name().replace("_", " ");
        }

        /**
         * Constants that do not override this return an empty description.
         */
        public String description() {
            return "";
        }

    }

    /**
     * The possible reasons that a thread is in its current thread allocation state.
     */
    public enum Cause {

        /**
         * The maximum number of threads allowed by the system have been reached.
         */
        Fully_Utilized,

        /**
         * The host has not enough physical memory to allow for running more threads.
         */
        Insufficient_Memory {
            @Override
            public String description() {
                return "This host does not have enough RAM to run more than the current number of threads.";
            }
        },

        /**
         * Host policy prevents more threads from running.
         */
        Host_Policy_Limit_Reached {
            @Override
            public String description() {
                return "Host policy prevents more threads from running.";
            }
        },

        /**
         * User-assigned application thread limits have been reached.
         */
        Application_Thread_Limit_Reached {
            @Override
            public String description() {
                return "User-defined thread limits are preventing more threads from running.";
            }
        },

        Host_Incompatibility {
            @Override
            public String description() {
                return "This host is not compatible with one or more applications.";
            }
        },

        Node_Failure {
            @Override
            public String description() {
                return "Node failure(s) on this host are causing sub-optimal thread allocation.";
            }
        },

        No_Running_Applications,

        /**
         * Any reason other than the ones listed above.
         */
        Unknown;

        @Override
        public String toString() {
            return this.name().replace("_", " ");
        }

        public String description() {
            return "";
        }

    }

    /**
     * Creates an 8-bit encoding of the given Status and Cause.
     *
     * @param status a Status.
     * @param cause  a Cause.
     * @return a 8-bit encoding of the given parameters. If either argument is null,
     *         Unknown is substituted in place of the null value and the resulting encoding
     *         is returned.
     */
    public static
    byte encode(Status status, Cause cause) {

        if (status == null) status = Status.Unknown;
        if (cause == null) cause = Cause.Unknown;

        // Status goes in the high four bits and cause in the low four. The codes depend on enum
        // ordinals, so reordering constants changes the meaning of stored codes. Example:
        // Unallocated (2) with Host_Policy_Limit_Reached (2) gives 0x22.
        byte statusBits = (byte) (status.ordinal() << 4);
        byte causeBits = (byte) (cause.ordinal() & 0xf);

        // Unknown with Unknown encodes as 0x37.
        return (byte) (statusBits | causeBits);

    }

    /**
     * Given the values and index parameters, checks whether the index is out
     * of range. If so, the last element in the array is returned. Otherwise,
     * the appropriate element is returned.
     *
     * @param values the array to index.
     * @param idx    the index to check.
     * @param <T>    the type of array
     * @return the element at the given index, or the last element if the index is out of range.
     */
    private static
    <T> T getEnum(T[] values, int idx) {
        // Relies on Unknown being declared last in both enums.
        if (idx < 0 || idx >= values.length) {
            return values[values.length - 1];
        }
        return values[idx];
    }

    /**
     * Converts an encoded byte value to its Status representation.
     *
     * @param encoded a byte produced by the encode method.
     * @return the Status produced by the given encoded param.
     */
    public static
    Status getStatus(byte encoded) {
        // The byte shift sign-extends, and the mask drops those sign bits. Values from 4 to 15
        // decode as Unknown.
        return getEnum(Status.values(), (encoded >> 4) & 0xf);
    }

    /**
     * Converts an encoded byte value to its Cause representation.
     *
     * @param encoded a byte produced by the encode method.
     * @return the Cause produced by the given encoded param.
     */
    public static
    Cause getCause(byte encoded) {
        // Only the low three bits are read, so cause ordinals 0 to 7 round-trip.
        return getEnum(Cause.values(), encoded & 0x7);
    }

}
