package com.amazon.firelauncher.reccardproducer.users;

/**
 * Locale that is used to prioritize per suppression entry
 */
public interface Locale {
    /**
     *
     * @return legacy COR
     */
    String getCor();

    /**
     *
     * @return legacy PFM
     */
    String getPfm();

    /**
     * e.g. COR_PFM, COR, PFM, default
     * @return the suppression keys in priority order
     */
    String[] getSuppressionKeys();
}
