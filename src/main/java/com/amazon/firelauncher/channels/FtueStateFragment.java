package com.amazon.firelauncher.channels;

import com.amazon.firelauncher.services.MapCache;

/**
 *  Interface for fragments that set up their view according to the FTUE state.
 */
public interface FtueStateFragment {

    /**
     * Sets up the view state for FTUE.
     *
     * @param contentTypeTimeMap       map of content types to their times
     * @param accountAgeInMilliseconds the account age in milliseconds
     */
    void setUpFtueViewState(final MapCache contentTypeTimeMap, final long accountAgeInMilliseconds);

}
