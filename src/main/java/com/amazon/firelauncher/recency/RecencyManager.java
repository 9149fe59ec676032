package com.amazon.firelauncher.recency;

/**
 * Manages the stored recency of recommendations.
 */
public interface RecencyManager {
    /**
     * Clears the recency from the recommendations.
     */
    void clearRecency();

    /** Must be called when no more interactions can be expected.
     */
    void tearDown();

}
