package com.amazon.fireappscardproducer.apps;

import java.util.Set;

/**
 * Interface for things dealing with auto-downloaded apps.
 */
public interface AutoDownloadedAppState {

    /**
     * Returns whether a package was auto downloaded.
     *
     * @param appId AppId
     * @return whether package was auto downloaded
     */
    boolean isAutoDownloadedApp(AppId appId);

    /**
     * Returns whether the download of a package is complete.
     *
     * @param appId AppId
     * @return whether the download is complete
     */
    boolean isDownloadComplete(AppId appId);

    /**
     * Informs system that download just completed.
     *
     * @param appId AppId
     */
    void saveDownloadComplete(AppId appId);

    /**
     * Returns set of auto downloaded packages.
     *
     * @return set of auto downloaded packages.
     */
    Set<String> getAutoDownloadedPackages();
}
