package com.amazon.firelauncher.reccardproducer;

/**
 * Base interface to define result and status for different services requests.
 */
public interface QueryResult {
    /**
     * Enum for different values of QueryResult, we return SUCCESSFUL for successful
     * services' query, FAILED for failed case, and ABORTED for processes been aborted.
     */
    enum Status {
        SUCCESSFUL,
        FAILED,
        ABORTED
    }

    Status getStatus();

    /**
     * Number of recommendations involved. The default ABORTED result always gives zero.
     */
    int getCount();

    /**
     * May be null, and the default SUCCESSFUL result always returns null.
     */
    String[] getReasons();
}
