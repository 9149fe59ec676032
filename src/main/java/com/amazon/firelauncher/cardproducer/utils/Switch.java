package com.amazon.firelauncher.cardproducer.utils;

/**
 * A switch act as a feature toggle that enables/disables certain features/code branches.
 */
public interface Switch {
    /**
     * Get whether this switch is enabled.
     * @return True if this switch is enabled
     */
    boolean enabled();
}
