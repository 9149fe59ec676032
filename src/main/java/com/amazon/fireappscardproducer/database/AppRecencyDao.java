package com.amazon.fireappscardproducer.database;

import com.amazon.fireappscardproducer.Destroyable;
import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;

import java.util.List;

/**
 * DAO for persisting and retrieving app data for app recommendations
 */
public interface AppRecencyDao extends Destroyable {

    /**
     * Gets an app by package and activity name (unique app identifier, together)
     *
     * @param packageName  the app package
     * @param activityName the app activity
     * @return Returns the requested app, or null if not found.
     */
    App getApp(String packageName, String activityName);

    /**
     * Get all apps by package name
     *
     * @param packageName the package name
     * @return Returns a list of apps in the given package
     */
    List<App> getAppsByPackage(final String packageName);

    /**
     * Get all apps by type
     *
     * @param type the type
     * @return Returns a list of apps of the given type
     */
    List<App> getAppsByType(final String type);

    /**
     * Gets all apps by ASIN
     *
     * @param asin the asin
     * @return Returns a list of all apps with the given ASIN. May be an empty list.
     */
    List<App> getAppsByAsin(final String asin);

    /**
     * Get all apps
     *
     * @return Returns all apps
     */
    List<App> getApps();

    /**
     * Get apps meeting the criteria
     *
     * @param type     the app types
     * @param accessed whether the app has been accessed
     * @param count    the number of apps, or null if all apps
     * @return Returns a list of apps
     */
    List<App> getUnsuppressedApps(List<String> type, Boolean accessed, Integer count);

    /**
     * Get all apps corresponding to the packages of auto-downloaded apps from {@link AutoDownloadedAppState#getAutoDownloadedPackages()}
     *
     * @return Returns all apps which were auto-downloaded to the device
     */
    List<App> getAutoDownloadedApps();

    /**
     * Mark the given app as user-accessed. This has the side effect of also setting suppressed to false
     *
     * @param appId         the id of the app
     * @param lastAccessTime the timestamp we want to set as the last accessed time
     */
    void recordAppAccessed(AppId appId, long lastAccessTime);

    /**
     * Mark the given app as user-suppressed. If the app was previously accessed, that remains true.
     *
     * @param appId the id of the app
     */
    void recordAppSuppressed(AppId appId);

    /**
     * Replace all of the given apps in the database, or insert the apps if they didn't already exist
     *
     * @param apps the apps
     */
    void replaceApps(List<App> apps);

    /**
     * Delete the given apps from the database
     *
     * @param apps the app ids of the apps
     */
    void deleteApps(List<AppId> apps);

    /**
     * Resets the user actions of every stored app: accessed and suppressed go back to false and
     * the last usage time becomes null. The rows themselves are kept, so identity, ASIN, image,
     * type and label survive. Because getUnsuppressedApps skips rows without a last usage time,
     * cleared apps drop out of its results until they are accessed again.
     */
    void clearUserActions();
}
