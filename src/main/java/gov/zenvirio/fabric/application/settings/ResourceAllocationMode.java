package gov.zenvirio.fabric.application.settings;

/**
 * ApplicationSettings defaults to DYNAMIC, and DEDICATED turns idle rebalancing off.
 */
public enum ResourceAllocationMode {
    /** Resources are used from worker nodes on an as-needed basis. */
    DYNAMIC,
    /** A mixture of dedicated and dynamic resources. */
    MIXED,
    /** A static, a-priori resource set. Idle rebalance is disabled in this mode. */
    DEDICATED,
}
